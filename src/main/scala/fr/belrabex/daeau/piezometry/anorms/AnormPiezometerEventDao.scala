/*
 * Stores and reads piezometer events in the evenements table with Anorm SQL over a Play Database.
 * Each insert gives the new row a numero one higher than the highest numero already stored for
 * that piezometer. Methods ending in WC run on a connection supplied by the caller, so they can
 * share it with other statements. Their plain counterparts open a pooled connection and pass it to
 * them. Other methods list events of one type or delete technical events in a date window.
 */
package fr.belrabex.daeau.piezometry.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.piezometry.domain.PiezometerEvent
import fr.belrabex.daeau.piezometry.itf.PiezometerEventDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormPiezometerEventDao @Inject()(database: Database) extends PiezometerEventDao {

  /**
   * Binds typ as a parameter and parses every matching row with PiezometerEvent.parser, giving an
   * empty Seq when none match.
   */
  def findEventsByType(typ: String): Seq[PiezometerEvent] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM evenements WHERE type =$typ""".as(PiezometerEvent.parser.*)

  }

  override def insertEventLigthWC(code: Int, typ: String, dte: DateTime, event: String, jobExecutionId: Option[Long])
                                (implicit c: Connection): Double = {
    // coalesce turns an empty result into 0, so the first event of a piezometer gets 1. If the
    // highest numero is 4, the new event gets 5.
    val number = SQL"""select coalesce(max(numero),0) from evenements where codepiezometre=$code""".as(SqlParser.scalar[Double].single) + 1
    // Counts rows with the same piezometer, date, type and comment. The insert only runs when that
    // count is zero.
    val exist = SQL"""select count(*) from evenements where codepiezometre=$code and dateevenement= ${dte.toDate} and  type = $typ and commentaires= $event""".as(SqlParser.scalar[Int].single)
    if(exist == 0) {
      // Stamps datemaj with the current time and exportbanque with the literal '1'.
      SQL"""insert into evenements (codepiezometre, numero, dateevenement,  commentaires, type,datemaj, exportbanque, jobexecutionid)
                       values (
                   $code,
                   $number,
                   ${dte.toDate},
                   $event,
                   $typ,
                   ${new DateTime().toDate}    ,
                   '1',
                   $jobExecutionId
                )""".executeUpdate()
      // Returns the newly assigned number. The else branch returns 0.0 when a matching event
      // already existed and nothing was written.
      number
    }
    else 0.0
  }

  /**
   * Opens a pooled connection and passes it explicitly to insertEventLigthWC.
   */
  override def insertEventLigth(code: Int, typ: String, dte: DateTime, event: String, jobExecutionId: Option[Long]): Double = database.withConnection {c =>
    insertEventLigthWC(code, typ, dte, event, jobExecutionId)(c)
  }

  override def insert(event: PiezometerEvent, user: String): Int = database.withConnection { c =>
    insertWC(event, user)(c)
  }

  override def insertWC(event: PiezometerEvent, user: String)(implicit c: Connection): Int = {
    // Uses the same numbering rule as insertEventLigthWC but reads it as Int. Unlike that method,
    // there is no duplicate check.
    val number = SQL"select coalesce(max(numero),0) from evenements where codepiezometre=${event.code}".as(SqlParser.scalar[Int].single)+1
    // Optional Joda dates are mapped to java.util.Date before binding. datemaj gets the current
    // time and loginmaj gets the given user.
    SQL"""insert into evenements (codepiezometre, numero, dateevenement, volt,ns, nc, commentaires,
                chgtpiles, graphique, exportbanque, type, probleme, solution, heureevenement, razstation,
                valeurcalee, temperaturesonde, temperaturecentrale, codecontact, datecloture, codecampagne,
                datemaj, loginmaj, datedebut, datefin, params, downloaddata, majalimtransmission, testtransmission, majrecalibration,
                majalimentationcapteur, dateremplacementpiletransmission, voltcapteur, dateremplacementpilecapteur, dessicantremplace,
                jointstorriquesremplaces, majfirmware , commentairetransmission, jobexecutionid)
                 values (
             ${event.code},
             $number,
             ${event.date.map(_.toDate)},
             ${event.volt},
              ${event.ns},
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
             ${event.firmwareUpdate},
             ${event.commentairetransmission},
             ${event.jobexecutionid}
          )""".executeUpdate()
    // Returns the numero given to the inserted row.
    number
  }

  /**
   * Returns the count of deleted rows reported by executeUpdate.
   */
  override def resetTechnicalEvents(piezoId: Int, start: DateTime, end: DateTime) =
    database.withConnection { implicit c =>
      val likeValue = "%tool%"
      // #$ splices likeValue into the SQL text instead of binding it, so the clause reads like
      // '%tool%' and matches any problem containing tool. Only type 'T' rows whose start date or
      // end date falls inside start..end, bounds included, are removed.
      SQL"""DELETE FROM evenements
         WHERE type='T' AND codepiezometre = $piezoId
         AND probleme is not null AND probleme like '#$likeValue'
         AND ((datedebut >= ${start.toDate} AND datedebut <= ${end.toDate}) OR (datefin >= ${start.toDate} AND datefin <= ${end.toDate}))
         """.executeUpdate()
    }

}
