/*
 * Reads and writes station event rows in the evenements_qualito table through Anorm on the
 * injected Play database, with each row keyed by the pair codequalitometre and numero. The list
 * queries join qualitometres so that each output row also carries that station's codebss. insert
 * locks the table inside a transaction and gives the new row the next free numero for its station.
 * setQualitometerEventsWC replaces every event of a station on the caller's connection, and
 * setQualitometerEvents runs it inside its own transaction.
 */
package fr.belrabex.daeau.quality.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.quality.domain.input.QualitometerEventInput
import fr.belrabex.daeau.quality.domain.output.QualitometerEventOutput
import fr.belrabex.daeau.quality.itf.QualitometerEventDao
import fr.belrabex.daeau.quality.model.QualitometerEvent
import javax.inject.Inject
import play.api.db.Database

class AnormQualitometerEventDao @Inject()(database: Database) extends QualitometerEventDao {
  /**
   * Returns every row whose codequalitometre equals the given id, parsed by
   * QualitometerEvent.parser, or an empty Seq when the station has none.
   */
  def find(idQualito: Double): Seq[QualitometerEvent] = database.withConnection {
    implicit c =>
      SQL"select * from evenements_qualito where codequalitometre = $idQualito".as(QualitometerEvent.parser.*)
  }

  /** @inheritdoc */
  def getAll(): Seq[QualitometerEventOutput] = database.withConnection {
    implicit c =>
      // This is an inner join, so an event whose codequalitometre has no matching qualitometres
      // row is left out of the result.
      SQL"SELECT evenements_qualito.*, qualitometres.codebss FROM evenements_qualito, qualitometres WHERE evenements_qualito.codequalitometre = qualitometres.codequalitometre".as(QualitometerEventOutput.parser.*)
  }

  def getAllWithIds(ids: Seq[Int]): Seq[QualitometerEventOutput] = database.withConnection {
    implicit c =>
      // The ids are matched against codequalitometre, not numero. An empty list returns an empty
      // Seq without running a query, so no IN clause with an empty list is ever sent.
      if(ids.nonEmpty)
        SQL"""SELECT evt.*, quali.codebss
                        FROM evenements_qualito evt, qualitometres quali
                    WHERE evt.codequalitometre = quali.codequalitometre and evt.codequalitometre in ($ids)""".as(QualitometerEventOutput.parser.*)
      else
        Seq()
  }

  override def insert(qualitometerEventInput: QualitometerEventInput): Double = {
    // Kept as an Option, so an absent hour is written as SQL null.
    val eventHour = qualitometerEventInput.eventHour.map(_.toDate)
    database.withTransaction {
      implicit c =>
        val code = qualitometerEventInput.code
        // This lock mode conflicts with itself, and it is held until the transaction ends. Two
        // concurrent inserts therefore cannot both read the same max(numero), which is why this
        // must run inside withTransaction.
        SQL"LOCK TABLE evenements_qualito IN SHARE ROW EXCLUSIVE MODE".execute()
        // Numbering is per station. With existing numeros 1, 2 and 5 the new row gets 6, and a
        // station with no events gets coalesce 0 plus 1, which is 1.
        val number = SQL"select coalesce(max(numero),0) from evenements_qualito where codequalitometre=$code".as(scalar[Double].single) + 1

        // Returns the generated numero column of the inserted row, which is the number computed
        // above.
        SQL"""insert into evenements_qualito ("codequalitometre", "numero", "dateevenement", "volt", "commentaires",
                "chgtpiles", "graphique", "exportbanque", "type", "probleme", "solution", "heureevenement", "razstation",
                "valeurcalee", "temperaturesonde","temperaturecentrale", "codecontact","ns","nc", "codecampagne")
                 values ($code,$number,${qualitometerEventInput.date.toDate},
              ${qualitometerEventInput.volt},${qualitometerEventInput.comment},${qualitometerEventInput.chgtpiles},
              ${qualitometerEventInput.graph},${qualitometerEventInput.bankExport},${qualitometerEventInput.eventType},
              ${qualitometerEventInput.problem},${qualitometerEventInput.solution},$eventHour,
              ${qualitometerEventInput.razstation},${qualitometerEventInput.valeurcalee},${qualitometerEventInput.sondeTemperature},
              ${qualitometerEventInput.centralTemperature},${qualitometerEventInput.contactCode},${qualitometerEventInput.ns},
              ${qualitometerEventInput.nc}, ${qualitometerEventInput.campaignCode})""".executeInsert(double("numero").single)
    }
  }

  /**
   * Overwrites every listed column of the row matched by code and number, and None values become
   * null. The key columns are never changed, and a missing row simply leaves the table unchanged
   * with no error.
   */
  override def update(qualitometerEvent: QualitometerEvent): Unit = {
    val eventDate = qualitometerEvent.date.map(_.toDate)
    val eventHour = qualitometerEvent.eventHour.map(_.toDate)
    val closeDate = qualitometerEvent.closeDate.map(_.toDate)

    database.withConnection { implicit c =>
      SQL"""update evenements_qualito set dateevenement=$eventDate, volt=${qualitometerEvent.volt},
                commentaires=${qualitometerEvent.comment}, chgtpiles=${qualitometerEvent.chgtpiles}, graphique=${qualitometerEvent.graph},
                exportbanque=${qualitometerEvent.bankExport}, type=${qualitometerEvent.eventType}, probleme=${qualitometerEvent.problem},
                solution=${qualitometerEvent.solution}, heureevenement=$eventHour, razstation=${qualitometerEvent.razstation},
                valeurcalee=${qualitometerEvent.valeurcalee}, temperaturesonde=${qualitometerEvent.sondeTemperature},
                temperaturecentrale= ${qualitometerEvent.centralTemperature}, codecontact=${qualitometerEvent.contactCode},
                ns=${qualitometerEvent.ns},nc=${qualitometerEvent.nc}, datecloture=$closeDate, codecampagne=${qualitometerEvent.campaignCode}
                where codequalitometre=${qualitometerEvent.code} and numero=${qualitometerEvent.number}""".execute()
    }
  }

  override def find(idStation: Double, eventId: Double): Option[QualitometerEvent] = database.withConnection {
    implicit c =>
      // singleOpt yields None when no row matches and fails if more than one does.
      SQL"select * from evenements_qualito where codequalitometre = $idStation and numero=$eventId".as(QualitometerEvent.parser.singleOpt)
  }

  override def delete(idStation: Double, eventId: Double): Int = database.withConnection {
    implicit c =>
      // Returns the number of rows deleted, which is 0 when the event does not exist.
      SQL"delete from evenements_qualito where codequalitometre = $idStation and numero=$eventId".executeUpdate()
  }

  /** @inheritdoc */
  override def setQualitometerEvents(qualitoId:Double,events:Seq[QualitometerEvent]):Int = database.withTransaction {
    // Runs the delete and the reinserts as one transaction, so they commit or roll back together.
    implicit c =>
      setQualitometerEventsWC(qualitoId,events)
  }

  /** @inheritdoc */
  override def setQualitometerEventsWC(qualitoId:Double,events:Seq[QualitometerEvent])(implicit c:Connection):Int = {
    // Removes all of the station's current events before inserting. Columns absent from the insert
    // below, such as datecloture, are not carried over.
    SQL"""DELETE FROM evenements_qualito WHERE codequalitometre=$qualitoId""".executeUpdate()

    // Each event is renumbered from 1 in Seq order, and e.number is ignored, so three events
    // become 1, 2 and 3.
    var number = 0
    // The result is the sum of the insert counts, meaning the number of events written; the
    // deleted rows are not counted.
    events.map{ e => {
      number+=1
      SQL"""insert into evenements_qualito (
          codequalitometre,numero,dateevenement,volt,commentaires,
          chgtpiles, graphique, exportbanque, type, probleme, solution, heureevenement, razstation,
          valeurcalee, temperaturesonde,temperaturecentrale, codecontact,ns,nc, codecampagne
        ) values (
          $qualitoId,
          $number,
          ${e.date.map(_.toDate)},
          ${e.volt},
          ${e.comment},
          ${e.chgtpiles},
          ${e.graph},
          ${e.bankExport},
          ${e.eventType},
          ${e.problem},
          ${e.solution},
          ${e.eventHour.map(_.toDate)},
          ${e.razstation},
          ${e.valeurcalee},
          ${e.sondeTemperature},
          ${e.centralTemperature},
          ${e.contactCode},
          ${e.ns},
          ${e.nc},
          ${e.campaignCode}
        )""".executeUpdate()
    }}.sum
  }

}
