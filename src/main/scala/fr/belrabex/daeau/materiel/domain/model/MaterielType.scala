/*
 * Represents a material type with a field, code, label and optional start and end dates. It
 * provides Play JSON readers for request bodies and an Anorm parser that builds it from a database
 * row.
 */
package fr.belrabex.daeau.materiel.domain.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class MaterielType(field : String, code : Int, label : String, startDate :Option[DateTime] = None, endDate : Option[DateTime] = None)

object MaterielType {
  // Writes omit fields whose value is JsNull
  implicit val materielTypeFormat : Format[MaterielType] = Jsonx.formatCaseClass[MaterielType]

  val materielTypeRead: Reads[Int] = (__ \ "id").read[Int]

  val materielTypeUserRead: Reads[(MaterielType, String)] = (
    (JsPath \ "materielType").read[MaterielType] and
      (JsPath \ "user").read[String]
    ).tupled

  val materielidUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * readNullable yields None when the key is absent or null.
   */
  val withEquipmentTypeRead: Reads[Option[Boolean]] = (__ \ "withEquipmentType").readNullable[Boolean]

  val parser = {
    // The first three columns must be non-null, while datedebut and datefin map SQL null to None.
    get[String]("champ")~
      get[Int]("type")~
      get[String]("libelle") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") map {
      case field ~ code ~ label ~ startDate ~ endDate => MaterielType(field, code, label, startDate, endDate)
    }
  }
}
