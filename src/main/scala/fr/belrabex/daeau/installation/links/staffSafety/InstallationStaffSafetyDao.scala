/*
 * Declares how an installation's staff-safety entries are read and replaced by station id; Guice
 * binds AnormStaffSafety by default, and each WC method uses the caller's implicit Connection.
 */
package fr.belrabex.daeau.installation.links.staffSafety

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStaffSafety])
trait InstallationStaffSafetyDao {
  def getStaffSafeties(idStation: Long) : Seq[StaffSafety]

  def getStaffSafetiesWC(idStation: Long)(implicit c:Connection) : Seq[StaffSafety]

  def updateStaffSafeties(idStation: Long, staffSafeties: Seq[StaffSafety]) : Int
  def updateStaffSafetiesWC(idStation: Long, staffSafeties: Seq[StaffSafety])(implicit c: Connection): Int
}
