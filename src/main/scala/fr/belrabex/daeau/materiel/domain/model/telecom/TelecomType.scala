/*
 * Turns telecom equipment type rows from a SQL result into a case class whose fields are all
 * optional, and converts that class to and from JSON. The Anorm row parser reads eighteen nullable
 * columns by their database names, and a SQL null becomes None. JSON keys follow the Scala field
 * names, not the column names. A separate reader pulls a user string and a TelecomType out of one
 * request body.
 */
package fr.belrabex.daeau.materiel.domain.model.telecom

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class TelecomType(materielType: Option[Int],
                       name: Option[String],
                       provider: Option[Int],
                       comment: Option[String],
                       updateDate: Option[DateTime],
                       updateLogin: Option[String],
                       startDate: Option[DateTime],
                       endDate: Option[DateTime],
                       transmissionVolume: Option[Int],
                       manufacturerId: Option[Int],
                       pileNumber: Option[Int],
                       powerSupplyType: Option[Int],
                       telecomMode: Option[Int],
                       supplyTime: Option[Int],
                       digitalLine: Option[Boolean],
                       desiccant: Option[String],
                       warrantyTime: Option[Int],
                       jobExecutionId: Option[Long])

object TelecomType {
  /**
   * Each get reads one column, and the columns are chained with ~. The pattern in map splits the
   * chain by position, so adding or reordering a column means editing both lists in the same
   * order.
   */
  val parser: RowParser[TelecomType] = {
      get[Option[Int]]("typetelecom") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Int]]("volumetransmission") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("nbpiles") ~
      get[Option[Int]]("typealimentation") ~
      get[Option[Int]]("modetelecom") ~
      get[Option[Int]]("dureealimentation") ~
      get[Option[Boolean]]("lignenumerique") ~
      get[Option[String]]("dessicant") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[Long]]("jobexecutionid") map {
      // Columns map to fields by position only. For example, "nbpiles" fills pileNumber and
      // "dessicant" fills desiccant.
      case materielType ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~
        transmissionVolume ~ manufacturerId ~ pileNumber ~ powerSupplyType ~ telecomMode ~ supplyTime ~
        digitalLine ~ desiccant ~ warrantyTime ~ jobExecutionId =>
        TelecomType(
          materielType = materielType,
          name = name,
          provider = provider,
          comment = comment,
          updateDate = updateDate,
          updateLogin = updateLogin,
          startDate = startDate,
          endDate = endDate,
          transmissionVolume = transmissionVolume,
          manufacturerId = manufacturerId,
          pileNumber = pileNumber,
          powerSupplyType = powerSupplyType,
          telecomMode = telecomMode,
          supplyTime = supplyTime,
          digitalLine = digitalLine,
          desiccant = desiccant,
          warrantyTime = warrantyTime,
          jobExecutionId = jobExecutionId
        )
    }
  }

  import ai.x.play.json.Jsonx
  /**
   * Jsonx derives both reads and writes from the case class. The JSON keys are the camelCase field
   * names, such as transmissionVolume, not SQL names like volumetransmission.
   */
  implicit val format: Format[TelecomType] = Jsonx.formatCaseClass[TelecomType]

  /**
   * This reader expects a body like {"user": "...", "input": {...}} and yields a (user,
   * TelecomType) pair. It fails with a JsError if either key is missing or has the wrong type.
   */
  val inputRead: Reads[(String, TelecomType)] = ((__ \ "user").read[String] and
    (__ \ "input").read[TelecomType]).tupled
}
