/*
 * Describes one piezometry data type record, read from SQL rows through the Anorm parser and
 * converted to and from JSON through the companion's Format. Database columns carry their own
 * names and are mapped onto the case class fields by position.
 */
package fr.belrabex.daeau.piezometry.model.measure

import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * Only id and label are required; every other attribute may be absent and is held as an Option.
 */
case class PiezometryDataType(
                               id: Double,
                               label: String,
                               displayData: Option[Boolean],
                               warningDelay: Option[Int],
                               alertDelay: Option[Int],
                               unit: Option[String],
                               order: Option[Int],
                               calcMin: Option[Boolean],
                               calcMoy: Option[Boolean],
                               calcMax: Option[Boolean],
                               parameterCode: Option[String],
                               isPiezo: Option[Boolean],
                               codeunite: Option[String],
                               color: Option[String]
                             )

object PiezometryDataType {
  val parser: RowParser[PiezometryDataType] = {
    // Column names differ from field names, for example "suivichronique" fills isPiezo. A NULL in
    // an Option column gives None, while a NULL in id or libelle makes the row fail to parse.
    get[Double]("id") ~
      get[String]("libelle") ~
      get[Option[Boolean]]("afficherdata") ~
      get[Option[Int]]("warningdelai") ~
      get[Option[Int]]("alertesdelai") ~
      get[Option[String]]("unite") ~
      get[Option[Int]]("ordreaffichage") ~
      get[Option[Boolean]]("calculmin") ~
      get[Option[Boolean]]("calculmoy") ~
      get[Option[Boolean]]("calculmax") ~
      get[Option[String]]("codeparametre") ~
      get[Option[Boolean]]("suivichronique") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("couleur") map {
      // Binding is by position, so this pattern and the constructor call must follow the same
      // order as the column chain above.
      case id ~ label ~ displayData ~ warningDelay ~ alertDelay ~ unit ~ order ~ calcMin ~ calcMoy ~ calcMax ~ parameterCode ~ isPiezo ~ codeunite ~ color =>
        PiezometryDataType(id, label, displayData, warningDelay, alertDelay, unit, order, calcMin, calcMoy, calcMax, parameterCode, isPiezo, codeunite, color)
    }
  }

  /**
   * Despite the name, this is a full Format, so it reads as well as writes. JSON keys follow the
   * field names, not the column names.
   */
  implicit val piezometryDataTypeWrites: Format[PiezometryDataType] = Jsonx.formatCaseClass[PiezometryDataType]
}
