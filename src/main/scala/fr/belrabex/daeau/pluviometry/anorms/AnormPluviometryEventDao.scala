/*
 * Reads and writes rain-gauge station events in the evenements_pluvio table, using Anorm string
 * interpolation over an injected Play Database. Each event is keyed by the pair codepluviometre
 * (station) and numero (event number), and get, update and delete match on that pair. Reads open
 * one connection per call and build rows with PluviometryEvent.parser. The two methods that create
 * a number run in a transaction that locks the table, read max(numero) for the station, add one
 * and insert, so the lock is held until commit.
 */
package fr.belrabex.daeau.pluviometry.anorms

import java.util.Date
import javax.inject.Inject

import anorm._
import anorm.SqlParser.scalar
import fr.belrabex.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.belrabex.daeau.pluviometry.itf.PluviometryEventDao
import fr.belrabex.daeau.pluviometry.model.PluviometryEvent
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The Database is an implicit constructor parameter, so every method gets its connection from it
 * through withConnection or withTransaction.
 */
class AnormPluviometryEventDao @Inject() (implicit database: Database) extends PluviometryEventDao {

  override def getAllByStation(id: Int): Seq[PluviometryEvent] = {
    database.withConnection { implicit connection =>
      SQL"select * from evenements_pluvio where codepluviometre=$id".as(PluviometryEvent.parser.*)
    }
  }

  /**
   * Returns every event whose station code is in ids, with Anorm turning the Seq into a
   * comma-separated parameter list.
   */
  override def getAllWithIds(ids: Seq[Int]): Seq[PluviometryEvent] = {
    database.withConnection { implicit connection =>
      // An empty list gives an empty Seq without running a query, because an IN clause with no
      // items is not valid SQL.
      if(ids.isEmpty){
        Seq()
      }
      else{
        SQL"select * from evenements_pluvio where codepluviometre in ($ids)".as(PluviometryEvent.parser.*)
      }
    }
  }

  override def get(id: Int, number: Int): Option[PluviometryEvent] = {
    database.withConnection { implicit connection =>
      // singleOpt returns None when no row matches and fails when more than one row matches the
      // station and number pair.
      SQL"select * from evenements_pluvio where codepluviometre=$id and numero=$number".as(PluviometryEvent.parser.singleOpt)
    }
  }

  override def getAll(): Seq[PluviometryEvent] = {
    database.withConnection { implicit connection =>
      // The inner join leaves out events whose station code has no row in pluviometres, so this
      // can return fewer rows than the table holds.
      SQL"""
         select evenements_pluvio.*
         from evenements_pluvio
          join pluviometres on pluviometres.codepluviometre = evenements_pluvio.codepluviometre
       """.as(PluviometryEvent.parser.*)
    }
  }

  override def insert(event: PluviometryEventInput, user : String): Int = {
    database.withTransaction { implicit connection =>
      // Share row exclusive mode conflicts with itself, so concurrent inserts wait here until the
      // holder commits; otherwise two of them could read the same max and write the same number.
      SQL"lock table evenements_pluvio in share row exclusive mode".execute()
      // coalesce turns an empty station into 0, so its first event gets number 1; a station
      // holding numbers 1, 2 and 5 gets 6, since gaps are not reused.
      val number : Int = SQL"select coalesce(max(numero),0) from evenements_pluvio where codepluviometre=${event.code}".as(scalar[Int].single) + 1
      // Optional dates are converted to java.util.Date and bind as SQL null when None; datemaj is
      // stamped with the current time and loginmaj with the caller's login.
      SQL"""insert into evenements_pluvio (codepluviometre, numero, dateevenement, volt, nc, commentaires,
                chgtpiles, graphique, exportbanque, type, probleme, solution, heureevenement, razstation,
                valeurcalee, temperaturesonde, temperaturecentrale, codecontact, datecloture, codecampagne,
                datemaj, loginmaj, datedebut, datefin, params, downloaddata, majalimtransmission, testtransmission, majrecalibration,
                majalimentationcapteur, dateremplacementpiletransmission, voltcapteur, dateremplacementpilecapteur, dessicantremplace, jointstorriquesremplaces, majfirmware)
                 values (
             ${event.code},
             $number,
             ${event.date.map(_.toDate)},
             ${event.volt},
             ${event.nc},
             ${event.comment},
             ${event.chgtpiles},
             ${event.graph},
             ${event.bankExport},
             ${event.eventType},
             ${event.problem},
             ${event.solution},
             ${event.eventHour.map(_.toDate)},
             ${event.razstation},
             ${event.valeurcalee},
             ${event.sondeTemperature},
             ${event.centralTemperature},
             ${event.contactCode},
             ${event.closeDate.map(_.toDate)},
             ${event.campaignCode},
             ${DateTime.now().toDate},
             $user,
             ${event.startDate.map(_.toDate)},
             ${event.endDate.map(_.toDate)},
             ${event.params},
             ${event.downloadData},
             ${event.transmissionPowerSupplyUpdate},
             ${event.transmissionTest},
             ${event.calibrationUpdate},
             ${event.sensorPowerSupplyUpdate},
             ${event.transmissionPowerSupplyReplacementDate.map(_.toDate)},
             ${event.sensorVoltage},
             ${event.sensorPowerSupplyReplacementDate.map(_.toDate)},
             ${event.replaceDesiccant},
             ${event.replaceORings},
             ${event.firmwareUpdate}
          )""".executeUpdate()
      // The caller gets the allocated event number, not the row count from executeUpdate.
      number
    }
  }

  /**
   * Matches on event.code plus eventId as numero and never changes either key column; datedebut is
   * not in the SET list, so it keeps its stored value. Returns the number of rows changed, 0 when
   * no event matches.
   */
  override def update(event: PluviometryEventInput, eventId : Int, user : String): Int = {
    database.withConnection { implicit connection =>
      SQL"""update evenements_pluvio set
                  dateevenement=${event.date.map(_.toDate)},
                  volt=${event.volt},
                  commentaires=${event.comment},
                  chgtpiles=${event.chgtpiles},
                  graphique=${event.graph},
                  exportbanque=${event.bankExport},
                  type=${event.eventType},
                  probleme=${event.problem},
                  solution=${event.solution},
                  heureevenement=${event.eventHour.map(_.toDate)},
                  razstation=${event.razstation},
                  valeurcalee=${event.valeurcalee},
                  temperaturesonde=${event.sondeTemperature},
                  temperaturecentrale= ${event.centralTemperature},
                  codecontact=${event.contactCode},
                  nc=${event.nc},
                  datecloture=${event.closeDate.map(_.toDate)},
                  codecampagne=${event.campaignCode},
                  loginmaj=$user,
                  datemaj=${DateTime.now().toDate},
                  datefin=${event.endDate.map(_.toDate)},
                  params=${event.params},
                  downloaddata=${event.downloadData},
                  majalimtransmission=${event.transmissionPowerSupplyUpdate},
                  testtransmission=${event.transmissionTest},
                  majrecalibration=${event.calibrationUpdate},
                  majalimentationcapteur=${event.sensorPowerSupplyUpdate},
                  dateremplacementpiletransmission=${event.transmissionPowerSupplyReplacementDate.map(_.toDate)},
                  voltcapteur=${event.sensorVoltage},
                  dateremplacementpilecapteur=${event.sensorPowerSupplyReplacementDate.map(_.toDate)},
                  dessicantremplace=${event.replaceDesiccant},
                  jointstorriquesremplaces=${event.replaceORings},
                  majfirmware=${event.firmwareUpdate}
                where codepluviometre=${event.code} and numero=$eventId"""
        .executeUpdate()
    }
  }

  /**
   * Parameters come as event number then station, the reverse of get; the result is the count of
   * deleted rows.
   */
  override def delete(eventId : Int, stationId : Int): Int = {
    database.withConnection { implicit connection =>
      SQL"delete from evenements_pluvio where codepluviometre = $stationId and numero=$eventId"
        .executeUpdate()
    }
  }

  /**
   * Numbers the event with the same lock and max-plus-one steps as insert, but returns the
   * executeUpdate row count instead of the new number.
   */
  override def addTechnicalEvent(stationId: Int, comment : String): Int = {
    database.withTransaction { implicit connection =>
      SQL"lock table evenements_pluvio in share row exclusive mode".execute()
      val number : Int = SQL"select coalesce(max(numero),0) from evenements_pluvio where codepluviometre=$stationId".as(scalar[Int].single) + 1
      // One timestamp feeds dateevenement, heureevenement and datemaj, so the three columns hold
      // the same instant.
      val date : Date = DateTime.now.toDate
      SQL"""insert into evenements_pluvio (
          codepluviometre,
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
        )"""
        .executeUpdate()
    }
  }

  /**
   * Gives the events of one campaign whose station is a site of that campaign. The join with
   * utilisateurs on login means a user with no row there gets nothing. A user with a row sees the
   * events if they are admin, last updated the campaign, or share its codeintervenant, which is
   * cast to varchar for the comparison.
   */
  override def getCampaignEvent(campaignId: Double, user : String): Seq[PluviometryEvent] = {
    database.withConnection { implicit connection =>
      SQL"""select evenements_pluvio.*
          from evenements_pluvio,
               campagnes_sites,
               campagnes,
               utilisateurs
          where campagnes_sites.codecampagne = campagnes.codecampagne
            and campagnes_sites.codecampagne = evenements_pluvio.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and codesite = codepluviometre
            and login=$user
            and (isadmin='1' or campagnes.loginmaj=$user or campagnes.codeintervenant=utilisateurs.codeintervenant::varchar)"""
          .as(PluviometryEvent.parser.*)
    }
  }

}
