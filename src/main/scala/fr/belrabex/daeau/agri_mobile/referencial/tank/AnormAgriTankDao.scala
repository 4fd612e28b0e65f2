/*
 * Runs each tank-type operation as SQL on agri_retenues_types, each in its own transaction. Writes
 * stamp the current time and the given login, and creation picks the next id itself.
 */
package fr.belrabex.daeau.agri_mobile.referencial.tank

import javax.inject.Inject

import anorm.SqlParser.int
import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormAgriTankDao  @Inject()(implicit database: Database) extends AgriTankDao {
  override def getAllAgriTanksTypes(): Seq[AgriTanksType] = {
    database.withTransaction { implicit c =>
      SQL"select * from agri_retenues_types".as(AgriTanksType.parser.*)
    }
  }

  override def getAgriTanksType(id: Long): Option[AgriTanksType] = {
    database.withTransaction { implicit c =>
      // singleOpt gives None when no row matches and fails if several do.
      SQL"select * from agri_retenues_types where id = $id".as(
        AgriTanksType.parser.singleOpt)
    }
  }

  override def createAgriTanksType(agriTanksTypeInput: AgriTanksTypeInput, updateLogin: String): Int = {
    database.withTransaction { implicit c =>
      // The exclusive lock lasts until the transaction ends, so concurrent creates cannot read the
      // same max id and insert duplicates.
      SQL"LOCK TABLE agri_retenues_types IN EXCLUSIVE MODE".execute()
      // An empty table yields 0, so the first id is 1; with max 7 the new id is 8.
      val id: Int = SQL"select coalesce(max(id),0) from agri_retenues_types".as(int("coalesce").single) + 1
      SQL"""insert into agri_retenues_types (id, nom, elligibilite, pourcentage, datemaj, loginmaj)
               values(
                 $id,
                 ${agriTanksTypeInput.name},
                 ${agriTanksTypeInput.eligibility},
                 ${agriTanksTypeInput.percent},
                 ${DateTime.now().toDate},
                 $updateLogin
               )""".executeUpdate()

      // Returns the generated id, not a row count.
      id
    }
  }

  /**
   * Returns the number of rows changed, 0 when no row has this id.
   */
  override def updateAgriTanksType(id: Long, agriTanksType: AgriTanksType, updateLogin: String): Int = {
    database.withTransaction { implicit c =>
      SQL"""UPDATE agri_retenues_types SET
               nom = ${agriTanksType.name},
               elligibilite = ${agriTanksType.eligibility},
               pourcentage = ${agriTanksType.percent},
               datemaj = ${DateTime.now().toDate},
               loginmaj = $updateLogin
            WHERE id = $id""".executeUpdate()
    }
  }

  override def deleteAgriTanksType(id: Long): Int = {
    database.withTransaction { implicit c =>
      SQL"DELETE from agri_retenues_types WHERE id = $id".executeUpdate()
    }
  }
}
