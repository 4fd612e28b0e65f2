/*
 * Keeps equipment events in the mat_evenements table through Anorm: it reads them all, by
 * equipment id or by exploitation, and inserts, updates and deletes rows. Each method borrows its
 * own connection from the injected Database. The exploitation query also reads situations through
 * the chronicle DAO inside one transaction and runs one select per situation. New ids are derived
 * from the current maximum id.
 */
package fr.belrabex.daeau.materiel.anorms.events

import javax.inject.Inject
import fr.belrabex.daeau.agri_mobile.links.declaration.chronicle.AgriMatChronicleDao
import fr.belrabex.daeau.materiel.domain.model.events.MaterielEvent
import fr.belrabex.daeau.materiel.domain.model.events.input.MaterielEventInput
import fr.belrabex.daeau.materiel.itf.events.MaterielEventDao
import anorm.SqlParser.long
import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormMaterielEventDao @Inject() (implicit matChronicleDao: AgriMatChronicleDao, logUtil: LogUtil, database: Database) extends MaterielEventDao{

  def getAllMaterielsEvents(): Seq[MaterielEvent] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_evenements""".as(MaterielEvent.parser.*)
    }
  }

  def getMaterielsEvents(idMateriel: Long): Seq[MaterielEvent] = {
      database.withConnection { implicit c =>
        SQL"""select * from mat_evenements where idmateriel=$idMateriel""".as(MaterielEvent.parser.*)
    }
  }

  /**
   * An empty situation list returns an empty Seq without querying. Otherwise each situation adds
   * the events of its equipment dated inside its bounds (inclusive), plus the undated ones. The
   * merged results go through distinct, so an event matched by two overlapping situations appears
   * once.
   */
  def getMaterielsEventsByExploitation(idExploitation: Long): Seq[MaterielEvent] =
    database.withTransaction { implicit c =>
      val matsSitu = matChronicleDao.getAllMatsIdByExploitation(idExploitation)

      if(matsSitu.isEmpty) Seq()
      else {
        matsSitu.flatMap( s => {
          // events dated within the situation period; a missing bound falls back to an extreme date
          val startDateCriteria = if (s.situationDate.isDefined) s.situationDate.map(_.toDate) else Some(new DateTime("0001-01-01T00:00:00Z").toDate)
          val endDateCriteria = if (s.situationEndDate.isDefined) s.situationEndDate.map(_.toDate) else Some(new DateTime("9999-01-01T00:00:00Z").toDate)
          // Each situation must carry idVarious, because get throws NoSuchElementException when it
          // is None.
          SQL"""select * from mat_evenements where idmateriel in (${s.idVarious.get}) AND
						 (dateevenement is null OR (dateevenement >= $startDateCriteria AND dateevenement <= $endDateCriteria))""".as(MaterielEvent.parser.*)
        }).distinct
      }

    }


  def addMaterielEvent(matEvent: MaterielEventInput, login: String): Long = {
    database.withConnection { implicit c =>
      // coalesce makes an empty table yield 0, so the first id is 1. If the current max is 41, the
      // new id is 42.
      val newId = SQL"select coalesce(max(idevenement),0) as maxId from mat_evenements".as(long("maxId").single) + 1

      SQL"""insert into mat_evenements (
                idevenement,
                typemateriel,
                idmateriel,
                noevenement,
                dateevenement,
                idtype,
                commentaire,
                referent,
                loginmaj,
                datemaj
             ) values (
				$newId,
				${matEvent.materielType},
				${matEvent.idMateriel},
				${matEvent.eventNumber},
				${matEvent.eventDate.map(_.toDate)},
				${matEvent.idType},
				${matEvent.comment},
				${matEvent.referent},
				$login,
				${DateTime.now().toDate}
             )""".executeUpdate()
      // Returns the id computed above whatever row count executeUpdate reports.
      newId.toLong
    }
  }

  /**
   * The row is located by matEventId, not by any id inside matEvent. The method returns the number
   * of rows changed (0 when no event has that id) and stamps login and the current time.
   */
  def updateMaterielEvent(matEventId: Long, matEvent: MaterielEvent, login: String): Int = {
    database.withConnection { implicit c =>
      SQL"""UPDATE mat_evenements SET
				typemateriel = ${matEvent.materielType},
				idmateriel = ${matEvent.idMateriel},
				noevenement = ${matEvent.eventNumber},
				dateevenement = ${matEvent.eventDate.map(_.toDate)},
				idtype = ${matEvent.idType},
				commentaire = ${matEvent.comment},
				referent = ${matEvent.referent},
				loginmaj = $login,
                datemaj = ${DateTime.now().toDate}
			 where idevenement = $matEventId""".executeUpdate()
    }
  }

  def deleteMaterielEvent(matEventId: Long): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from mat_evenements where idevenement = $matEventId""".executeUpdate()
    }
  }

  /**
   * Removes every event of one equipment and returns how many rows went, 0 if none.
   */
  def deleteAllMaterielEvents(matId: Long): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from mat_evenements where idmateriel = $matId""".executeUpdate()
    }
  }
}
