/*
 * Declares the data-access contract for installation treatments as a single record. Get, insert,
 * update and delete each have a variant taking an implicit java.sql.Connection, and insert and
 * update are also overloaded with the acting user's name.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationTreatmentDao
import fr.belrabex.daeau.installation.model.InstallationTreatment

/**
 * Guice uses AnormInstallationTreatmentDao unless rebound.
 */
@ImplementedBy(classOf[AnormInstallationTreatmentDao])
trait InstallationTreatmentDao {
  def get(id: Int): Option[InstallationTreatment]
  
  def getWC(id: Int)(implicit c: Connection): Option[InstallationTreatment]

  def insert(treatment: InstallationTreatment): Int
  
  /**
   * Same insert, also given the acting user's name.
   */
  def insert(treatment: InstallationTreatment, user: String): Int
  
  def insertWC(treatment: InstallationTreatment)(implicit c: Connection): Int

  def update(treatment: InstallationTreatment, user: String): Int
  
  def update(treatment: InstallationTreatment): Int
  
  def updateWC(treatment: InstallationTreatment)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * Takes one Int key, named installationId here but id in delete.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
