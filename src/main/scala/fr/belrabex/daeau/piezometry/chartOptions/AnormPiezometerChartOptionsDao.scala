/*
 * Reads and replaces chart scale options for a piezometer in piezometres_echelles, keyed by code
 * and data type. Each method borrows its own connection from the injected Play Database.
 */
package fr.belrabex.daeau.piezometry.chartOptions
import javax.inject.Inject

import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPiezometerChartOptionsDao @Inject()(implicit logUtil: LogUtil, database: Database) extends PiezometerChartOptionsDao {
  override def getOptions(piezometerCode: String): Seq[PiezometerChartOptions] = {
    database.withConnection { implicit c =>
      // An unknown code gives an empty Seq; each row is mapped by PiezometerChartOptions.parser.
      SQL"select codebss, min_annee, max_annee, iterations_annee, grillex_annee, grilley_annee, type, afficherdata from piezometres_echelles where codebss = $piezometerCode".as(PiezometerChartOptions.parser.*)
    }
  }

  override def update(piezometerCode: String, options: Seq[PiezometerChartOptions]): Int = {
    // All the deletes and inserts share one transaction, so a failure on any option rolls back
    // every change made by this call.
    database.withTransaction { implicit c =>
      // Only the insert counts are summed, so three options give 3.
      options.map(option => {
        // A missing data type is stored as "-1", and the delete matches on that same value. Two
        // options with the same type leave only the later row.
        val dt = option.dataType.getOrElse("-1")
        SQL"""delete from piezometres_echelles where codebss=$piezometerCode and type=$dt""".executeUpdate()
        SQL"""INSERT INTO piezometres_echelles (codebss, min_annee, max_annee, iterations_annee, grillex_annee, grilley_annee, type, afficherdata)
            VALUES (
             $piezometerCode,
             ${option.minYear},
             ${option.maxYear},
             ${option.intervalYear},
             ${option.displayXIntervalYear},
             ${option.displayYIntervalYear},
             $dt,
             ${option.displayData}
            )""".executeUpdate()
      }).sum
    }
  }
}
