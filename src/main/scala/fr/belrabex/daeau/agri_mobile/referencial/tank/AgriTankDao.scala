/*
 * Declares the read, create, update and delete operations on tank types, with Guice injecting the
 * Anorm-backed implementation when no other binding is given.
 */
package fr.belrabex.daeau.agri_mobile.referencial.tank

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormAgriTankDao])
trait AgriTankDao {
  def getAllAgriTanksTypes(): Seq[AgriTanksType]
  def getAgriTanksType(id: Long): Option[AgriTanksType]
  def createAgriTanksType(agriTankType: AgriTanksTypeInput, updateLogin: String): Int
  def updateAgriTanksType(id: Long, agriTankType: AgriTanksType, updateLogin: String): Int
  def deleteAgriTanksType(id: Long): Int
}
