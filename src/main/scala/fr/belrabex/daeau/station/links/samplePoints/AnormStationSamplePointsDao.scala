/*
 * Reads the sample points of one station from the table picked for its station type, parsing every
 * row with Point.parser on the caller's connection.
 */
package fr.belrabex.daeau.station.links.samplePoints

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.quality.model.Point
import fr.belrabex.utils.StationTypeUtil.QUALITY
import fr.belrabex.utils.StationTypeUtil
import play.api.db.Database

class AnormStationSamplePointsDao @Inject() (implicit database: Database) extends StationSamplePointsDao {
  /**
   * Returns the table and the station code column for a type; only QUALITY is handled, and any
   * other type throws.
   */
  private def getSpecific (stationType: String): (String, String) = {
    StationTypeUtil.StationType(stationType) match {
      case QUALITY => ("qualitometres_points", "codequalitometre")
      case _ =>
        throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  override def getSamplePointsWC(stationType: String, id: Double)(implicit c: Connection): Seq[Point] = {
    val (table, code) = getSpecific(stationType)
    // The #$ form splices this text raw, so the Double id appears as toString writes it, e.g. 12
    // gives "=12.0".
    val request = s"SELECT * FROM $table WHERE $code=$id"
    SQL"#${request}".as(Point.parser.*)
  }
}
