/*
 * Contract for a station's borehole civil-engineering records, bound by Guice to the Anorm
 * implementation. Each read or replace has a self-managed form and a WC form using the caller's
 * implicit Connection.
 */
package fr.belrabex.daeau.installation.links.borehole.civilGen

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormBoreholeCivilEngDao])
trait BoreholeCivilEngDao {
  def getBoreholeCivilEngs(idStation:Long) : Seq[BoreholeCivilEng]

  def getBoreholeCivilEngsWC(idStation:Long)(implicit c:Connection) : Seq[BoreholeCivilEng]

  def updateBoreholeCivilEngs(idStation:Long, boreholeCivilEngs : Seq[BoreholeCivilEng]) : Int

  def updateBoreholeCivilEngsWC(idStation:Long, boreholeCivilEngs : Seq[BoreholeCivilEng])(implicit c:Connection) : Int
}
