/*
 * Defines a management-unit record that is built from SQL rows by an Anorm parser and converted to
 * and from JSON by a macro-derived format. The parser reads fifteen columns and maps them by
 * position onto the fifteen case class fields.
 */
package fr.belrabex.daeau.referentials.managementUnits.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

case class ManagementUnit(managementCode: Long, id: Option[String], name: Option[String], descriptive: Option[String],
                          supervisorCode: Option[Long], operatorCode: Option[Long], parent: Option[Long],
                          lowWaterStartDate: Option[DateTime], lowWaterEndDate: Option[DateTime],
                          annualBreakdown: Option[Boolean], monthlyBreakdown: Option[Boolean],
                          lowWaterVentilation: Option[Boolean], lowWaterOutVentilation: Option[Boolean],
                          x: Option[Double], y: Option[Double])

object ManagementUnit {
  /**
   * The derived format uses the Scala field names as JSON keys, so those keys differ from the
   * column names the parser reads.
   */
  implicit val managementUnitFormat = Jsonx.formatCaseClass[ManagementUnit]

  val parser =
    // Only codeuge is required: a NULL there fails the row, while the other columns turn NULL into
    // None.
    get[Long]("codeuge") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("descriptif") ~
      get[Option[Long]]("codemaitreouvrage") ~
      get[Option[Long]]("codeexploitant") ~
      get[Option[Long]]("parent") ~
      get[Option[DateTime]]("datedebutetiage") ~
      get[Option[DateTime]]("datefinetiage") ~
      get[Option[Boolean]]("ventilationannuelle") ~
      get[Option[Boolean]]("ventilationmensuelle") ~
      get[Option[Boolean]]("ventilationetiage") ~
      get[Option[Boolean]]("ventilationhorsetiage") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") map {
      // This pattern must follow the order of the chain above. Adjacent columns of the same type,
      // such as the four Booleans, would still compile if swapped.
      case managementCode ~ id ~ name ~ descriptive ~ supervisorCode ~ operatorCode ~ parent ~ lowWaterStartDate ~
        lowWaterEndDate ~ annualBreakdown ~ monthlyBreakdown ~ lowWaterVentilation ~ lowWaterOutVentilation ~ x ~ y =>
        ManagementUnit(managementCode, id, name, descriptive, supervisorCode, operatorCode, parent, lowWaterStartDate,
          lowWaterEndDate, annualBreakdown, monthlyBreakdown, lowWaterVentilation, lowWaterOutVentilation, x, y)
    }

  /**
   * Reads an integer from the top-level id key, separate from the case class format; a missing or
   * non-integer value gives a JsError.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
