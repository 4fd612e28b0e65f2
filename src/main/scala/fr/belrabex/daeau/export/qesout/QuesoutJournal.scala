/*
 * Maps one SQL result row to a journal record through an Anorm parser, with a JSON format derived
 * for the same case class.
 */
package fr.belrabex.daeau.export.qesout

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class QuesoutJournal(bssCode: String, oldestUpdate: Option[DateTime],
                          sendDate: Option[DateTime], oldestUpdateWithSent: Option[DateTime])

object QuesoutJournal {
  implicit val arrangementFormat = Jsonx.formatCaseClass[QuesoutJournal]

  val parser: RowParser[QuesoutJournal] = {
    // The identifiant column fills bssCode and date_effet fills oldestUpdate; a NULL date becomes
    // None.
    get[String]("identifiant") ~
      get[Option[DateTime]]("date_effet") ~
      get[Option[DateTime]]("date_envoi") ~
      get[Option[DateTime]]("oldestupdatewithsent") map {
      case bssCode ~ oldestUpdate ~ sendDate ~ oldestUpdateWithSent =>
        QuesoutJournal(bssCode, oldestUpdate, sendDate, oldestUpdateWithSent)
    }
  }
}
