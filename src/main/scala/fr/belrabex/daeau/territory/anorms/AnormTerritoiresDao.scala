/*
 * Reads and writes rows of the agri_territoires table with Anorm over an injected Play Database.
 * Each read, update and delete borrows a connection for one statement. Insert alone runs in a
 * transaction that locks the table, computes the next tid and inserts the row before commit.
 * Update and delete return affected row counts rather than failing on an unknown tid.
 */
package fr.belrabex.daeau.territory.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.territory.itf.TerritoiresDao
import fr.belrabex.daeau.territory.model.{Territoires, TerritoiresOutput}
import org.joda.time.DateTime
import play.api.db.Database

class AnormTerritoiresDao @Inject() (implicit database: Database) extends TerritoiresDao {
  /**
   * Anorm's single parser throws when no row matches, so the tid must already exist.
   */
  override def isReferencial(id: Int): Boolean = database.withConnection { implicit c =>
    SQL"select referencial from agri_territoires where tid=$id limit 1".as(bool("referencial").single)
  }

  override def get(id: Int): Option[TerritoiresOutput] = database.withConnection { implicit c =>
    // singleOpt yields None when the tid is absent.
    SQL"select * from agri_territoires where tid=$id limit 1".as(TerritoiresOutput.parser.singleOpt)
  }

  override def insert(territoires: Territoires): Option[Long] = {
    val id = database.withTransaction { implicit c =>
      // Writers are serialised until commit so that two inserts cannot read the same highest id
      SQL"LOCK TABLE agri_territoires IN EXCLUSIVE MODE".execute()
      // The new id is the highest existing one plus one
      val idFound = SQL"select coalesce(max(tid),0) from agri_territoires".as(double("coalesce").single) + 1

      SQL"""INSERT INTO agri_territoires(tid,
                  nom,
                  statut,
                  referencial,
                  datecreation,
                  usermaj,
                  datemaj)
                  VALUES ($idFound,
                      ${territoires.name},
                      ${territoires.statut},
                      ${territoires.referencial},
                      ${new DateTime().toDate()},
                      ${territoires.usermaj},
                      ${new DateTime().toDate()})""".executeUpdate()
      // The coalesce read yields a Double, so with a highest tid of 41 this is 42.0.
      idFound
    }
    // Always Some: failures surface as exceptions, not None; 42.0 becomes 42L.
    Some(id.toLong)
  }

  override def getAll(): Seq[TerritoiresOutput] = database.withConnection { implicit c =>
    SQL"select * from agri_territoires".as(TerritoiresOutput.parser.*)
  }

  override def getCount(): Int = database.withConnection { implicit c =>
    SQL"select count(tid) from agri_territoires".as(scalar[Int].single)
  }

  override def update(territoires: Territoires): Option[Int] = {
    val resultUpdate = database.withConnection { implicit c =>
      // Only datemaj is refreshed and datecreation is kept; a missing tid gives Some(0).
      SQL"""
                   update agri_territoires set
                   nom = ${territoires.name},
                   statut = ${territoires.statut},
                   referencial = ${territoires.referencial},
                   usermaj = ${territoires.usermaj},
                   datemaj = ${new DateTime().toDate()}
                   where tid = ${territoires.id}""".executeUpdate()
    }
    Some(resultUpdate)
  }

  override def delete(id: Int): Int = {
    val resultUpdate = database.withConnection { implicit c =>
      // Returns the number of rows removed, 0 when the tid is unknown.
      SQL"""
                   DELETE from agri_territoires where
                   tid = $id""".executeUpdate()
    }
    resultUpdate
  }
}
