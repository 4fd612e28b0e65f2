/*
 * Declares catalogue operations on SimType, which Guice binds to AnormSimTypeDao. Unlike the
 * sensor type contract, name lookup is split into two methods. existByName is a Boolean test, and
 * getByName returns an id if one matches; neither has a fournisseur filter.
 */
package fr.belrabex.daeau.materiel.itf.sim

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sim.AnormSimTypeDao
import fr.belrabex.daeau.materiel.domain.model.sim.SimType

/**
 * Service DAO for sim types
 */
@ImplementedBy(classOf[AnormSimTypeDao])
trait SimTypeDao {
  def getAllSimTypes(): Seq[SimType]
  def getSimTypes(): Seq[SimType]
  def getSimType(typeId: Int) : Option[SimType]
  def updateSimType(materielType: SimType, user : String) : Int
  def createSimType(materielType: SimType, user : String) : (Int, Int)
  def deleteSimType(materielId: Int) : Int
  def closeType(typeId: Int, user: String): Int
  def existByName(name: String): Boolean
  def getByName(name : String) : Option[Int]
}
