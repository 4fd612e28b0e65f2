package fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump.UpdatedPump._

/**
 * Guice uses this class when no other binding for the trait is declared.
 */
@ImplementedBy(classOf[AnormUpdatedPumpDao])
trait UpdatedPumpDao {
  /**
    * Get all updated pumps
    *
    * @param idSurvey
    * @param idExploitation
    * @return all updated pumps
    */
  def getUpdatedPumps(idSurvey: Long, idExploitation: Long): Seq[UpdatedPump]

  /**
    * Get all updated pumps
    *
    * @param idSurvey
    * @param idExploitation
    * @param c
    * @return all updated pumps
    */
  def getUpdatedPumpsWC(idSurvey: Long, idExploitation: Long)(implicit c: Connection): Seq[UpdatedPump]

  /**
    * Update all pumps from an survey
    *
    * @param updatedPumps
    * @param idExploitation
    * @return modified rows
    */
  def updateUpdatedPumps(idSurvey: Long, idExploitation: Long, updatedPumps: Seq[UpdatedPump]): Int

  /**
    * Update all pumps from an survey
    *
    * @param updatedPumps
    * @param idExploitation
    * @param c
    * @return modified rows
    */
  def updateUpdatedPumpsWC(idSurvey: Long, idExploitation: Long, updatedPumps: Seq[UpdatedPump])
                          (implicit c: Connection): Int
}
