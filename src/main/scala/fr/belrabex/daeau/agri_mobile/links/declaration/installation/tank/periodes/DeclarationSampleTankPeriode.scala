/*
 * Maps one row linking a tank to a survey, with optional period ids and update stamp, through an
 * anorm row parser for SQL and a Jsonx-derived Play JSON Format.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

import anorm.SqlParser._

case class DeclarationSampleTankPeriode(idTank: Long,
                                        idSurvey: Long,
                                        idPeriode: Option[Long],
                                        idNbPeriode: Option[Long],
                                        updateLogin: Option[String],
                                        updateDate: Option[DateTime])

object DeclarationSampleTankPeriode {

  // Columns are read by position
  implicit val parser: RowParser[DeclarationSampleTankPeriode] = {
      // Positions are 1-based and must match the query's column order; a null in column 1 or 2
      // fails the parse.
      get[Long](1) ~
      get[Long](2) ~
      get[Option[Long]](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) ~
      get[Option[DateTime]](6) map {
      case idTank ~ idSurvey ~ periode ~ idNbPeriode ~ updateLogin ~ updateDate =>
        DeclarationSampleTankPeriode(idTank, idSurvey, periode, idNbPeriode, updateLogin, updateDate)
    }
  }

  /**
   * This Format both reads and writes, keyed by the case class field names.
   */
  implicit val accessibilitesWrites: Format[DeclarationSampleTankPeriode] = Jsonx.formatCaseClass[DeclarationSampleTankPeriode]

}
