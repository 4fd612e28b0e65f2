/*
 * Declares the unit data-access contract, which Guice binds to AnormUnitDao by default. Lookup,
 * update, create and insert each have a variant taking an implicit java.sql.Connection, so callers
 * can chain them on one connection.
 */
package fr.belrabex.daeau.referentials.unit.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.unit.anorm.AnormUnitDao
import fr.belrabex.daeau.referentials.unit.model.{Unit, UnitInput, UnitLight, UnitSandre}

@ImplementedBy(classOf[AnormUnitDao])
trait UnitDao {
  def getAll(): Seq[Unit]
  def getAllLight(): Seq[UnitLight]
  def getUnit(unit: String): Option[Unit]
  def getUnitWC(unit: String)(implicit c: Connection): Option[Unit]
  def getCount(): Int
  def update(unit: UnitSandre): Int
  def update(unit: Unit): Int
  def updateWC(unit: Unit)(implicit c: Connection): Int
  def purge() : Int
  def replace(code: String, newCode: String): Int
  def delete(code: String): Int
  def getCountDelete(code: String): Int
  def create(unit: UnitInput): (String, Int)
  def createWC(unit: UnitInput)(implicit c: Connection): (String, Int)
  /**
   * Unlike the update overloads, this returns a String paired with an Int, as createWC and
   * insertWithConnection also do.
   */
  def insert(unit: UnitSandre) : (String, Int)
  def synchro(listUnit: Seq[UnitSandre], insertandupdate: Boolean): (Int, Int)
  def updateWithConnection(unite: UnitSandre)(implicit c: Connection): Int
  def insertWithConnection(unite: UnitSandre)(implicit c: Connection): (String, Int)
  def getCodeUnite(id: String, libelle: String): Option[String]
}
