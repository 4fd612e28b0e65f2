/*
 * Reads, creates, updates and deletes the codifications attached to one materiel, keyed by the
 * pair of materiel type and materiel id. Each operation comes in two forms, a plain one and a WC
 * one that takes the caller's JDBC Connection implicitly, so several WC calls can share one
 * connection. Guice binds the trait to AnormMaterielCodificationDao.
 */
package fr.belrabex.daeau.materiel.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMaterielCodificationDao
import fr.belrabex.daeau.materiel.domain.model.MaterielCodification

@ImplementedBy(classOf[AnormMaterielCodificationDao])
trait MaterielCodificationDao {

  def getAll : Seq[MaterielCodification]

  def getAllWC()(implicit c: Connection) : Seq[MaterielCodification]

  def getByMaterielId(materielType: Int, materielId: Int) : Seq[MaterielCodification]

  def getByMaterielIdWC(materielType: Int, materielId: Int)(implicit c: Connection) : Seq[MaterielCodification]

  def createByMateriel(materielType: Int, materielId: Int, materielCodifications: Seq[MaterielCodification]): Int

  def createByMaterielWC(materielType: Int, materielId: Int, materielCodifications: Seq[MaterielCodification])(implicit c: Connection): Int

  def updateByMateriel(materielType: Int, materielId: Int, materielCodifications: Seq[MaterielCodification]): Int

  def updateByMaterielWC(materielType: Int, materielId: Int, materielCodifications: Seq[MaterielCodification])(implicit c: Connection): Int

  def deleteByMateriel(materielType: Int, materielId: Int): Int

  def deleteByMaterielWC(materielType: Int, materielId: Int)(implicit c: Connection): Int
}
