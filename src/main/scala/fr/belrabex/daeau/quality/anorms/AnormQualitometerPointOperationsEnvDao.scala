/*
 * Stores one environmental measurement for a qualitometer, keyed by qualitometer, operation and
 * parameter. insert first looks up the operation started on the measure's day, adding a
 * qualitometres_points row when none is found. It then counts stored rows for the same parameter,
 * and typMaj decides whether they are replaced or left alone. All queries share one connection
 * from the injected Play Database.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject
import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.quality.itf.QualitometerPointOperationsEnvDao
import fr.belrabex.daeau.quality.model.QualitometerPointOperationsEnv
import org.joda.time.format.DateTimeFormat
import play.api.db.Database

class AnormQualitometerPointOperationsEnvDao @Inject() (implicit database: Database) extends QualitometerPointOperationsEnvDao {
   /**
   * Insert a new qualitometerPointOperationsEnv
   * @param qualitometerPointOpEnv The qualitometerPointOperationsEnv
    * @return Number of lines updated
   */
  override def insert(qualitometerPointOpEnv: QualitometerPointOperationsEnv, typMaj: Double) : Int = {
    // Every lookup and write below runs on this one connection, so the counts and maxima read here
    // feed straight into the later statements.
    database.withConnection { implicit c =>
      val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd")

      // datedebut is cut to midnight of its day before the comparison, so any operation started
      // that day matches. The highest code wins, and 0.0 means none was found.
      val codeOpe = SQL"""SELECT max (codeoperation)
                            FROM qualitometres_points_operations
                            WHERE codequalitometre=${qualitometerPointOpEnv.codequalitometre}
                            and to_date(concat(to_char(datedebut, 'YYYY-MM-DD'), ' 00:00:00'), 'YYYY-MM-DD HH24:mi:ss') = ${qualitometerPointOpEnv.dteMeasure.map(_.toDate)}
                        """
        .as(scalar[Double].singleOpt).getOrElse(0.0)
      // With no matching operation a new point is created, but codeOpe stays 0.0, so the env row
      // below is stored under operation 0.
      if(codeOpe == 0.0) {
        val pointId = SQL"""
                                SELECT MAX(codepoint)
                                FROM qualitometres_points
                                WHERE codequalitometre=${qualitometerPointOpEnv.codequalitometre}
                            """
          .as(scalar[Double].singleOpt) match {
          // The next point number is one above the current maximum for this qualitometer, e.g. 4
          // after points 1 to 3, or 1 when none exists.
          case Some(pk) => pk+1
          case _ => 1
        }
        SQL"""
                INSERT INTO qualitometres_points (
                    codequalitometre,
                    codepoint,
                    datedebut
                ) VALUES (
                    ${qualitometerPointOpEnv.codequalitometre},
                    $pointId,
                    ${qualitometerPointOpEnv.dteMeasure.map(_.toDate)}
                ) """.executeUpdate()
      }
      // Counts the rows already stored for this qualitometer, operation and parameter to choose
      // between insert, replace or skip.
      val nb : Int = SQL"""SELECT count(*)
                            FROM qualitometres_points_operations_env
                            WHERE codequalitometre=${qualitometerPointOpEnv.codequalitometre}
                            and codeoperation = $codeOpe
                            and parametre = ${qualitometerPointOpEnv.param}
                        """
        .as(scalar[Int].single)
      // typMaj 1 means replace: every matching row is deleted before the new one is written.
      if(nb > 0 && typMaj==1){
        SQL"""
                    delete from qualitometres_points_operations_env
                    WHERE codequalitometre=${qualitometerPointOpEnv.codequalitometre}
                      and codeoperation = $codeOpe
                      and parametre = ${qualitometerPointOpEnv.param}
                """.executeUpdate()
      }
      // Inserts when nothing matched, or after the delete above. Any other typMaj with existing
      // rows goes to the else branch.
      if (nb == 0 || (nb > 0 && typMaj==1)) {
        // codecondition is one above the largest for this qualitometer and operation, or 0 for the
        // first row; e.g. existing 0 and 1 give 2.
        val id = SQL"""
                    SELECT coalesce(max(codecondition) + 1, 0)
                    FROM qualitometres_points_operations_env
                    WHERE codequalitometre = ${qualitometerPointOpEnv.codequalitometre}
                      AND codeoperation = $codeOpe
                """.as(scalar[Double].single)
        SQL"""
                    insert into qualitometres_points_operations_env (
                        codequalitometre,
                        codeoperation,
                        codecondition,
                        parametre,
                        datemesure,
                        heuremesure,
                        commentaires,
                        qualification,
                        statut,
                        methode,
                        unite,
                        mesure
                    ) values (
                        ${qualitometerPointOpEnv.codequalitometre},
                        $codeOpe,
                        $id,
                        ${qualitometerPointOpEnv.param},
                        ${qualitometerPointOpEnv.dteMeasure.map(_.toDate)},
                        ${qualitometerPointOpEnv.timeMeasure.map(_.toDate)},
                        ${qualitometerPointOpEnv.comment},
                        ${qualitometerPointOpEnv.qualification},
                        ${qualitometerPointOpEnv.status},
                        ${qualitometerPointOpEnv.method},
                        ${qualitometerPointOpEnv.unit},
                        ${qualitometerPointOpEnv.data}
                    )
               """.executeUpdate()

      } else {
      // Nothing was written, so zero rows are reported.
      0
      }
    }
  }

}
