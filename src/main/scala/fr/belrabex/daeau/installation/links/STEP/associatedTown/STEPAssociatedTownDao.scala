/*
 * Declares reads and replacements of a station's associated-town records, each in a form without a
 * connection parameter and a WC form using the caller's implicit Connection.
 */
package fr.belrabex.daeau.installation.links.STEP.associatedTown

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice injects AnormSTEPAssociatedTownDao wherever this trait is requested without an explicit
 * binding.
 */
@ImplementedBy(classOf[AnormSTEPAssociatedTownDao])
trait STEPAssociatedTownDao {
  def getSTEPAssociatedTowns(idStation : Long) : Seq[STEPAssociatedTown]

  def getSTEPAssociatedTownsWC(idStation : Long)(implicit c : Connection) : Seq[STEPAssociatedTown]

  def updateSTEPAssociatedTowns(idStation : Long, STEPAssociatedTowns : Seq[STEPAssociatedTown]) : Int

  def updateSTEPAssociatedTownsWC(idStation : Long, STEPAssociatedTowns : Seq[STEPAssociatedTown])(implicit c : Connection) : Int
}
