/*
 * Reads and writes Assolement rows of agri_territoires_assolements through Anorm on the injected
 * Play Database. Rows are matched on tid, zid, cid and mcid, and only surface can be updated.
 * Single-row methods each open their own connection, while insertAll sends every row through
 * insertWC on one transaction's connection.
 */
package fr.belrabex.daeau.territory.assolement.anorms

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.territory.assolement.itf.AssolementDao
import fr.belrabex.daeau.territory.assolement.model.Assolement
import play.api.db.Database
import anorm._

class AnormAssolementDao @Inject()(implicit database: Database)
    extends AssolementDao {

  /**
   * Returns the rows whose tid equals id, each parsed by Assolement.parser; an unknown id gives an
   * empty Seq.
   */
  override def getByTerritoryId(id: Int): Seq[Assolement] = {
    database.withConnection { implicit c =>
      SQL"select * from agri_territoires_assolements where tid=$id"
        .as(Assolement.parser.*)
    }
  }

  override def getAll(): Seq[Assolement] = {
    database.withConnection { implicit c =>
      SQL"select * from agri_territoires_assolements".as(Assolement.parser.*)
    }
  }

  override def insert(assolements: Assolement): Int = {
    database.withConnection { implicit c =>
      insertWC(assolements)
    }
  }

  /**
   * Uses the caller's connection and never opens one itself, so insertAll can keep all its inserts
   * in one transaction.
   */
  private def insertWC(assolements: Assolement)(implicit c: Connection): Int = {
      SQL"""INSERT INTO agri_territoires_assolements(tid,
                  zid,
                  cid,
                  mcid,
                  surface)
                  VALUES (${assolements.tid},
                      ${assolements.zid},
                      ${assolements.cid},
                      ${assolements.mcid},
                      ${assolements.surface})""".executeUpdate()
  }

  /**
   * If any insert throws, the whole transaction rolls back and the exception propagates. Counts
   * are summed, so three one-row inserts give Some(3) and an empty Seq gives Some(0).
   */
  override def insertAll(assolements: Seq[Assolement]): Option[Int] = {
    var linesChanged = 0
    database.withTransaction { implicit c =>
      assolements.map(assolement => {
        linesChanged = linesChanged + insertWC(assolement)
      })
    }
    Some(linesChanged)
  }

  /**
   * Matches all four key columns; no matching row yields 0.
   */
  override def update(assolements: Assolement): Int = {
    database.withConnection { implicit c =>
      SQL"""
                   update agri_territoires_assolements set
                   surface = ${assolements.surface}
                   where tid = ${assolements.tid} AND
                   zid = ${assolements.zid} AND
                   cid = ${assolements.cid} AND
                   mcid = ${assolements.mcid}""".executeUpdate()
    }
  }

  override def delete(assolements: Assolement): Int = {
    database.withConnection { implicit c =>
      SQL"""
                   DELETE from agri_territoires_assolements
                   where tid = ${assolements.tid} AND
                   zid = ${assolements.zid} AND
                   cid = ${assolements.cid} AND
                   mcid = ${assolements.mcid}""".executeUpdate()
    }
  }
  /**
   * Removes all rows of the territory and returns Some(0) when there were none.
   */
  override def deleteByTerritoryId(id: Int) : Option[Int] = {
    val delete = database.withConnection { implicit c =>
      SQL"""
                   DELETE from agri_territoires_assolements where
                   tid = ${id}""".executeUpdate()
    }
    Some(delete)
  }
}
