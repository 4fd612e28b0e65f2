/*
 * Declares how a technical comment and an edited list of events are saved for a hydrological
 * station, with Guice binding it by default to AnormHydrometryEventDao.
 */
package fr.belrabex.daeau.hydrometry.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.hydrometry.anroms.AnormHydrometryEventDao
import fr.belrabex.daeau.hydrometry.domain.HydrologicalEvent

@ImplementedBy(classOf[AnormHydrometryEventDao])
trait HydrometryEventDao {

  def addTechnicalEvent(stationId: Double, comment: String): Int

  def updateEvents(stationId: Double, user: String, events: Seq[HydrologicalEvent]): Int

}
