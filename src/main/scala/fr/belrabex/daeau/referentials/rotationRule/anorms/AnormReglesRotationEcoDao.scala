/*
 * Stores and reads rotation rules in the agri_constraints_eco table through Anorm, with each
 * method borrowing its own connection from the injected Play Database. Reads fetch one rule by id,
 * all rules or a row count, each mapped through ReglesRotation.parser where rows are returned.
 * Insert picks the next id itself from the current maximum and refuses to write once that id would
 * reach 10. Update rewrites every non-id column of the row matching the rule's id.
 */
package fr.belrabex.daeau.referentials.rotationRule.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.rotationRule.itf.ReglesRotationEcoDao
import fr.belrabex.daeau.referentials.rotationRule.model.ReglesRotation
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormReglesRotationEcoDao @Inject() (implicit database: Database,
                                           logUtil: LogUtil)
    extends ReglesRotationEcoDao {
  /**
    *
    * @param id Rotation rule id
    * @return Corresponding rotation rule
    */
  override def get(id: Int): Option[ReglesRotation] = {
    database.withConnection { implicit c =>
      // Interpolated values are bound as parameters; singleOpt yields None when no row matches.
      SQL"select * from agri_constraints_eco where id=$id limit 1"
        .as(ReglesRotation.parser.singleOpt)
    }
  }

  /**
    * Insert a rule
    *
    * @param reglesRotation rule to insert
    * @return Id of the inserted rule
    */
  override def insert(reglesRotation: ReglesRotation): Option[Int] = {
    database.withConnection { implicit c =>
      // On an empty table coalesce gives 0, so the first id is 1; with max 4 the new id is 5.0, a
      // Double because of the parser.
      val id = SQL"select coalesce(max(id),0) from agri_constraints_eco"
        .as(double("coalesce").single) + 1
      // Only ids 1 to 9 are written; when the max is already 9 the computed id is 10 and nothing
      // is inserted.
      if (id < 10) {
        SQL"""INSERT INTO agri_constraints_eco(id,
                    min,
                    max,
                    ensemble,
                    toutescultures,
                    culturetype)
                    VALUES ($id,
                        ${reglesRotation.min},
                        ${reglesRotation.max},
                        ${reglesRotation.ensemble},
                        ${reglesRotation.toutesCultures},
                        ${reglesRotation.cultureType})"""
          .executeUpdate()
        logUtil.debug("Insert regleRotationEco with id " + id.toString)
        // Narrows the Double id, e.g. 5.0 becomes Some(5).
        Some(id.toInt)
      } else {
        None
      }
    }
  }

  /**
    *
    * @return The list of all the rotation rules
    */
  override def getAll(): Seq[ReglesRotation] = {
    database.withConnection { implicit c =>
      // An empty table gives an empty Seq.
      SQL"select * from agri_constraints_eco"
        .as(ReglesRotation.parser.*)
    }
  }

  /**
  *
  * @return The number of rules in base
  */
  override def getCount(): Int = {
  database.withConnection {
      // count(id) skips rows whose id is null.
      implicit c => SQL"select count(id) from agri_constraints_eco".as(scalar[Int].single)
    }
  }

  /**
    * Update a rule in base
    *
    * @param reglesRotation rule to update
    * @return the number of line modified
    */
  override def update(reglesRotation: ReglesRotation): Int = {
    val resultUpdate = database.withConnection { implicit c =>
      // The returned count is 0 when no row has that id.
      SQL"""
                 update agri_constraints_eco set
                 min = ${reglesRotation.min},
                 max = ${reglesRotation.max},
                 ensemble = ${reglesRotation.ensemble},
                 toutescultures = ${reglesRotation.toutesCultures},
                 culturetype = ${reglesRotation.cultureType}
                 where id = ${reglesRotation.id}"""
        .executeUpdate()
    }
    // Runs after the connection is released, whether or not a row matched.
    logUtil.debug("Update regleRotationEco with id " + reglesRotation.id)
    resultUpdate
  }

}
