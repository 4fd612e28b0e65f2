/*
 * Declares the data-access contract for pluviometry events. It covers listing them all, by ids, by
 * station or by campaign, fetching one, inserting, updating and deleting. It also adds a technical
 * event carrying a comment. Guice binds it to AnormPluviometryEventDao by default.
 */
package fr.belrabex.daeau.pluviometry.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.pluviometry.anorms.AnormPluviometryEventDao
import fr.belrabex.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.belrabex.daeau.pluviometry.model.PluviometryEvent

@ImplementedBy(classOf[AnormPluviometryEventDao])
trait PluviometryEventDao {
    def getAll() : Seq[PluviometryEvent]

    def getAllWithIds(ids: Seq[Int]) : Seq[PluviometryEvent]

    def getAllByStation(id: Int) : Seq[PluviometryEvent]

    def getCampaignEvent(campaignId: Double, user: String) : Seq[PluviometryEvent]

    /**
     * An event is looked up by two Ints, id and number, while delete takes an eventId together
     * with a stationId.
     */
    def get(id: Int, number: Int) : Option[PluviometryEvent]

    def insert(event: PluviometryEventInput, user: String) : Int

    def update(event: PluviometryEventInput, eventId: Int, user: String) : Int

    def delete(eventId: Int, stationId: Int) : Int

    def addTechnicalEvent(stationId: Int, comment: String) : Int
}
