/*
 * Reads and writes crop cultures in AGRI_CULTURES through Anorm on an injected Play Database. Each
 * public method opens its own connection or transaction, while getWC runs on the caller's
 * connection so that getMultiple can do all its lookups in one transaction. Usage is judged by
 * links in agri_territoires_cultures. Insert, purge and family updates each run their statements
 * in a single transaction.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.CulturesDao
import fr.belrabex.daeau.referentials.cultures.model.{Culture, CulturesUsed}
import fr.belrabex.daeau.referentials.cultures.model.input.CultureInput
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormCulturesDao @Inject()(implicit database: Database) extends CulturesDao {

  override def get(id: Int): Option[Culture] = database.withConnection(implicit c => getWC(id))

  /**
   * Returns None when no row has this cid; the limit stops singleOpt from failing if a cid were
   * duplicated.
   */
  override def getWC(id: Int)(implicit c: Connection): Option[Culture] = {
    SQL"select * from AGRI_CULTURES where cid=$id limit 1"
      .as(Culture.parser.singleOpt)
  }

  /**
   * Ids with no matching row are dropped by flatMap, so the result can be shorter than ids and
   * keeps their order.
   */
  override def getMultiple(ids: Seq[Int]): Seq[Culture] = database.withTransaction(implicit c => ids.flatMap(getWC))

  override def getByTerritoryId(id: Int): Seq[Int] = {
    database.withConnection { implicit c =>
      SQL"select cid from agri_territoires_cultures where tid=$id".as(scalar[Int] *)
    }
  }

  override def getReferencials(): Seq[Culture] = {
    database.withConnection { implicit c =>
      SQL"select * from AGRI_CULTURES where referentiel is true".as(Culture.parser *)
    }
  }

  override def insert(culture: CultureInput): Option[Long] = {
    database.withTransaction { implicit c =>
      // The lock blocks other writers until commit, so two concurrent inserts cannot read the same
      // max and reuse a cid.
      SQL"LOCK TABLE AGRI_CULTURES IN SHARE ROW EXCLUSIVE MODE".execute()
      // The next id is max plus one: with cids 3 and 7 it is 8, and on an empty table coalesce
      // gives 0, so the first id is 1.
      val id : Int = SQL"select coalesce(max(cid),0) from AGRI_CULTURES".as(int("coalesce").single) + 1
      SQL"""INSERT INTO AGRI_CULTURES(cid,
                libelle,
                teterotation,
                legumineuse,
                periodesemence,
                referentiel,
				idfamille,
				limiterotations,
                loginmaj,
                datemaj)
                VALUES ($id,
                    ${culture.name},
                    ${culture.teteRotation},
                    ${culture.legumineuse},
                    ${culture.periodeSemence},
                    ${culture.referentiel},
                    ${culture.idFamille },
                    ${culture.limitCropRotations},
                    ${culture.usermaj},
                    ${new DateTime().toDate})""".executeUpdate()
      Some(id)
    }
  }

  override def getAll(): Seq[Culture] = database.withConnection( implicit c =>
    SQL"select * from AGRI_CULTURES".as(Culture.parser *))

  override def getCount(): Int =
    database.withConnection( implicit c =>
      SQL"select count(cid) from AGRI_CULTURES".as(scalar[Int].single)
    )

  override def update(culture: Culture): Int = {
    val resultUpdate = database.withConnection { implicit c =>
      SQL"""
                 update AGRI_CULTURES set
                 libelle = ${culture.name},
                 teterotation = ${culture.teteRotation},
                 legumineuse = ${culture.legumineuse},
                 periodesemence = ${culture.periodeSemence},
                 referentiel = ${culture.referentiel},
                 idfamille = ${culture.idFamille},
                 limiterotations = ${culture.limitCropRotations},
                 loginmaj = ${culture.usermaj},
                 datemaj = ${new DateTime().toDate}
                 where cid = ${culture.id}""".executeUpdate()
    }
    resultUpdate
  }

  /**
   * Sums the per-id delete counts, so an id with no row adds 0; all deletes commit or roll back
   * together.
   */
  override def deleteMultiple(ids: Seq[Int]): Int = database.withTransaction { implicit c =>
    ids.map(id => {
        SQL"""
                    DELETE from AGRI_CULTURES where
                     cid = $id""".executeUpdate()
      }).sum
  }

  /**
   * Keeps, in input order, the ids that appear in at least one territory link.
   */
  override def areUsed(ids: Seq[Int]): Seq[Int] = database.withTransaction { implicit c => {
    ids.filter(id =>
      !SQL"SELECT * from agri_territoires_cultures where cid = $id".as(CulturesUsed.parser*).isEmpty
    )
  }
  }

  override def purge(): Seq[Int] = database.withTransaction { implicit c => {
    val allIds = SQL"select cid from AGRI_CULTURES".as(scalar[Int] *)
    val culturesNotUsed = allIds.filter(id =>
      SQL"SELECT * from agri_territoires_cultures where cid = $id".as(CulturesUsed.parser*).isEmpty)
    if(!culturesNotUsed.isEmpty)
      culturesNotUsed.foreach(id =>
        SQL"DELETE from AGRI_CULTURES where cid = $id and not exists (select 1 from agri_territoires_cultures where cid = $id)".executeUpdate())
    // Returns the ids found unused, not the number of rows actually deleted.
    culturesNotUsed
  }
  }
 
  override def updateCulturesFamily(idFamily: Int, idsCultures: Seq[Int], user: String): Int = {
    val resultUpdate = database.withTransaction { implicit c =>

       // Detach from the family every culture that is no longer in the given list
    	val checkCulturesIds : String = 
       		// #$ splices the list in as raw SQL text; with an empty list no clause is added and
       		// every culture of the family is detached.
       		if(!idsCultures.isEmpty)
    			" AND cid NOT IN (" +  idsCultures.mkString(",") + ")"
			else ""
       val updateByIdFamily = 
    		SQL"""
             update AGRI_CULTURES set
             idfamille = NULL,
             loginmaj = ${user}
             where idfamille = ${idFamily} #${checkCulturesIds}""".executeUpdate()
			

    	// Attach every given culture to the family
    	updateByIdFamily + idsCultures.map(id =>
    		SQL"""
                 update AGRI_CULTURES set
                 idfamille = ${idFamily},
				 loginmaj = ${user}
                 where cid = ${id}""".executeUpdate()).sum
     }
    resultUpdate
  }

}
