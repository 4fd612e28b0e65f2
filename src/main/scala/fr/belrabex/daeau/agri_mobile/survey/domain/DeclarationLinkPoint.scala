/*
 * Holds one declaration link between an exploitation and an installation, which is read from a SQL
 * row by column position through an anorm row parser and converted to and from JSON by a Jsonx
 * format.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}

case class DeclarationLinkPoint (idExploitation: Long, idInstallation: Long, code: Option[String], stateCode: Option[Int] = None,
                                 cityCode: Option[String] = None, bvCode: Option[Long] = None, managementCode: Option[Long] = None,
                                 subManagementCode: Option[Long] = None, volDetentionsEligibles: Option[Double] = None, tanks : Option[String] = None,
                                 materiels : Option[String] = None)

object DeclarationLinkPoint {
  // columns are read by position
  implicit val parser: RowParser[DeclarationLinkPoint] = {
    // Positions are 1-based and must match the query's column order; columns 1 and 2 must be
    // non-null, while the others turn SQL NULL into None.
    get[Long](1) ~
    get[Long](2) ~
    get[Option[String]](3) ~
    get[Option[Int]](4) ~
    get[Option[String]](5) ~
    get[Option[Long]](6) ~
    get[Option[Long]](7) ~
    get[Option[Long]](8) ~
    get[Option[Double]](9) ~
    get[Option[String]](10) ~
    get[Option[String]](11) map {
      // The value bound here from the second column fills idInstallation.
      case idExploitation ~ idIrrigant ~ code ~ stateCode ~ cityCode ~ bvCode ~ managementCode ~ subManagementCode ~ volDetentionsEligibles ~ tanks ~ materiels
      => new DeclarationLinkPoint(idExploitation, idIrrigant, code, stateCode, cityCode, bvCode, managementCode, subManagementCode, volDetentionsEligibles, tanks, materiels)
    }
  }

  /**
   * Jsonx builds a full Format, so this implicit both reads and writes the case class.
   */
  implicit val writer = Jsonx.formatCaseClass[DeclarationLinkPoint]
}
