/*
 * Maps a sensor type record between database rows and JSON. An Anorm row parser turns eighteen
 * nullable columns into the case class, and a derived JSON format serialises it. A reader unpacks
 * request bodies that pair a user name with a sensor type.
 */
package fr.belrabex.daeau.materiel.domain.model.sensor

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class SensorType(materielType: Option[Int], name: Option[String], provider: Option[Int],
                      comment: Option[String], updateDate: Option[DateTime], updateLogin: Option[String],
                      startDate: Option[DateTime], endDate: Option[DateTime], range: Option[String],
                      length: Option[Double], manufacturerId: Option[Int], height: Option[Double],
                      powerSupplyType: Option[Int], desiccant: Option[String], pileNumber: Option[Int],
                      supplyTime: Option[Int], warrantyTime: Option[Int], jobExecutionId: Option[Int])

object SensorType {
  /**
   * Columns are looked up by name and chained with ~. A column missing from the result set fails
   * the whole row, while a SQL null gives None.
   */
  val parser: RowParser[SensorType] = {
    get[Option[Int]]("typecapteur") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("gamme") ~
    get[Option[Double]]("longueurcable") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Double]]("hauteur") ~
    get[Option[Int]]("typealimentation") ~
    get[Option[String]]("dessicant") ~
    get[Option[Int]]("nbpiles") ~
    get[Option[Int]]("dureealimentation") ~
    get[Option[Int]]("dureegarantie") ~
    get[Option[Int]]("jobexecutionid") map {
      // The pattern must list fields in the same order as the column chain above, because the
      // nested ~ pairs carry no names.
      case materielType ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ range ~
        length ~ manufacturerId ~ height ~ powerSupplyType ~ desiccant ~ pileNumber ~ supplyTime ~ warrantyTime ~
        jobExecutionId =>
        SensorType(materielType, name, provider, comment, updateDate, updateLogin, startDate, endDate, range,
          length, manufacturerId, height, powerSupplyType, desiccant, pileNumber, supplyTime, warrantyTime,
          jobExecutionId)
    }
  }
  /**
   * Declared before inputRead because object vals initialise in order, and inputRead picks up this
   * implicit when it is built.
   */
  implicit val format: Format[SensorType] = Jsonx.formatCaseClass[SensorType]

  /**
   * Both the user and input keys are required, so a body lacking either yields a JsError rather
   * than a default.
   */
  val inputRead: Reads[(String, SensorType)] = {
    (
      (JsPath \ "user").read[String] and
        (JsPath \ "input").read[SensorType]
      ).tupled
  }
}
