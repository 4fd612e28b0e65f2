/*
 * Links a survey, an exploitation and an installation with an optional state code; rows come from
 * SQL through an Anorm parser, and a Play Format converts values to and from JSON.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json._

case class DeclarationInstallation (idSurvey : Long, idExploitation : Long, idInstallation : Long, stateCode : Option[Int])

object DeclarationInstallation {
  // Columns are read by position: survey, exploitation, installation, state code
  implicit val parser: RowParser[DeclarationInstallation] =
    get[Long](1) ~
      get[Long](2) ~
      get[Long](3) ~
      get[Option[Int]](4) map {
      case idSurvey  ~ idExploitation ~ idInstallation ~ stateCode =>
        DeclarationInstallation(idSurvey, idExploitation, idInstallation, stateCode)
    }

  /**
   * Although named writer, a Format both reads and writes JSON.
   */
  implicit val writer: Format[DeclarationInstallation] = Jsonx.formatCaseClass[DeclarationInstallation]
}
