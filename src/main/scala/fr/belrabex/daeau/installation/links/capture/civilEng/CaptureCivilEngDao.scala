/*
 * Declares the reads and wholesale replacements of a station's civil engineering rows, each on its
 * own connection or on a caller's connection; Guice binds it to AnormCaptureCivilEngDao.
 */
package fr.belrabex.daeau.installation.links.capture.civilEng

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormCaptureCivilEngDao])
trait CaptureCivilEngDao {
  def getCaptureCivilEngs(idStation: Long): Seq[CaptureCivilEng]
  def getCaptureCivilEngsWC(idStation: Long) (implicit c: Connection): Seq[CaptureCivilEng]
  def updateCaptureCivilEngs(idStation: Long, captureCivilEngs: Seq[CaptureCivilEng]): Int
  /**
   * Returns rows deleted plus rows inserted, so replacing two old rows with three new ones gives
   * 5.
   */
  def updateCaptureCivilEngsWC(idStation: Long, captureCivilEngs: Seq[CaptureCivilEng])(implicit c: Connection): Int
}
