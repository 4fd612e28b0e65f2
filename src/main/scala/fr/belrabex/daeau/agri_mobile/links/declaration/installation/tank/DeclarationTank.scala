/*
 * Holds one tank row of a survey declaration and converts it both ways. An Anorm row parser builds
 * it from query results by column position, and a Play JSON Format reads and writes it. Only the
 * first three columns must be non-null; the rest map to Options.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

/**
 * Only the three ids are required; every other field defaults to None, so a tank can be built from
 * its ids alone.
 */
case class DeclarationTank (idSurvey: Long, idExploitation: Long, idInstallation: Long, capacity: Option[Double] = None,
														fillingMode: Option[Long] = None, fillingType: Option[Long] = None, recoveryFlow: Option[Double] = None,
														sharedRetention: Option[Boolean] = None, usedPercentage: Option[Double] = None, idTank: Option[Long] = None,
														comment: Option[String] = None, fillingPeriod: Option[Long] = None, reserveFlow: Option[Double] = None,
														tankType: Option[Long] = None)

object DeclarationTank {
		implicit val parser = {
				// Columns are read by position, 1 to 14, in the case class field order, so the
				// query's select list must follow that order. A null in column 1, 2 or 3 makes the
				// parse fail.
				get[Long](1) ~ get[Long](2) ~ get[Long](3) ~ get[Option[Double]](4) ~ get[Option[Long]](5) ~
						get[Option[Long]](6) ~ get[Option[Double]](7) ~ get[Option[Boolean]](8) ~ get[Option[Double]](9) ~
						get[Option[Long]](10) ~ get[Option[String]](11) ~ get[Option[Long]](12) ~ get[Option[Double]](13) ~
						get[Option[Long]](14) map {
					case idSurvey ~ idExploitation ~ idInstallation ~ capacity ~ fillingMode ~ fillingType ~ recoveryFlow ~
							sharedRetention ~ usedPercentage ~ idTank ~ comment ~ fillingPeriod ~ reserveFlow ~ tankType =>
						DeclarationTank(idSurvey: Long, idExploitation: Long, idInstallation: Long, capacity: Option[Double],
							fillingMode: Option[Long], fillingType: Option[Long], recoveryFlow: Option[Double],
							sharedRetention: Option[Boolean], usedPercentage: Option[Double], idTank: Option[Long],
							comment: Option[String], fillingPeriod: Option[Long], reserveFlow: Option[Double],
							tankType: Option[Long])
				}
		}

		/**
		 * Despite its name this is a Format, so it both reads and writes JSON, with keys taken
		 * from the case class field names.
		 */
		implicit val writer: Format[DeclarationTank] = Jsonx.formatCaseClass[DeclarationTank]
}
