/*
 * Represents one measurement row for a piece of equipment, built from SQL result rows with an
 * Anorm parser and serialized as JSON with a Jsonx format.
 */
package fr.belrabex.daeau.materiel.domain.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class MaterielChronicle(matType: String, idMat: Long, measureType: Long,
                             measureDate: Option[DateTime], value: Option[Double], endDate: Option[DateTime],
                             idChronicle: Option[Long])

object MaterielChronicle {
  // Columns are read by position, not by name
  implicit val parser: RowParser[MaterielChronicle] = {
    // Anorm positions start at 1, so the query must select exactly these seven columns in this
    // order.
    get[String](1) ~
    get[Long](2) ~
    get[Long](3) ~
    get[Option[DateTime]](4) ~
    get[Option[Double]](5) ~
    get[Option[DateTime]](6) ~
    get[Option[Long]](7) map {
      case mat_type ~ id_mat  ~ measure_type ~ measure_date ~ value ~ end_data ~ id_chronicle =>
        MaterielChronicle(mat_type, id_mat, measure_type, measure_date, value, end_data, id_chronicle)
    }
  }

  /**
   * formatCaseClass builds a format that both reads and writes JSON.
   */
  implicit val writer = Jsonx.formatCaseClass[MaterielChronicle]
}
