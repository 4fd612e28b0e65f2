/*
 * Declares reading and replacing the associated industries of a STEP installation by station id,
 * each with a WC form that runs on the caller's implicit Connection.
 */
package fr.belrabex.daeau.installation.links.STEP.associatedIndustry

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice falls back to the Anorm implementation.
 */
@ImplementedBy(classOf[AnormSTEPAssociatedIndustryDao])
trait STEPAssociatedIndustryDao {

  def getSTEPAssociatedIndustries(idStation: Long) : Seq[STEPAssociatedIndustry]
  def getSTEPAssociatedIndustriesWC(idStation: Long)(implicit c: Connection) : Seq[STEPAssociatedIndustry]
  def updateSTEPAssociatedIndustries(idStation: Long, STEPAssociatedIndustries: Seq[STEPAssociatedIndustry]) : Int
  def updateSTEPAssociatedIndustriesWC(idStation: Long, STEPAssociatedIndustries: Seq[STEPAssociatedIndustry])
                                       (implicit c: Connection) : Int
}
