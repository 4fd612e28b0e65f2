/*
 * Reads and writes rows of agri_territoires_zones_surfaces through Anorm on Play's injected
 * Database, where update and delete pick a row by its territory id (tid) and zone id (zid). Each
 * method borrows a connection for one statement, except insertAll, which runs every insert in one
 * transaction. Anorm's SQL interpolation binds the values as statement parameters. Writes report
 * the row counts from executeUpdate.
 */
package fr.belrabex.daeau.territory.assolement.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.assolement.itf.ZoneSurfaceDao
import fr.belrabex.daeau.territory.assolement.model.ZoneSurface
import play.api.db.Database

/**
 * The Database is implicit, but every method names it directly.
 */
class AnormZoneSurfaceDao  @Inject()(implicit database: Database) extends ZoneSurfaceDao {

  /**
    * Get the zone surfaces by id of territory
    *
    * @param id id of territory
    * @return a sequence of zone surface
    */
  override def getByTerritoryId(id: Int): Seq[ZoneSurface] = {
    database.withConnection {
      implicit c => SQL"select * from agri_territoires_zones_surfaces where tid=$id".as(ZoneSurface.parser.*)
    }
  }

  /**
    * Get all zone surface registred in the database
    *
    * @return a sequence of zone surface
    */
  override def getAll(): Seq[ZoneSurface] = {
    database.withConnection {
      implicit c => SQL"select * from agri_territoires_zones_surfaces".as(ZoneSurface.parser.*)
    }
  }

  /**
   * Returns the number of rows inserted, normally 1.
   */
  override def insert(zonesSurfaces: ZoneSurface): Int = {
    database.withConnection {
      implicit c => SQL"""INSERT INTO agri_territoires_zones_surfaces(tid,
                  zid,
                  surface)
                  VALUES (${zonesSurfaces.tid},
                      ${zonesSurfaces.zid},
                      ${zonesSurfaces.surface})""".executeUpdate()
      }
    }

  override def insertAll(zonesSurfaces: Seq[ZoneSurface]): Option[Int] = {
    // Adds up the row counts across the loop, so three inserts of one row each give Some(3), and
    // an empty sequence gives Some(0).
    var linesChanged = 0
    // If any insert throws, the transaction rolls back the earlier inserts and the exception
    // propagates, so no partial count is returned.
    database.withTransaction {
      implicit connection =>
        for (zonesSurface <- zonesSurfaces) yield {
          linesChanged = linesChanged + SQL"""INSERT INTO agri_territoires_zones_surfaces(tid,
                  zid,
                  surface)
                  VALUES (${zonesSurface.tid},
                      ${zonesSurface.zid},
                      ${zonesSurface.surface})""".executeUpdate()
        }
    }
    // This is always Some after the transaction succeeds.
    Some(linesChanged)
  }

  /**
   * Only surface changes; a tid and zid pair with no matching row gives 0.
   */
  override def update(zonesSurfaces: ZoneSurface): Int = {
    database.withConnection {
      implicit c => SQL"""
                   update agri_territoires_zones_surfaces set
                   surface = ${zonesSurfaces.surface}
                   where tid = ${zonesSurfaces.tid} AND
                   zid = ${zonesSurfaces.zid}""".executeUpdate()
    }
  }

  override def delete(zonesSurfaces: ZoneSurface): Int = {
    database.withConnection {
      implicit c => SQL"""
                   DELETE from agri_territoires_zones_surfaces
                   where tid = ${zonesSurfaces.tid} AND
                   zid = ${zonesSurfaces.zid}""".executeUpdate()
    }
  }

  /**
   * Wraps the count in Some even when no rows matched, giving Some(0).
   */
  override def deleteByTerritoryId(id: Int): Option[Int] = {
    val delete = database.withConnection {
      implicit c => SQL"""
                   DELETE from agri_territoires_zones_surfaces where
                   tid = $id""".executeUpdate()
    }
    Some(delete)
  }
}
