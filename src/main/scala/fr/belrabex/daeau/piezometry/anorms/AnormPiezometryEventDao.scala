/*
 * Reads and writes piezometer event rows in the evenements table with Anorm SQL, borrowing
 * connections from the injected Play Database. The methods ending in WC take an implicit
 * Connection, so callers can run them on a connection or transaction they already hold; the plain
 * variants open a connection and delegate to them. Event numbers (numero) are set here and not by
 * the database: a single added event takes the station's highest number plus one, and a full
 * replace renumbers the events 1 to n.
 */
package fr.belrabex.daeau.piezometry.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import fr.belrabex.daeau.piezometry.itf.PiezometryEventDao
import fr.belrabex.daeau.piezometry.model.PiezometryEvent
import org.joda.time.DateTime
import anorm._
import play.api.db.Database

class AnormPiezometryEventDao @Inject() (implicit database: Database) extends PiezometryEventDao {
  override def get(stationId: Int, number: Int): Option[PiezometryEvent] = database.withConnection { implicit c =>
    SQL"""select *
          from evenements
          where codepiezometre = $stationId and numero = $number
      """.as(PiezometryEvent.parser.singleOpt)
  }

  override def getEvents(stationId: Int): Seq[PiezometryEvent] = database.withConnection { implicit c =>
    SQL"""select *
          from evenements
          where codepiezometre = $stationId
      """.as(PiezometryEvent.parser.*)
  }

  override def getEventsWithIds(stationIds: Seq[Int]): Seq[PiezometryEvent] = database.withConnection { implicit c =>
    // An empty id list returns an empty result without querying, because the interpolated in list
    // would otherwise expand to nothing.
    if(!stationIds.isEmpty) {
      SQL"""select *
                from evenements
                    where codepiezometre in ($stationIds)
                """.as(PiezometryEvent.parser.*)
    } else {
      Seq()
    }
  }

  /**
   * Gives the mnemonique of the campaign's type from codes_sandre, limited to the EVENEMENTS
   * field, or None when nothing matches.
   */
  def getCampaignTypeWithConnection(id: Double)(implicit c: Connection): Option[String] = {
    SQL"""
        select cs.mnemonique
        from codes_sandre cs, campagnes c
        where cs.code=c.typecampagne
          and cs.champ='EVENEMENTS'
          and c.codecampagne=$id
    """.as(scalar[String].singleOpt)
  }

  override def getCampaignEvent(campaignId:Double, user:String): Seq[PiezometryEvent] = database.withConnection {
    implicit c =>
      // The type lookup runs first on the same connection. If it gives None, null is bound and the
      // campaign branch matches nothing, so only P and S events remain. Stations must belong to
      // the campaign, and the login must be an admin or be linked to the campaign.
      SQL"""
            select e.*
            from evenements e
            where ((e.codecampagne = $campaignId and e.type = ${getCampaignTypeWithConnection(campaignId)}) or e.type = 'P' or e.type = 'S')
              and codepiezometre in (
                select codesite
                from campagnes_sites cs
                         left join campagnes c on c.codecampagne = cs.codecampagne,
                     utilisateurs u
                where c.codecampagne = $campaignId
                  and login = $user
                  and (isadmin = '1'
                    or c.loginmaj = $user
                    or c.codeintervenant = u.codeintervenant::varchar
                    or c.codecontact = u.codeintervenant
                    or c.codegestionnaire = u.codeintervenant))
        """.as(PiezometryEvent.parser.*)
  }

  override def addTechnicalEvent(stationId: Double, comment: String, showGraph: Option[Boolean] = None): Int = database.withConnection {
    implicit c => addTechnicalEventWC(stationId, comment, showGraph)
  }

  override def addTechnicalEventWC(stationId: Double, comment: String, showGraph: Option[Boolean] = None)
                                  (implicit c: Connection): Int = {
    // The count restarts per station: with a highest number of 4 the new event gets 5, and with no
    // events coalesce gives 0, so it gets 1.
    val number = SQL"""select coalesce(max(numero),0) from evenements where codepiezometre=$stationId""".as(scalar[Double].single) + 1
    val date = DateTime.now().toDate

    // Only Some(true) stores '1'; None and Some(false) store '0'.
    val graph = if(showGraph.contains(true)) '1'
                else '0'

    SQL"""insert into evenements (
          codepiezometre,
          numero,
          dateevenement,
          commentaires,
          graphique,
          exportbanque,
          type,
          heureevenement,
          datemaj,
          ns,
          nc,
          volt
        ) values (
          $stationId,
          ${number},
          $date,
          $comment,
          $graph,
          '0',
          'T',
          $date,
          $date,
          null,
          null,
          null
        )""".executeUpdate()
  }

  /**
   * The transaction makes the delete and all inserts commit together or roll back together.
   */
  override def setPiezometerEvents(events: Seq[PiezometryEvent], piezoId: Int): Int = database.withTransaction { implicit c =>
    setPiezometerEventsWC(events, piezoId)
  }

  override def setPiezometerEventsWC(events: Seq[PiezometryEvent], piezoId: Int)(implicit c: Connection): Int   = {
    // All existing events of the station are removed, so the given sequence fully replaces them.
    SQL"""DELETE FROM evenements WHERE codepiezometre=$piezoId""".executeUpdate()
    var number = 0
    // The numbers follow the input order, and the sum counts inserted rows only: three events get
    // numbers 1, 2 and 3 and the method returns 3, whatever the delete removed.
    events.map(e => {
      number += 1
      SQL"""insert into evenements (
          codepiezometre,
          numero,
          dateevenement,
          commentaires,
          graphique,
          exportbanque,
          type,
          heureevenement,
          datemaj
        ) values (
          $piezoId,
          $number,
          ${e.date.map(_.toDate)},
          ${e.comment},
          ${e.graph},
          ${e.bankExport},
          ${e.eventType},
          ${e.eventHour.map(_.toDate)},
          ${new DateTime().toDate}
        )""".executeUpdate()
    }).sum
  }
}
