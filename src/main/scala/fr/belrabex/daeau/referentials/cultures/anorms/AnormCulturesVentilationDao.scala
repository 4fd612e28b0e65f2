/*
 * Reads and writes rows of the agri_cultures_ventilations table, turning each row into a
 * CultureVentilation through its parser. Most operations come in two forms: one borrows a
 * connection from the injected Database, and one ending in WC runs on a connection the caller
 * passes in, so several calls can share one connection. Writes go through insertWC, which first
 * looks the row up by culture, year, management code and scenario, then inserts, updates or skips
 * it. Both insert and update stamp datemaj with the current time, whatever the model holds.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.CulturesVentilationDao
import fr.belrabex.daeau.referentials.cultures.model.CultureVentilation
import org.joda.time.DateTime
import play.api.db.Database

class AnormCulturesVentilationDao @Inject()(implicit database: Database) extends CulturesVentilationDao {
  override def getByCulture(cultureId: Long): Seq[CultureVentilation] = database.withConnection { implicit c =>
    getByCultureWC(cultureId)
  }

  override def getByCultureWC(cultureId: Long)(implicit c: Connection): Seq[CultureVentilation] = {
    // Returns every ventilation of the culture across all years, management codes and scenarios,
    // or an empty Seq when there are none.
    SQL"select * from agri_cultures_ventilations where cid=$cultureId".as(CultureVentilation.parser.*)
  }

  override def getAll(): Seq[CultureVentilation] = database.withConnection { implicit c =>
    SQL"select * from agri_cultures_ventilations".as(CultureVentilation.parser.*)
  }
  
  override def get(cultureId: Long, year: Int): Option[CultureVentilation] = database.withConnection { implicit c =>
    getWC(cultureId, year)
  }

  /**
   * singleOpt gives None when no row matches, but fails when the culture has more than one row for
   * that year, for example two scenarios in the same year.
   */
  override def getWC(cultureId: Long, year: Int)(implicit c: Connection): Option[CultureVentilation] = {
    SQL"select * from agri_cultures_ventilations where cid=$cultureId and annee=$year".as(
      CultureVentilation.parser.singleOpt)
  }

  /**
   * Looks the row up by its four key columns, so insertWC can tell a new ventilation from an
   * existing one.
   */
  private def getCultureVentWC (cultureVentilation: CultureVentilation)(implicit c: Connection) = {
    SQL"""select * from agri_cultures_ventilations where cid=${cultureVentilation.cultureId}
			                                            and annee=${cultureVentilation.year}
			                                            and codeuge=${cultureVentilation.managementCode}
			                                            and codescenario=${cultureVentilation.scenarioId}""".as(
      CultureVentilation.parser.singleOpt)
  }

  override def insert(cultureVentilation: CultureVentilation): Int = database.withConnection { implicit c =>
    insertWC(cultureVentilation)
  }

  /**
   * Each ventilation goes through insertWC on the same connection, and the counts are added up.
   * For example, a new, a changed and an identical ventilation give 1, plus the rows updated, plus
   * 0.
   */
  override def insertMultiple(culturesVentilations: Seq[CultureVentilation]) = database.withConnection { implicit c =>
    culturesVentilations.map( cV => insertWC(cV)).sum

  }

  // Updates when a different ventilation with the same keys already exists, does nothing when an
  // identical one exists, otherwise inserts
  override def insertWC(cultureVentilation: CultureVentilation)(implicit c: Connection): Int = {
    val cultureVent = getCultureVentWC(cultureVentilation)
    // The comparison uses the model's equality, so any field that differs, not just a key, sends
    // the row to updateWC.
    if(cultureVent.isDefined && cultureVent.get != cultureVentilation) {
      updateWC(cultureVentilation)
    }
    else if(cultureVent.isDefined) {
      // An identical row is already stored, so nothing is written and 0 rows are reported.
      0
    }
    else{
      // Inserts all model fields except datemaj, which takes the time of the write; executeUpdate
      // returns the number of rows inserted.
      SQL"""INSERT INTO agri_cultures_ventilations(cid,
                codeuge,
                annee,
                codestatut,
                besoin,
                mois01,
                mois02,
                mois03,
                mois04,
                mois05,
                mois06,
                mois07,
                mois08,
                mois09,
                mois10,
                mois11,
                mois12,
                datemaj,
                loginmaj,
                criteresol,
                modeirrigationprincipal,
                besoinirrigation,
                codescenario)
            VALUES (${cultureVentilation.cultureId},
                ${cultureVentilation.managementCode},
                ${cultureVentilation.year},
                ${cultureVentilation.status},
                ${cultureVentilation.requirement},
                ${cultureVentilation.month01},
                ${cultureVentilation.month02},
                ${cultureVentilation.month03},
                ${cultureVentilation.month04},
                ${cultureVentilation.month05},
                ${cultureVentilation.month06},
                ${cultureVentilation.month07},
                ${cultureVentilation.month08},
                ${cultureVentilation.month09},
                ${cultureVentilation.month10},
                ${cultureVentilation.month11},
                ${cultureVentilation.month12},
                ${new DateTime().toDate},
                ${cultureVentilation.usermaj},
                ${cultureVentilation.groundCriterias},
                ${cultureVentilation.mainIrrigationMode},
                ${cultureVentilation.irrigationNeed},
                ${cultureVentilation.scenarioId})""".executeUpdate()
    }
  }

  override def update(cultureVentilation: CultureVentilation): Int = database.withConnection { implicit c =>
    updateWC(cultureVentilation)
  }

  /**
   * cid and annee are only in the WHERE clause, and codeuge and codescenario are set to the values
   * they are matched on. So this can change a row's data but never move it to other keys. Returns
   * the number of rows changed, 0 when no row matches.
   */
  override def updateWC(cultureVentilation: CultureVentilation)(implicit c: Connection): Int = {
    // The WHERE matches cid, annee, codeuge and codescenario (null matching null), so only the row
    // with those keys is updated.
    SQL"""
             update agri_cultures_ventilations set
             codeuge = ${cultureVentilation.managementCode},
             codestatut = ${cultureVentilation.status},
             besoin = ${cultureVentilation.requirement},
             mois01 = ${cultureVentilation.month01},
             mois02 = ${cultureVentilation.month02},
             mois03 = ${cultureVentilation.month03},
             mois04 = ${cultureVentilation.month04},
             mois05 = ${cultureVentilation.month05},
             mois06 = ${cultureVentilation.month06},
             mois07 = ${cultureVentilation.month07},
             mois08 = ${cultureVentilation.month08},
             mois09 = ${cultureVentilation.month09},
             mois10 = ${cultureVentilation.month10},
             mois11 = ${cultureVentilation.month11},
             mois12 = ${cultureVentilation.month12},
             datemaj = ${new DateTime().toDate},
             loginmaj = ${cultureVentilation.usermaj},
             criteresol = ${cultureVentilation.groundCriterias},
             modeirrigationprincipal = ${cultureVentilation.mainIrrigationMode},
             besoinirrigation = ${cultureVentilation.irrigationNeed},
             codescenario = ${cultureVentilation.scenarioId}
             where cid = ${cultureVentilation.cultureId} and annee = ${cultureVentilation.year}
             and codeuge is not distinct from ${cultureVentilation.managementCode}
             and codescenario is not distinct from ${cultureVentilation.scenarioId}""".executeUpdate()
  }
}
