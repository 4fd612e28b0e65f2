/*
 * Models one pluviometer data type and converts it from SQL rows through an Anorm parser and to
 * and from JSON through a generated Play format. The parser maps database column names onto the
 * case class fields, while JSON keeps the Scala field names.
 */
package fr.belrabex.daeau.pluviometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

case class PluviometerDataType(id: Double,
                               label: String,
                               displayData: Option[Boolean],
                               warningDelay: Option[Int],
                               alertDelay: Option[Int],
                               unit: Option[String],
                               order: Option[Int])

object PluviometerDataType {

  /**
   * Nullable columns map to Option, so a NULL becomes None, while a NULL "id" or "libelle" makes
   * the row fail to parse.
   */
  val parser = get[Double]("id") ~
    get[String]("libelle") ~
    get[Option[Boolean]]("afficherdata") ~
    get[Option[Int]]("warningdelai") ~
    get[Option[Int]]("alertesdelai") ~
    get[Option[String]]("unite") ~
    get[Option[Int]]("ordreaffichage") map {
    case id ~ label ~ displayData ~ warningDelay ~ alertDelay ~
      unit ~ order => PluviometerDataType(id, label, displayData, warningDelay, alertDelay, unit, order)
  }

  implicit val format: Format[PluviometerDataType] = Jsonx.formatCaseClass[PluviometerDataType]
}
