/*
 * Reads and replaces the period rows of one tank within one survey in the
 * agri_declarations_reservoirs_periodes_maj table through Anorm. Each plain method opens its own
 * connection or transaction from the injected Database and delegates to its WC twin, which runs on
 * a connection the caller supplies.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes

import java.sql.Connection
import javax.inject.Inject

import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormDeclarationSampleTankPeriodeDao @Inject()(implicit database : Database)
	extends DeclarationSampleTankPeriodeDao {

	/**
	 * Returns the period rows of every tank in the survey, or an empty Seq when none match.
	 */
	override def getAllBySurvey(idSurvey : Long) : Seq[DeclarationSampleTankPeriode] = {
		database.withConnection { implicit c =>
		SQL"SELECT * FROM agri_declarations_reservoirs_periodes_maj where enqueteid = $idSurvey"
			.as(DeclarationSampleTankPeriode.parser.*)
		}
	}

	/**
	  * @inheritdoc
	  */
	override def getSampleTankPeriodes(idTank : Long, idSurvey : Long) : Seq[DeclarationSampleTankPeriode] = {
		database.withConnection { implicit c =>
			getSampleTankPeriodesWC(idTank, idSurvey)
		}
	}

	/**
	  * @inheritdoc
	  */
	override def getSampleTankPeriodesWC(idTank : Long, idSurvey : Long)
										(implicit c : Connection) : Seq[DeclarationSampleTankPeriode] = {
		SQL"SELECT * FROM agri_declarations_reservoirs_periodes_maj WHERE idreservoir = $idTank and enqueteid = $idSurvey"
		.as(DeclarationSampleTankPeriode.parser.*)
	}

	/**
	  * @inheritdoc
	  */
	override def updateSampleTankPeriodes(idTank : Long, idSurvey : Long,
										sampleTankPeriodes : Seq[DeclarationSampleTankPeriode]) : Int = {
		// A transaction makes the delete and the inserts commit or roll back together, so a failed
		// insert cannot leave the tank with its old periods deleted.
		database.withTransaction { implicit c =>
			updateSampleTankPeriodesWC(idTank, idSurvey, sampleTankPeriodes)
		}
	}

	/**
	  * @inheritdoc
	  */
	override def updateSampleTankPeriodesWC(idTank : Long, idSurvey : Long,
										  sampleTankPeriodes : Seq[DeclarationSampleTankPeriode])
										 (implicit c : Connection) : Int = {

		// Replaces all rows for the pair and counts deleted plus inserted rows: three old rows and
		// two new periods give 5. An empty list just clears them.
		SQL"DELETE FROM agri_declarations_reservoirs_periodes_maj WHERE idreservoir = $idTank and enqueteid = $idSurvey"
			.executeUpdate() +
		sampleTankPeriodes.map(tankPeriode => {
			// The tank and survey ids come from the arguments, and datemaj is stamped with the
			// current time.
			SQL"""INSERT INTO agri_declarations_reservoirs_periodes_maj (idreservoir, enqueteid, idperiode, idnumeroperiode, loginmaj, datemaj)
				    VALUES (
					    $idTank,
					    $idSurvey,
					    ${tankPeriode.idPeriode},
					    ${tankPeriode.idNbPeriode},
					    ${tankPeriode.updateLogin},
					    ${DateTime.now().toDate}
      )""".executeUpdate()
		}).sum
	}
}
