/*
 * Reads, deletes and replaces the drillings of one installation; WC variants run on a Connection
 * the caller supplies implicitly.
 */
package fr.belrabex.daeau.installation.itf.borehole

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.borehole.AnormDrillingDao
import fr.belrabex.daeau.installation.model.borehole.Drilling

/**
 * Guice falls back to AnormDrillingDao when no other binding exists.
 */
@ImplementedBy(classOf[AnormDrillingDao])
trait DrillingDao {
  def get(installationId: Int) : Seq[Drilling]
  def deleteAll(installationId : Int, user: String) : Int
  def updateAll(installationId : Int, drillings : Seq[Drilling]) : Int
  def updateAllWC(installationId : Int, drillings : Seq[Drilling])(implicit c: Connection) : Int
  def deleteAllWC(installationId : Int)(implicit c: Connection) : Int
}
