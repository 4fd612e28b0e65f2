/*
 * Stores hydrological events of a station in the evenements_hydro table through Anorm over an
 * injected Play database. Each station numbers its own events: a new event takes the station's
 * highest numero plus one, so numbering starts at 1 per station. One method adds a single
 * technical event on a plain connection. The other writes a batch of dated events in one
 * transaction, replacing any stored event that has the same date.
 */
package fr.belrabex.daeau.hydrometry.anroms

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.hydrometry.domain.HydrologicalEvent
import fr.belrabex.daeau.hydrometry.itf.HydrometryEventDao
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormHydrometryEventDao @Inject() (implicit database: Database) extends HydrometryEventDao {
    /**
     * Returns the row count of the insert. The current time serves as the event's date, its hour
     * and its update time.
     */
    override def addTechnicalEvent(stationId: Double, comment: String): Int = {
        database.withConnection {
            implicit c =>
                // With no stored events, coalesce yields 0, so the first number is 1; with a
                // stored maximum of 7, the new event gets 8.
                val number : Double = SQL"select coalesce(max(numero),0) from evenements_hydro where codestation=$stationId".as(scalar[Double].single) + 1
                val date = DateTime.now.toDate

                SQL"""insert into evenements_hydro (
          codestation,
          numero,
          dateevenement,
          commentaires,
          graphique,
          exportbanque,
          type,
          heureevenement,
          datemaj
        ) values (
          $stationId,
          $number,
          $date,
          $comment,
          '0',
          '0',
          'T',
          $date,
          $date
        )""".executeUpdate()
        }
    }

    /**
     * Events without a date are skipped. The result sums only the insert counts, not deletions, so
     * an empty or all-undated batch returns 0. Any failure rolls back every event of the call.
     */
    override def updateEvents(stationId: Double, user: String, events: Seq[HydrologicalEvent]): Int = {
        database.withTransaction {
            implicit c =>
                events.filter(_.date.isDefined).map(e => {
                    val d = e.date.get.toDate
                    // singleOpt throws if several stored events of the station share this date, rolling back the
                    // whole batch.
                    val numOpt = SQL"select numero from evenements_hydro where codestation = $stationId and dateevenement = $d".as(scalar[Double].singleOpt)
                    // an event already stored at this date is replaced, keeping its number
                    val num = numOpt match {
                        case Some(n) =>
                            // Removing the old row first leaves the station with a single row for
                            // the reused number.
                            SQL"DELETE from evenements_hydro WHERE codestation = $stationId and numero = $n".executeUpdate()
                            n
                        // This runs inside the transaction, so later events of the batch see
                        // earlier inserts: with a stored maximum of 4, two new dates get 5, then
                        // 6.
                        case None => SQL"SELECT coalesce(max(numero), 0) + 1 from evenements_hydro where codestation = $stationId".as(scalar[Double].single)
                    }
                SQL"""insert into evenements_hydro ("codestation", "numero", "dateevenement", "volt", "commentaires",
                "chgtpiles", "graphique", "exportbanque", "type", "probleme", "solution", "heureevenement", "razstation",
                "valeurcalee", "temperaturesonde", "temperaturecentrale", "codecontact", "ns", "nc", "codecampagne", "loginmaj", "datemaj",
                "datedebut", "datefin", "jobexecutionid")
                 values (${e.code}, $num, $d,
              ${e.volt}, ${e.comment}, ${e.chgtpiles},
              ${e.graph}, ${e.bankExport}, ${e.eventType},
              ${e.problem}, ${e.solution}, ${e.date.get.toDate},
              ${e.razstation}, ${e.valeurcalee}, ${e.sondeTemperature},
              ${e.centralTemperature}, ${e.contactCode}, ${e.ns},
              ${e.nc}, ${e.campaignCode}, $user, ${new DateTime().toDate}, ${e.startDate.map(_.toDate)}, ${e.endDate.map(_.toDate)}, ${e.jobExecutionId})""".executeUpdate()
                }).sum
        }
    }
}
