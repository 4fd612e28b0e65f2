/*
 * Models one indicator record for a town and converts it both ways: an Anorm parser builds it from
 * SQL result rows, and a Play JSON Format reads and writes it. The parser and the format both
 * follow the case class's field order and types.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class SispeaIndicator(townCode: String,
                          date: Option[DateTime],
                          indicatorCode: Option[Int],
                          value: Option[Double],
                          comment: Option[String],
                          theme: Option[Int],
                          family: Option[Int],
                          mnemonic: Option[String],
                          indicatorName: Option[String],
                          indicatorComment: Option[String])

object SispeaIndicator {
  /**
   * Columns are matched by exact name; only codecommune is required, so a null there fails the
   * row, while null optional columns become None.
   */
  val parser = {
      get[String]("codecommune") ~
      get[Option[DateTime]]("dateindicateur") ~
      get[Option[Int]]("codeindicateur") ~
      get[Option[Double]]("valeur") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("codetheme") ~
      get[Option[Int]]("codefammile") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("commentaireindicateur") map {
      // The pattern destructures the chained results in the same order as the get calls above.
      case townCode ~ date ~ indicatorCode ~ value ~ comment ~ theme ~ family ~ mnemonic ~ indicatorName ~ indicatorComment =>
        SispeaIndicator(townCode, date, indicatorCode, value, comment, theme, family, mnemonic, indicatorName, indicatorComment)
    }
  }

  /**
   * Derived from the case class's fields, so JSON keys follow field names, not column names.
   */
  implicit val format: Format[SispeaIndicator] = Jsonx.formatCaseClass[SispeaIndicator]
}
