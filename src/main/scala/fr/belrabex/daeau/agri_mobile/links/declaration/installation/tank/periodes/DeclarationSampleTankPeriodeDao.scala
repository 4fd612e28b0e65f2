package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice binds this trait to the Anorm implementation unless a module binds another. Methods ending
 * in WC run on the caller's connection and leave committing to it.
 */
@ImplementedBy(classOf[AnormDeclarationSampleTankPeriodeDao])
trait DeclarationSampleTankPeriodeDao {

	/**
	 * Returns rows for every tank in the survey, with no tank filter, and is empty when the survey
	 * has none.
	 */
	def getAllBySurvey(idSurvey : Long) : Seq[DeclarationSampleTankPeriode]

	/**
	  * Select DeclarationSampleTankPeriode
	  * @param idTank identifier of the tank
	  * @param idSurvey identifier of the survey
	  * @return a list of DeclarationSampleTankPeriode
	  */
	def getSampleTankPeriodes(idTank : Long, idSurvey : Long) : Seq[DeclarationSampleTankPeriode]

	/**
	  * Select DeclarationSampleTankPeriode
	  * @param idTank identifier of the tank
	  * @param idSurvey identifier of the survey
	  * @param c connection
	  * @return a list of DeclarationSampleTankPeriode
	  */
	def getSampleTankPeriodesWC(idTank : Long, idSurvey : Long)(implicit c : Connection) : Seq[DeclarationSampleTankPeriode]

	/**
	  * Update DeclarationSampleTankPeriode
	  * @param idTank identifier of the tank
	  * @param idSurvey identifier of the survey
	  * @param sampleTankPeriodes list of DeclarationSampleTankPeriode
	  * @return number of impacted lines
	  */
	def updateSampleTankPeriodes(idTank : Long, idSurvey : Long,
							   sampleTankPeriodes : Seq[DeclarationSampleTankPeriode]) : Int

	/**
	  * Update DeclarationSampleTankPeriode
	  * @param idTank identifier of the tank
	  * @param idSurvey identifier of the survey
	  * @param sampleTankPeriodes list of DeclarationSampleTankPeriode
	  * @param c connection
	  * @return number of impacted lines
	  */
	def updateSampleTankPeriodesWC(idTank : Long, idSurvey : Long,
								 sampleTankPeriodes : Seq[DeclarationSampleTankPeriode])(implicit c : Connection) : Int

}
