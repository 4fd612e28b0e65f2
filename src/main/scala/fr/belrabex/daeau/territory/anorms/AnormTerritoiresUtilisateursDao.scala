/*
 * Reads and writes rows of agri_territoires_utilisateurs, linking a territory id (tid) to user
 * logins, through Anorm on the injected Play Database. Reads parse each row with
 * TerritoiresUsers.parser. Writes bind values as statement parameters and return affected row
 * counts. Only insertMultiple wraps its statements in a transaction. Every insert stamps datemaj
 * with the time it runs.
 */
package fr.belrabex.daeau.territory.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.itf.TerritoiresUtilisateursDao
import fr.belrabex.daeau.territory.model.TerritoiresUsers
import org.joda.time.DateTime
import play.api.db.Database

class AnormTerritoiresUtilisateursDao @Inject()(implicit database: Database) extends TerritoiresUtilisateursDao {
  override def get(id: Int): Seq[TerritoiresUsers] = database.withConnection { implicit c =>
    // Returns all links of one territory, or an empty Seq when none match.
    SQL"select * from agri_territoires_utilisateurs where tid=$id".as(TerritoiresUsers.parser.*)
  }

  override def insert(territoiresUsers: TerritoiresUsers): Option[Long] = {
    val resultUpdate = database.withConnection { implicit c =>
      SQL"""INSERT INTO agri_territoires_utilisateurs(tid,
                    login,
                    usermaj,
                    datemaj)
                    VALUES (${territoiresUsers.id},
                        ${territoiresUsers.login},
                        ${territoiresUsers.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
    }
    // Always Some, holding the affected row count (normally 1), not a generated key.
    Some(resultUpdate.toLong)
  }

  override def insertMultiple(territoiresData: Seq[TerritoiresUsers]): Option[Long] = {
    var resultUpdate = 0
    // Inserts share one transaction, so an exception rolls back the whole batch; an empty Seq
    // yields Some(0).
    database.withTransaction { implicit c =>
      territoiresData.map{ user =>
        // Each insert's count is added, so three users give Some(3).
        resultUpdate = resultUpdate + SQL"""INSERT INTO agri_territoires_utilisateurs(tid,
                        login,
                        usermaj,
                        datemaj)
                        VALUES (${user.id},
                            ${user.login},
                            ${user.usermaj},
                            ${new DateTime().toDate})""".executeUpdate()
      }
    }
    Some(resultUpdate.toLong)
  }

  override def getAll(): Seq[TerritoiresUsers] = database.withConnection { implicit c =>
    SQL"select * from agri_territoires_utilisateurs".as(TerritoiresUsers.parser.*)
  }

  /**
   * Deletes only the row matching both tid and login; returns 0 if none.
   */
  override def delete(territoiresUsers: TerritoiresUsers): Int = {
    database.withConnection { implicit c =>
      SQL"""
             DELETE from agri_territoires_utilisateurs where
             tid = ${territoiresUsers.id} AND
             login = ${territoiresUsers.login}""".executeUpdate()
    }
  }

  /**
   * Deletes every user link of the territory.
   */
  override def deleteById(territoireId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""
             DELETE from agri_territoires_utilisateurs where
             tid = $territoireId""".executeUpdate()
    }
  }
}
