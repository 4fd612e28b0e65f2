/*
 * Declares the data-access contract for cultures: lookups by id, by territory or over the whole
 * set, counting, insert, update, bulk delete, usage checks, purge and moving cultures into a
 * family.
 */
package fr.belrabex.daeau.referentials.cultures.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormCulturesDao
import fr.belrabex.daeau.referentials.cultures.model.Culture
import fr.belrabex.daeau.referentials.cultures.model.input.CultureInput

/**
 * Guice injects AnormCulturesDao wherever this trait is requested and no other binding is given.
 */
@ImplementedBy(classOf[AnormCulturesDao])
trait CulturesDao {
  def get(id: Int): Option[Culture]
  def getWC(id: Int)(implicit c: Connection): Option[Culture]
  def getMultiple(ids: Seq[Int]): Seq[Culture]
  def getByTerritoryId(id: Int): Seq[Int]
  def getReferencials(): Seq[Culture]
  def getAll(): Seq[Culture]
  def insert(culture: CultureInput): Option[Long]
  def getCount(): Int
  def update(culture: Culture): Int
  def deleteMultiple(ids: Seq[Int]): Int
  def areUsed(ids: Seq[Int]): Seq[Int]
  def purge(): Seq[Int]
  def updateCulturesFamily(idFamily : Int, idsCultures: Seq[Int], user: String) : Int
}
