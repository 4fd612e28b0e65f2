/*
 * Computes water volumes for a sampling point from the meters linked to it. Each public method
 * opens a transaction and delegates to its WC variant, which runs on the caller's connection. The
 * meter ids come from AgriMatChronicleDao, and every meter is sent to the database function
 * f_calc_volume_reel together with its read coefficient. Totals add up the per-meter results,
 * while samples turn each meter's measure dates into intervals and merge all meters in date order.
 */
package fr.belrabex.daeau.agri_mobile.referencial.counterVolume

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.agri_mobile.links.declaration.chronicle.AgriMatChronicleDao
import fr.belrabex.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import fr.belrabex.utils.DateUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import scala.annotation.tailrec

class AnormCounterVolumeDao @Inject()(implicit database: Database, AgriMatChronicleDao: AgriMatChronicleDao) extends CounterVolumeDao {
  override def getVolumeM3(idSamplingPoint: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Option[Double] = {
    database.withTransaction{ implicit c =>
      getVolumeM3WC(idSamplingPoint, startDate, endDate)
    }
  }

  /**
   * Without a start date the window begins one year before now, and without an end date it ends
   * now. For example, two meters returning 10.0 and 5.5 give Some(15.5).
   */
  override def getVolumeM3WC(idSamplingPoint: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)(implicit c: Connection): Option[Double] = {
    val matsId = AgriMatChronicleDao.getAllMatsIdBySamplingPoint(idSamplingPoint)

    if(matsId.isEmpty)
      None
    else {
      val results = matsId.flatMap(counterId => {
        // If the meter has no coefficient row, the coefficient falls back to 1.0.
        val readCoeff = SQL"SELECT coefflecture FROM mat_comptages WHERE codeinstallation = $counterId LIMIT 1"
          .as(scalar[Double].singleOpt)
          .getOrElse(1.0)

        SQL"""
                    select f_calc_volume_reel(
                      $counterId,
                      $readCoeff,
                      ${startDate.getOrElse(new DateTime().minusYears(1)).toDate},
                      ${endDate.getOrElse(new DateTime()).toDate}
                    )
                   """.as(scalar[Double].singleOpt)
      })

      // flatMap drops meters whose volume query returned no row, so this is empty only when none
      // of them returned a value.
      if(results.isEmpty)
        None
      else
        Some(results.sum)
    }
  }

  override def getSamplesM3(idSamplingPoint: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PiezometerChronicRawMeasure] = {
    database.withTransaction{ implicit c =>
      getSamplesM3WC(idSamplingPoint, startDate, endDate)
    }
  }

  override def getSamplesM3WC(idSamplingPoint: Int, startDate: Option[DateTime], endDate: Option[DateTime])(implicit c: Connection): Seq[PiezometerChronicRawMeasure] = {
    val counters = AgriMatChronicleDao.getCountersMatsIdBySamplingPoint(idSamplingPoint)

    if(counters.isEmpty)
      Seq()
    else {
      counters.flatMap{counterId =>

        // The start bound begins at the start of that day, and the end bound goes through
        // setMaxDay. A missing bound adds no filter. Both strings are spliced in raw with #$
        // rather than bound as parameters.
        val minDateFilter = startDate.map(date =>
          " AND datemesure >= " + DateUtil.getPostgreDate(date.withTimeAtStartOfDay())
        ).getOrElse("")
        val maxDateFilter = endDate.map(date =>
          " AND datemesure <= " + DateUtil.getPostgreDate(DateUtil.setMaxDay(date))
        ).getOrElse("")

        val values = SQL"select datemesure FROM mat_chroniques WHERE idmateriel=$counterId AND mesure is not null #$minDateFilter #$maxDateFilter order by datemesure asc"
          .as(scalar[DateTime] *)

        // Each meter's dates become interval measures, then the measures of all meters are merged
        // and sorted by date.
        processValues(counterId, values, Nil)
      }.sortBy(_.date.getMillis)
    }
  }

  // Builds one measure per pair of consecutive dates, holding the volume computed between them
  @tailrec
  private def processValues(counterId: Int, rest: List[DateTime], built: Seq[PiezometerChronicRawMeasure])(implicit c: Connection): Seq[PiezometerChronicRawMeasure] = {
    rest match {
      // With fewer than two dates no interval remains, so the accumulated measures are returned.
      case _ :: Nil | Nil => built
      case d1 :: d2 :: tail => {
        SQL"""
                select f_calc_volume_reel(
                    $counterId,
                    (SELECT coefflecture FROM mat_comptages WHERE codeinstallation = $counterId LIMIT 1),
                    ${d1.toDate},
                    ${d2.toDate}
                )
            """.as(scalar[Double].singleOpt) match {
          // An interval with no result is skipped, and the next pair still starts at d2. For
          // example, dates a, b and c give measures dated b and c.
          case None => processValues(counterId, d2 :: tail, built)
          case Some(value) => processValues(counterId, d2 :: tail, built :+ PiezometerChronicRawMeasure(-1, -2, d2, value = Some(value)))
        }
      }
    }
  }
}
