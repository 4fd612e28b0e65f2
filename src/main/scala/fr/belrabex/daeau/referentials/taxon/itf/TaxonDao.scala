/*
 * Declares the taxon data-access contract, which Guice binds to AnormTaxonDao by default; the
 * WithConnection variants borrow an implicit caller connection instead of taking none.
 */
package fr.belrabex.daeau.referentials.taxon.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.taxon.anorm.AnormTaxonDao
import fr.belrabex.daeau.referentials.taxon.model.Taxon

@ImplementedBy(classOf[AnormTaxonDao])
trait TaxonDao {
  def getAll(): Seq[Taxon]
  def get(code: String) : Option[Taxon]
  def count(): Int
  def update(taxon: Taxon): Int
  def insert(taxon: Taxon): Int
  def synchro(listTaxon: Seq[Taxon], insertandupdate: Boolean): (Int, Int)
  def updateWithConnection(taxon: Taxon)(implicit c: Connection): Int
  def insertWithConnection(taxon: Taxon)(implicit c: Connection): Int
}
