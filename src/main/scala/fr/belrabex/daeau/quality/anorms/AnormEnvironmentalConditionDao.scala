/*
 * Reads and writes environmental condition rows in qualitometres_points_operations_env with Anorm
 * over the injected Play Database, each row keyed by a qualitometer code, an operation code and a
 * condition code. Reads, updates and deletes each run one statement on a borrowed connection, and
 * the last two return the affected row count. Creation is the only multi-step path: inside one
 * transaction it locks the table, derives the next condition code, then inserts.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.belrabex.daeau.quality.itf.EnvironmentalConditionDao
import fr.belrabex.daeau.quality.model.EnvironmentalCondition
import play.api.db.Database

class AnormEnvironmentalConditionDao @Inject() (implicit database: Database) extends EnvironmentalConditionDao {

  /**
   * Returns every condition of the qualitometer and operation pair, each row mapped by
   * EnvironmentalCondition.parser, or an empty Seq when none match.
   */
  override def getAll(idQualitometer: Double, idOperation: Double): Seq[EnvironmentalCondition] = {
    database.withConnection { implicit connection =>
      SQL"""
                SELECT *
                FROM qualitometres_points_operations_env
                WHERE codequalitometre = $idQualitometer
                  AND codeoperation = $idOperation
            """
        .as(EnvironmentalCondition.parser.*)
    }
  }

  /**
   * singleOpt gives None when no row matches, but makes the call throw if the three codes ever
   * match more than one row.
   */
  override def get(idQualitometer: Double, idOperation: Double, idCondition: Double): Option[EnvironmentalCondition] = {
    database.withConnection { implicit connection =>
      SQL"""
                SELECT *
                FROM qualitometres_points_operations_env
                WHERE codequalitometre = $idQualitometer
                  AND codeoperation = $idOperation
                  AND codecondition = $idCondition
            """
        .as(EnvironmentalCondition.parser.singleOpt)
    }
  }

  /**
   * Returns the code it generated together with the insert's row count. An exception in any step
   * rolls back the whole block, and the lock is held until commit or rollback.
   */
  override def create(idQualitometer: Double, idOperation: Double, condition: EnvironmentalConditionInput): (Double, Int) = {
    database.withTransaction { implicit connection =>
      // keeps concurrent creations from computing the same code until this transaction ends
      SQL"LOCK TABLE qualitometres_points_operations_env IN EXCLUSIVE MODE".execute()

      // next free condition code for this qualitometer and operation
      val idCondition =
        // Example: existing codes 0, 1 and 4 give max 4, so 5; with no rows max is NULL and
        // coalesce yields 0. The aggregate always returns one row, so single does not fail here.
        SQL"""
                SELECT coalesce(max(codecondition) + 1, 0)
                FROM qualitometres_points_operations_env
                WHERE codequalitometre = $idQualitometer
                  AND codeoperation = $idOperation
            """
          .as(scalar[Double].single)

      val res =
        // Option fields are bound as NULL when empty; date and hour are first converted with
        // toDate.
        SQL"""
                INSERT INTO qualitometres_points_operations_env(
                    codequalitometre,
                    codeoperation,
                    codecondition,
                    datemesure,
                    heuremesure,
                    commentaires,
                    qualification,
                    statut,
                    methode,
                    parametre,
                    unite,
                    mesure
                ) VALUES (
                    $idQualitometer,
                    $idOperation,
                    $idCondition,
                    ${condition.date.map(_.toDate)},
                    ${condition.hour.map(_.toDate)},
                    ${condition.comment},
                    ${condition.qualification},
                    ${condition.status},
                    ${condition.method},
                    ${condition.parameterCode},
                    ${condition.unitCode},
                    ${condition.measure}
                )
            """
          .executeUpdate()

      (idCondition, res)
    }
  }

  /**
   * Overwrites all nine data columns, so a None clears its column to NULL; the key columns stay
   * unchanged. Returns 0 when no row has the three codes.
   */
  override def update(idQualitometer: Double, idOperation: Double, idCondition: Double,
             condition: EnvironmentalConditionInput): Int = {
    database.withConnection { implicit connection =>
      SQL"""
                UPDATE qualitometres_points_operations_env
                SET
                    datemesure = ${condition.date.map(_.toDate)},
                    heuremesure = ${condition.hour.map(_.toDate)},
                    commentaires = ${condition.comment},
                    qualification = ${condition.qualification},
                    statut = ${condition.status},
                    methode = ${condition.method},
                    parametre = ${condition.parameterCode},
                    unite = ${condition.unitCode},
                    mesure = ${condition.measure}
                WHERE codequalitometre = $idQualitometer
                  AND codeoperation = $idOperation
                  AND codecondition = $idCondition
            """
        .executeUpdate()
    }
  }

  /**
   * Returns the number of removed rows, 0 when nothing matched; unlike create, no lock or
   * transaction is taken.
   */
  override def delete(idQualitometer: Double, idOperation: Double, idCondition: Double): Int = {
    database.withConnection { implicit connection =>
      SQL"""
                DELETE
                FROM qualitometres_points_operations_env
                WHERE codequalitometre = $idQualitometer
                  AND codeoperation = $idOperation
                  AND codecondition = $idCondition
            """
        .executeUpdate()
    }
  }
}
