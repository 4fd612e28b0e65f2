/*
 * Holds one material record for a survey and exploitation, with an Anorm row parser that builds it
 * from a SQL result row and a JSON format that converts it both ways.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import play.api.libs.json.Format
import org.joda.time.DateTime

/**
 * Only the two ids are required; every other field defaults to None and can be omitted when
 * constructing.
 */
case class UpdatedMaterial(
  idSurvey: Long,
  idExploitation: Long,
  idInstallationAttachment: Option[Long] = None,
  idMatAttachment: Option[Long] = None,
  idMat: Option[Long] = None,
  mode: Option[String] = None,
  assignmentRate: Option[Double] = None,
  startDate: Option[DateTime] = None,
  endDate: Option[DateTime] = None
)

object UpdatedMaterial {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[UpdatedMaterial] = {
    // Anorm column indices start at 1; a null in either Long column fails the parse, while the
    // optional columns map SQL NULL to None.
    get[Long](1) ~
    get[Long](2) ~
    get[Option[Long]](3) ~
    get[Option[Long]](4) ~
    get[Option[Long]](5) ~
    get[Option[String]](6) ~
    get[Option[Double]](7) ~
    get[Option[DateTime]](8) ~
    get[Option[DateTime]](9) map {
      case idSurvey ~ idExploitation ~ idInstallationAttachment ~ idMatAttachment ~ idMat ~ mode ~ assignmentRate ~
        startDate ~ endDate =>
        UpdatedMaterial(idSurvey, idExploitation, idInstallationAttachment, idMatAttachment, idMat, mode, assignmentRate,
          startDate, endDate)
    }
  }
  /**
   * A Format both reads and writes JSON, so this one value covers parsing as well as
   * serialisation.
   */
  implicit val writer: Format[UpdatedMaterial] = Jsonx.formatCaseClass[UpdatedMaterial]
}
