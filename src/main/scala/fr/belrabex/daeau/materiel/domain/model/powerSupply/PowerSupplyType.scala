/*
 * Describes a power supply type as a record whose attributes are all optional, and converts it
 * both ways. An Anorm row parser builds it from database columns, and a Play JSON format reads and
 * writes it. inputRead reuses that format to accept a body pairing a user string with the record.
 */
package fr.belrabex.daeau.materiel.domain.model.powerSupply

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.functional.syntax._

case class PowerSupplyType(materielType : Option[Int], name : Option[String], provider : Option[Int], comment : Option[String],
                           updateDate : Option[DateTime], updateLogin : Option[String], startDate : Option[DateTime], endDate : Option[DateTime],
                           lifeTime : Option[Double], voltage : Option[Double], manufacturerId : Option[Int], warrantyTime : Option[Int],
                           isNotReplaceable : Option[Boolean], jobExecutionId: Option[Long])

object PowerSupplyType {
  /**
   * Each column is read as an Option, so a SQL NULL gives None rather than failing the row.
   */
  val parser = {
    get[Option[Int]]("typebatterie") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Double]]("duree") ~
      get[Option[Double]]("voltage") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[Boolean]]("nonremplacable") ~
      get[Option[Long]]("jobexecutionid") map {
      // Values bind by position, so this pattern's order must match the chain above; typebatterie,
      // for example, lands in materielType.
      case material_type ~ name ~ provider ~ comment ~ update_date ~ update_login ~ start_date ~ end_date ~ life_time ~
        voltage ~ manufacturer_id ~ warranty_time ~ is_not_replaceable ~ job_execution_id =>
        PowerSupplyType(material_type, name, provider, comment, update_date, update_login, start_date, end_date,
          life_time, voltage, manufacturer_id, warranty_time, is_not_replaceable, job_execution_id)
    }
  }

  /**
   * Declared before inputRead, which picks up this implicit when the object initialises.
   */
  implicit val format = Jsonx.formatCaseClass[PowerSupplyType]
  /**
   * Expects an object like {"user": "...", "input": {...}}; if either key is missing, the read
   * fails.
   */
  val inputRead: Reads[(String, PowerSupplyType)] = (
      (JsPath \ "user").read[String] and (JsPath \ "input").read[PowerSupplyType]
    ).tupled

}
