/*
 * Declares how a station's sample points are read on a caller-supplied implicit Connection, bound
 * by Guice to AnormStationSamplePointsDao by default.
 */
package fr.belrabex.daeau.station.links.samplePoints

import java.sql.Connection
import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.model.Point

@ImplementedBy(classOf[AnormStationSamplePointsDao])
trait StationSamplePointsDao {
  def getSamplePointsWC(stationType: String, id: Double)(implicit c: Connection): Seq[Point]
}
