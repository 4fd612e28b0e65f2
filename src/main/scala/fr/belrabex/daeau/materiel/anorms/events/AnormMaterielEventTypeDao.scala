package fr.belrabex.daeau.materiel.anorms.events

import java.sql.Connection
import fr.belrabex.daeau.materiel.domain.model.events.MaterielEventType
import fr.belrabex.daeau.materiel.domain.model.events.input.MaterielEventTypeInput
import fr.belrabex.daeau.materiel.itf.events.MaterielEventTypeDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import org.joda.time.DateTime
import play.api.db.Database

class AnormMaterielEventTypeDao  @Inject() ()(implicit logUtil: LogUtil, database: Database) extends MaterielEventTypeDao {

  /**
    * Get all materiels events types
    * @return list of all materiels events types
    */
  def getAllMaterielsEventsTypes() : Seq[MaterielEventType] = database.withConnection {
    implicit c : Connection =>
      SQL"select * from mat_evenements_type".as(MaterielEventType.parser.*)
  }

  /**
    * Get materiels events type by id
    * @param idMateriel id of materiel event type
    * @return materiel event type
    */
  override def getMaterielsEventsType(idMateriel: Long): Option[MaterielEventType] = database.withConnection {
    implicit c =>
      // singleOpt gives None when no row has this id and raises an error if more than one row
      // matches.
      SQL"""select * from mat_evenements_type where idtype=$idMateriel""".as(MaterielEventType.parser.singleOpt)
  }

  /**
    * Add materiel event type
    * @param matEvent materiel event type input
    * @param login user login
    * @return new id (max id + 1)
    */
  override def addMaterielEventType(matEvent: MaterielEventTypeInput, login: String): Long = database.withConnection {
    implicit c =>
      // On an empty table coalesce turns the null max into 0, so the first id is 1; with a max of
      // 7 the new id is 8.
      val newId = SQL"select coalesce(max(idtype),0) as maxId from mat_evenements_type".as(SqlParser.long("maxId").single) + 1
      SQL"""insert into mat_evenements_type (
                idtype,
                codereference,
                libelle,
                loginmaj,
                datemaj
             ) values (
				$newId,
				${matEvent.referenceCode},
				${matEvent.name},
				$login,
				${DateTime.now.toDate}
             )""".executeUpdate()
      // The computed id is returned, not the row count from executeUpdate.
      newId
  }

  /**
    * Update materiel event type
    * @param matEventId materiel event type id to update
    * @param matEvent new materiel event type information
    * @param login user login
    * @return number of updated rows
    */
  override def updateMaterielEventType(matEventId: Long, matEvent: MaterielEventType, login: String): Int = database.withConnection {
    implicit c =>
      // The row is chosen by matEventId; any id carried inside matEvent is ignored. It returns 0
      // when no row matches.
      SQL"""UPDATE mat_evenements_type SET
				codereference = ${matEvent.referenceCode},
				libelle = ${matEvent.name},
				loginmaj = $login,
                datemaj = ${DateTime.now.toDate}
			 where idtype = $matEventId""".executeUpdate()
  }

  /**
    * Delete a materiel event type by id
    * @param matEventId materiel event type id to delete
    * @return number of deleted rows
    */
  override def deleteMaterielEventType(matEventId: Long): Int = database.withConnection {
    implicit c =>
      // Returns 0 when no row has this id.
      SQL"""DELETE from mat_evenements_type where idtype = $matEventId""".executeUpdate()
  }
}
