/*
 * Declares the data-access contract for Counter records: read all, read one, create, update and
 * delete. Each operation comes in two forms, one without a connection argument and one WC variant
 * that takes an implicit java.sql.Connection from the caller.
 */
package fr.belrabex.daeau.materiel.itf.counter

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.counter.AnormCounterDao
import fr.belrabex.daeau.materiel.domain.Input.CounterInput
import fr.belrabex.daeau.materiel.domain.model.counter.Counter

/**
 * Guice binds this trait to AnormCounterDao unless a module supplies another binding.
 */
@ImplementedBy(classOf[AnormCounterDao])
trait CounterDao {

  /**
    * @return The full List of Counter
    */
  def getAll(): Seq[Counter]

  def getAllWC()(implicit c: Connection): Seq[Counter]

  /**
    * @param id
    * @return The Counter corresponding to the id
    */
  def get(id: Int): Option[Counter]

  def getWC(id: Int)(implicit c: Connection) : Option[Counter]

  def create(id: Int, Counter: CounterInput): Int


  def createWC(id: Int, Counter: CounterInput)(implicit c: Connection): Int

  def update(Counter: Counter): Int

  def updateWC(Counter: Counter)(implicit c: Connection): Int

  def delete(id: Int): Int

  def deleteWC(id: Int)(implicit c: Connection): Int
}
