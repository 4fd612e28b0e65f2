/*
 * Read-only contract for sectors: listing them, fetching one by id and listing a sector's station
 * links; Guice falls back to the Anorm implementation when nothing else is bound.
 */
package fr.belrabex.daeau.distribution_unit.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.distribution_unit.anorms.AnormSectorDao
import fr.belrabex.daeau.distribution_unit.domain.output.SectorOutput
import fr.belrabex.daeau.distribution_unit.domain.Sector
import fr.belrabex.daeau.station.links.stationlink.StationLink

@ImplementedBy(classOf[AnormSectorDao])
trait SectorDao {
  def getAllOfDistributonUnit() : Seq[SectorOutput]
  def getAll() : Seq[Sector]
  def getSector(id: Long) : Option[Sector]
  def getQualitometers(idSector: Long) : Seq[StationLink]
}
