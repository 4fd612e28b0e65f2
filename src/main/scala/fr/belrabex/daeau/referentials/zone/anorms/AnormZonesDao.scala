/*
 * Reads and writes zone rows in agri_zones with Anorm SQL through the injected Play Database, and
 * checks their links to territories in agri_territoires_zones. Each method borrows its own
 * connection or transaction. Some methods build on others: getMultiple calls get once per id, and
 * purge collects unlinked ids and hands them to deleteMultiple. insert picks the next id itself,
 * while insertWithId writes the id the caller supplies.
 */
package fr.belrabex.daeau.referentials.zone.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.zone.itf.ZonesDao
import fr.belrabex.daeau.referentials.zone.model.{Zones, ZonesInput, ZonesUsed}
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormZonesDao @Inject()()(implicit database: Database, logUtil: LogUtil) extends ZonesDao {

  override def get(id: Int): Option[Zones] = database.withConnection { implicit c =>
    // singleOpt gives None when no row has this zid.
    SQL"""select * from agri_zones where zid=$id limit 1""".as(Zones.parser.singleOpt)
  }

  override def getByTerritoryId(id: Int): Seq[Int] = database.withConnection { implicit c =>
    SQL"""select zid from agri_territoires_zones where tid=$id""".as(scalar[Int].*)
  }

  /**
   * The caller's id is written as given and datemaj is set to the current time; the argument is
   * returned unchanged rather than reread from the table.
   */
  override def insertWithId(zones : Zones) : Zones = database.withConnection { implicit c =>
    SQL"""INSERT INTO agri_zones(zid,
                  libelle,
                  referentiel,
                  usermaj,
                  datemaj)
                  VALUES (${zones.id},
                      ${zones.name},
                      ${zones.referentiel},
                      ${zones.usermaj},
                      ${new DateTime().toDate})""".executeUpdate()
    zones
  }

  override def insert(zones : ZonesInput) : Option[Long] = database.withTransaction { implicit c =>
    // writers are serialized until commit so the maximum read below stays current
    SQL"""LOCK TABLE agri_zones IN EXCLUSIVE MODE""".execute()
    // next identifier is computed from the current maximum
    val id : Double = SQL"""select coalesce(max(zid),0) from agri_zones""".as(double("coalesce").single) + 1
    SQL"""INSERT INTO agri_zones(zid,
                  libelle,
                  referentiel,
                  usermaj,
                  datemaj)
                  VALUES (${id},
                      ${zones.name},
                      ${zones.referentiel},
                      ${zones.usermaj},
                      ${new DateTime().toDate})""".executeUpdate()
    // The Double id is converted to Long for the caller.
    Some(id.toLong)
  }

  override def getAll(): Seq[Zones] = database.withConnection { implicit c =>
    SQL"""select * from agri_zones""".as(Zones.parser.*)
  }

  /**
   * Ids with no row are dropped, so the result can be shorter than ids.
   */
  override def getMultiple(ids: Seq[Int]): Seq[Zones] = ids.flatMap(get)

  override def getReferencials(): Seq[Zones] = database.withConnection { implicit c =>
    SQL"""select * from agri_zones where referentiel is true""".as(Zones.parser.*)
  }

  override def getCount(): Int = database.withConnection { implicit c =>
    SQL"""select count(zid) from agri_zones""".as(scalar[Int].single)
  }

  /**
   * Returns the number of rows changed, which is 0 when no row has zones.id.
   */
  override def update(zones: Zones): Int = database.withConnection { implicit c =>
    SQL"""
                 update agri_zones set
                 libelle = ${zones.name},
                 referentiel = ${zones.referentiel},
                 usermaj = ${zones.usermaj},
                 datemaj = ${new DateTime().toDate}
                 where zid = ${zones.id}""".executeUpdate()
  }

  override def deleteMultiple(ids: Seq[Int]): Option[Int] = {
    // All deletes run in one transaction and their per-id counts are summed, so an absent or
    // repeated id adds 0.
    val resultUpdate = database.withTransaction { implicit c =>
      ids.map { id =>
        SQL"""
                    DELETE from agri_zones where
                     zid = $id""".executeUpdate()
      }
    }.sum
    Some(resultUpdate)
  }

  override def areUsed(ids: Seq[Int]): Seq[Int] = {
    database.withTransaction { implicit c =>
      // Keeps, in input order, each id that has at least one territory link.
      ids.filter { id =>
        SQL"SELECT * from agri_territoires_zones where zid = $id".as(ZonesUsed.parser.*).nonEmpty
      }
    }
  }

  override def purge(): Seq[Int] = {
    database.withTransaction { implicit c =>
      val allIds = SQL"select zid from agri_zones".as(scalar[Int].*)
      val zonesNotUsed = allIds.filter { id =>
        SQL"SELECT * from agri_territoires_zones where zid = $id".as(ZonesUsed.parser.*).isEmpty    }
      // Deletion is skipped when every zone is linked, and the unlinked ids are returned in both
      // cases.
      if (zonesNotUsed.nonEmpty) deleteMultiple(zonesNotUsed)
      zonesNotUsed
    }
  }
}
