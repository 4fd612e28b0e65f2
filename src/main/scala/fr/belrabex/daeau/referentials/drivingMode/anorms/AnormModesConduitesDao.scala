/*
 * Reads and writes rows of agri_technics and their links in agri_territoires_modes_conduites
 * through Anorm, using connections from the injected Play Database. Reads map rows with the
 * ModesConduites parsers, and insert and delete run inside transactions. purge finds ids that no
 * link row references and passes them to deleteMultiple. deleteMultiple opens its own transaction,
 * separate from the one purge holds.
 */
package fr.belrabex.daeau.referentials.drivingMode.anorms

import javax.inject.Inject
import anorm._
import anorm.SqlParser._
import fr.belrabex.daeau.referentials.drivingMode.itf.ModesConduitesDao
import fr.belrabex.daeau.referentials.drivingMode.model.{ModesConduites, ModesConduitesInput, ModesConduitesParents, ModesConduitesUsed}
import org.joda.time.DateTime
import play.api.db.Database

class AnormModesConduitesDao @Inject() (implicit database: Database)
  extends ModesConduitesDao {

  override def get(id: Int): Option[ModesConduites] = {
    database.withConnection{ implicit c =>
      // When no row has this tid, singleOpt yields None; limit 1 stops duplicate tids from making
      // singleOpt fail.
      SQL"select * from agri_technics where tid=$id limit 1".as(ModesConduites.parser.singleOpt)
    }
  }

  override def getByTerritoryId(id: Int): Seq[Int] = {
    database.withConnection{ implicit c =>
      SQL"select mcid from agri_territoires_modes_conduites where tid=$id".as(scalar[Int] *)
    }
  }

  override def insert(modesConduites: ModesConduitesInput): Option[Long] = {
    database.withTransaction{ implicit c =>
      SQL"lock table agri_technics in exclusive mode".execute()
      // The new id is max(tid)+1, read while the exclusive lock taken just above is held, so
      // concurrent inserts wait instead of reading the same max. An empty table gives 0 + 1 = 1.
      // The value is parsed as a double, which is why it is converted with toLong below.
      val id = SQL"select coalesce(max(tid),0) from agri_technics".as(double("coalesce") single) + 1
      SQL"""INSERT INTO agri_technics(tid,
                    parent,
                    libelle,
                    referentiel,
                    usermaj,
                    datemaj)
                    VALUES ($id,
                    ${modesConduites.parent},
                    ${modesConduites.name},
                    ${modesConduites.referentiel},
                    ${modesConduites.usermaj},
                    ${new DateTime().toDate})""".executeUpdate()
      Some(id.toLong)
    }
  }
  override def getAll(): Seq[ModesConduites] = {
    database.withConnection{ implicit c =>
      SQL"select * from agri_technics".as(ModesConduites.parser *)
    }
  }

  override def getMultiple(ids : Seq[Int]): Seq[ModesConduites] = {
    // Runs one query per id and drops ids with no row, so ids 1, 99 with only 1 present returns
    // one element.
    ids.flatMap(get)
  }

  override def getReferencials(): Seq[ModesConduites] = {
    database.withConnection{ implicit c =>
      SQL"select * from agri_technics where referentiel is true".as(ModesConduites.parser *)
    }
  }

  override def getParents(): Seq[ModesConduitesParents] = {
    database.withConnection{ implicit c =>
      SQL"select * from agri_ref_technics_parents".as(ModesConduitesParents.parser *)
    }
  }

  override def getCount(): Int = {
    database.withConnection{ implicit c =>
      SQL"select count(tid) from agri_technics".as(scalar[Int].single)
    }
  }

  override def update(modesConduites: ModesConduites):Int = {
    val resultUpdate : Int = database.withConnection{ implicit c =>
      // Returns the executeUpdate row count, which is 0 when no row has this id. datemaj is always
      // reset to the current time.
      SQL"""
                 update agri_technics set
                 parent = ${modesConduites.parent},
                 libelle = ${modesConduites.name},
                 referentiel = ${modesConduites.referentiel},
                 usermaj = ${modesConduites.usermaj},
                 datemaj = ${new DateTime().toDate}
                 where tid = ${modesConduites.id}""".executeUpdate()
    }
    resultUpdate
  }

  override def deleteMultiple(ids: Seq[Int]): Option[Int] = {
    val resultUpdate : Int = database.withTransaction { implicit c =>
      // Runs one delete per id in a single transaction and sums the row counts. For example, ids
      // 3, 3, 7 with both rows present gives 1 + 0 + 1 = 2.
      ids.map{ id => SQL"""
                    DELETE from agri_technics where
                     tid = $id""".executeUpdate()
      }
    }.sum

    Some(resultUpdate)
  }


  override def areUsed(ids: Seq[Int]): Seq[Int] = {
    database.withTransaction { implicit c =>
      // An id counts as used when at least one link row names it as mcid; the input order is kept.
      ids.filter(id => SQL"SELECT * from agri_territoires_modes_conduites where mcid = $id".as(ModesConduitesUsed.parser *).nonEmpty)
    }
  }

  override def purge(): Seq[Int] = {
    database.withTransaction { implicit c =>
      val allIds = SQL"""select tid from agri_technics""".as(scalar[Int] *)
      val modesNotUsed : Seq[Int] = allIds.filter(id => SQL"SELECT * from agri_territoires_modes_conduites where mcid = $id".as(ModesConduitesUsed.parser *).isEmpty)
      // Skips the delete call when every id is in use and still returns the list, empty or not.
      if(modesNotUsed.nonEmpty ){
        deleteMultiple(modesNotUsed)
      }
      modesNotUsed
    }
  }
}
