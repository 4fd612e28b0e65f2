/*
 * Performs create, read, update and delete on mat_comptages, keyed by codeinstallation. Each
 * operation comes in two forms. The plain form borrows a connection from the injected Database and
 * hands it as the implicit to its WC twin. The WC form runs the statement on a Connection the
 * caller supplies, so several calls can share one connection. Write methods return the row count
 * from executeUpdate rather than the stored entity.
 */
package fr.belrabex.daeau.materiel.anorms.counter

import java.sql.Connection

import anorm._
import com.google.inject.Inject
import fr.belrabex.daeau.materiel.domain.Input.CounterInput
import fr.belrabex.daeau.materiel.domain.model.counter.Counter
import fr.belrabex.daeau.materiel.itf.counter.CounterDao
import play.api.db.Database

class AnormCounterDao @Inject() (implicit database: Database) extends CounterDao {

  /**
   * Opens a connection and delegates, so the query text lives only in getAllWC.
   */
  override def getAll(): Seq[Counter] = database.withConnection(implicit c => getAllWC())
  override def getAllWC()(implicit c: Connection): Seq[Counter] = {
      SQL"""Select * from mat_comptages""".as(Counter.parser.*)
  }

  override def get(id: Int) : Option[Counter] = database.withConnection(implicit c => getWC(id))
  /**
   * singleOpt yields None when no row has this codeinstallation and throws if several do.
   */
  override def getWC(id: Int)(implicit c: Connection): Option[Counter] = {
    SQL"""select * from mat_comptages where codeinstallation = $id""".as(Counter.parser.singleOpt)
  }

  /** Create a new counter in database
    *
    * @param id installation id
    * @param counter counter to create
    * @return 1 if successfully created
    */
  override def create(id: Int, counter: CounterInput) : Int = database.withConnection(implicit c => createWC(id, counter))
  /**
   * The key column is filled from id, and the other six columns come from counter. The count that
   * is returned comes straight from the driver.
   */
  override def createWC(id: Int, counter: CounterInput)(implicit c: Connection): Int = {
    SQL"""INSERT INTO mat_comptages(
            codeinstallation,
            type,
            marque,
            coefflecture,
            anneepose,
            anneerevision,
            informatif
        ) VALUES (
            $id,
            ${counter.counterType},
            ${counter.brand},
            ${counter.readingCoefficient},
            ${counter.installationYear},
            ${counter.revisionYear},
            ${counter.informative}
        )""".executeUpdate()
  }

  /** Update a counter in database
    *
    * @param counter counter to update
    * @return 1 if successfully updated
    */
  override def update(counter: Counter) : Int = database.withConnection(implicit c => updateWC(counter))
  /**
   * The row is located by counter.id, so that key cannot be changed here. A Counter whose id
   * matches no row updates nothing and returns 0.
   */
  override def updateWC(counter: Counter)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_comptages SET
           type = ${counter.counterType},
           marque = ${counter.brand},
           coefflecture = ${counter.readingCoefficient},
           anneepose = ${counter.installationYear},
           anneerevision = ${counter.revisionYear},
           informatif = ${counter.informative}
        WHERE codeinstallation=${counter.id}""".executeUpdate()
  }

  /** Delete a counter in database
    *
    * @param id counter identifier to delete
    * @return 1 if successfully deleted
    */
  override def delete(id: Int) : Int = database.withConnection(implicit c => deleteWC(id))
  /**
   * Returns 0 rather than failing when no counter has this installation id.
   */
  override def deleteWC(id: Int)(implicit c: Connection): Int = {
    SQL"""delete from mat_comptages where codeinstallation=$id""".executeUpdate()
  }
}
