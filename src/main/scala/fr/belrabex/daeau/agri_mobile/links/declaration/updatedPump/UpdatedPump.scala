/*
 * Maps a pump record tied to a survey, exploitation and installation between SQL result rows and
 * JSON. The Anorm parser builds an instance from thirteen positional columns, and the Jsonx format
 * reads and writes the same fields as a JSON object.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump

import anorm.SqlParser._
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import play.api.libs.json._

/**
 * The four identifiers are required; every other field defaults to None, so an instance can be
 * built from the identifiers alone.
 */
case class UpdatedPump (idSurvey : Long, idExploitation : Long, idInstallation : Long, id : Long, materielType : Option[Int] = None,
                        mobilityCode : Option[Int] = None, assignmentRate : Option[Double] = None, maxFlow : Option[Double] = None,
                        operatingFlow : Option[Double] = None, rent : Option[Boolean] = None, isShared : Option[Boolean] = None, comment : Option[String] = None,
                        pumpType : Option[Long] = None)

object UpdatedPump {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[UpdatedPump] = {
    // Positions start at 1, as in JDBC; a NULL in columns 1 to 4 fails the row, while NULL in the
    // Option columns becomes None.
    get[Long](1) ~
      get[Long](2) ~
      get[Long](3) ~
      get[Long](4) ~
      get[Option[Int]](5) ~
      get[Option[Int]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[Double]](9) ~
      get[Option[Boolean]](10) ~
      get[Option[Boolean]](11) ~
      get[Option[String]](12) ~
      get[Option[Long]](13) map {
      case idSurvey ~ idExploitation ~ idInstallation ~ id ~ materielType ~ mobilityCode ~
        assignmentRate ~ maxFlow ~ operatingFlow ~ rent ~ isShared ~ comment ~ pumpType =>
        UpdatedPump(idSurvey, idExploitation, idInstallation, id, materielType, mobilityCode,
          assignmentRate, maxFlow, operatingFlow, rent, isShared, comment, pumpType)
    }
  }
  /**
   * Despite the name, Format both reads and writes; JSON keys match the case class field names.
   */
  implicit val writer: Format[UpdatedPump] = Jsonx.formatCaseClass[UpdatedPump]
}
