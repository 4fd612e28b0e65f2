/*
 * Holds one codification record of a materiel, which an Anorm parser reads from a database row and
 * a Play format converts to and from JSON.
 */
package fr.belrabex.daeau.materiel.domain.model

import anorm.SqlParser._
import anorm._
import play.api.libs.json.Json
import org.joda.time.DateTime

case class MaterielCodification (materielType:Int,
                                 materielId:Int,
                                 startDate:Option[DateTime],
                                 endDate:Option[DateTime],
                                 internalRef: Option[String],
                                 codificationType:Option[Int],
                                 id: Option[Long])
object MaterielCodification {

  implicit val parser: RowParser[MaterielCodification] = {
    // Columns are read by position 1 to 7, not by name, so the query must select them in this
    // order; null values in columns 3 to 7 become None.
    get[Int](1) ~
      get[Int](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[Int]](6) ~
      get[Option[Long]](7) map {
      case materielType ~ materielId ~ startDate ~ endDate ~ internalRef ~ codificationType ~ id =>
        MaterielCodification(materielType = materielType, materielId = materielId, startDate = startDate, endDate = endDate,
          internalRef = internalRef, codificationType = codificationType, id = id)
    }
  }
  /**
   * Json.format derives both reading and writing from the case class fields, so renaming a field
   * changes its JSON key.
   */
  implicit val writer = Json.format[MaterielCodification]

}
