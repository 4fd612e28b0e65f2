/*
 * Reads and writes indicator rows in the agri_indicators table through Anorm on the injected Play
 * Database. It also consults agri_mindicators, which links indicators to matrices, and
 * agri_matrices, to map a matrix to its territory. Single reads and updates each borrow their own
 * connection. Insert, delete, usage checks and purge run inside transactions. purge finds the
 * indicators with no matrix link and hands them to deleteMultiple.
 */
package fr.belrabex.daeau.referentials.indicator.anorms

import javax.inject.Inject

import anorm.SqlParser.{double, scalar}
import anorm._
import fr.belrabex.daeau.referentials.indicator.itf.IndicateursDao
import fr.belrabex.daeau.referentials.indicator.model.{Indicateurs, IndicateursUsed}
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormIndicateursDao @Inject()(implicit database: Database,  logUtil: LogUtil) extends IndicateursDao{

  def get(id: Int): Option[Indicateurs] = {
    database.withConnection {
      implicit c => {
        SQL"select * from agri_indicators where iid=$id limit 1"
          .as(Indicateurs.parser.singleOpt)
      }
    }
  }

  /**
   * The id here is a matrix id, not an indicator id; single fails when no matrix row matches.
   */
  def getTerritoryId(id: Int) : Int = {
    database.withConnection {
      implicit c => {
        SQL"select tid from agri_matrices where mid=$id limit 1"
          .as(scalar[Int].single)
      }
    }
  }

  def getByMatriceId(id : Int): Seq[Int] = {
    database.withConnection( c => {
      implicit val cc = c
      SQL"select iid from agri_mindicators where mid=$id".
        as(scalar[Int].*)
    })
  }

  def insert(indicateurs: Indicateurs): Option[Long] = {
    database.withTransaction(implicit c => {
      // The exclusive lock is held until the transaction ends, so two concurrent inserts cannot
      // read the same max and reuse an id.
      SQL"LOCK TABLE agri_indicators IN EXCLUSIVE MODE".execute()
      // Next id is max plus one; e.g. max iid 41 gives 42, and an empty table gives coalesce 0, so
      // 1.
      val id = SQL"select coalesce(max(iid),0) from agri_indicators"
        .as(double("coalesce").single) + 1
      SQL"""INSERT INTO agri_indicators(iid,
                    icid,
                    libelle,
                    referentiel,
                    usermaj,
                    datemaj)
                    VALUES ($id,
                        ${indicateurs.icid},
                        ${indicateurs.name},
                        ${indicateurs.referentiel},
                        ${indicateurs.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
      Some(id.toLong)
    })
  }

  override def getAll() : Seq[Indicateurs] = database.withConnection { implicit c =>SQL"select * from agri_indicators".as(Indicateurs.parser.*)}

  /**
   * Each id triggers its own get; ids with no row are dropped and input order is kept.
   */
  override def getMultiple(ids: Seq[Int]): Seq[Indicateurs] = ids.flatMap(id => this.get(id))

  override def getReferencials(): Seq[Indicateurs] = database.withConnection { implicit c =>
    SQL"select * from agri_indicators where referentiel is true".as(Indicateurs.parser.*)
  }

  override def getCount(): Int = database.withConnection { implicit c =>
    SQL"select count(iid) from agri_indicators".as(scalar[Int].single)
  }

  /**
   * Returns the affected row count, 0 when no row has that iid.
   */
  override def update(indicateurs: Indicateurs): Int = {
    val resultUpdate = database.withConnection ({ implicit c =>
      SQL"""
                 update agri_indicators set
                 icid = ${indicateurs.icid},
                 libelle = ${indicateurs.name},
                 referentiel = ${indicateurs.referentiel},
                 usermaj = ${indicateurs.usermaj},
                 datemaj = ${new DateTime().toDate}
                 where iid = ${indicateurs.id}""".executeUpdate()})
    resultUpdate
  }

  override def deleteMultiple(ids: Seq[Int]): Option[Int] = {
    val resultUpdate = database.withTransaction ({ implicit c =>
      // All deletes share one transaction; missing ids add 0 to the summed count.
      ids.map(id =>
        SQL"""
                    DELETE from agri_indicators where
                     iid = ${id}""".executeUpdate())
    }).sum
    Some(resultUpdate)
  }

  override def areUsed(ids: Seq[Int]): Seq[Int] = {
    database.withTransaction({ implicit c =>
      // An id is kept when at least one matrix row references it.
      ids.filter(id => {
        SQL"SELECT * from agri_mindicators where iid = $id".as(IndicateursUsed.parser.*).nonEmpty
      })
    })
  }

  override def purge(): Seq[Int] = {
    database.withTransaction({ implicit c =>
      val allIds = SQL"select iid from agri_indicators".as(scalar[Int].*)
      val indicatorsNotUsed = allIds.filter(id => {
        // get id where it is not used in mindicators
        SQL"SELECT * from agri_mindicators where iid = $id".as(IndicateursUsed.parser.*).isEmpty
      })
      // if there is any indicators not used delete them
      if (indicatorsNotUsed.nonEmpty) {
        // The returned count is ignored; the ids found unused are returned, even when empty.
        this.deleteMultiple(indicatorsNotUsed)
      }
      indicatorsNotUsed
    })
  }
}
