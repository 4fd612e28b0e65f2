/*
 * Exercises the link DAOs of piezometers 151520 and 151521 (accessibilities, functions and
 * locations), plus the chart options stored under code BSS1520. cleaning deletes those rows after
 * each test, even when the test fails. rows reads the first column of a query as strings, so a row
 * can be checked as one concatenated text. The function calls run inside a transaction because
 * those DAO methods take their connection implicitly.
 */
package fr.belrabex.daeau.piezometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.piezometry.chartOptions.{PiezometerChartOptions, PiezometerChartOptionsDao}
import fr.belrabex.daeau.piezometry.itf.links.{AccessibilitesPiezoLinkDao, LinkPiezoFunctionDao, LocationPiezoLinkDao}
import fr.belrabex.daeau.station.links.locations.StationLocation
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PiezometerLinksTest {
  private val db = Start.instanceOf[Database]

  private def rows(query: String): Seq[String] = db.withConnection { implicit c => SQL(query).as(SqlParser.str(1).*) }

  private def cleaning(test: => Unit): Unit = try test finally db.withConnection { implicit c =>
    Seq("lien_piezo_accessibilites", "lien_piezo_fonctions", "piezometre_localisations")
      .foreach(t => SQL(s"DELETE FROM $t WHERE codepiezometre IN (151520, 151521)").executeUpdate())
    SQL"DELETE FROM piezometres_echelles WHERE codebss = 'BSS1520'".executeUpdate()
  }

  @Test def accessibilitiesKeepThoseOfAContact(): Unit = cleaning {
    val dao = Start.instanceOf[AccessibilitesPiezoLinkDao]
    assertEquals(1, dao.setLocalisation("by the path", 151520))
    // Gives condition 2 and order 5, which the query below reads back as "gate:2:5".
    assertEquals(1, dao.setLocalisationSandre("gate", 2, 151520, Some(new DateTime(2020, 1, 1, 0, 0)), None, 5, 77))
    // a localisation without a contact replaces the former one; the contact's stays
    assertEquals(1, dao.setLocalisation("by the road", 2, 151520))
    // Renders each row as description:condition:order, with a missing condition shown as 0, sorted
    // by description.
    val query = "SELECT description || ':' || coalesce(codecondition, 0) || ':' || ordre FROM lien_piezo_accessibilites WHERE codepiezometre = 151520 ORDER BY description"
    assertEquals(Seq("by the road:2:2", "gate:2:5"), rows(query))
    // the same order and condition update that link
    assertEquals(0, dao.setLocalisationSandre("gate B", 2, 151520, None, None, 5, 78))
    assertEquals(Seq("by the road:2:2", "gate B:2:5"), rows(query))
    // Another piezometer's localisation is written independently of 151520's links.
    assertEquals(1, dao.setLocalisation("elsewhere", 151521))
  }

  @Test def functionsAndLocationsAreReplaced(): Unit = cleaning {
    val functions = Start.instanceOf[LinkPiezoFunctionDao]
    // update finds nothing before any insert, and two inserts bring the count to 2. setFunction
    // leaves a single function, which update then changes to 6.
    db.withTransaction { implicit c =>
      assertEquals(0, functions.update(151520, 3))
      assertEquals(1, functions.insert(151520, 3))
      assertEquals(1, functions.insert(151520, 4))
      assertEquals(2, functions.getCount(151520))
      assertEquals(1, functions.setFunction(151520, 5))
      assertEquals(1, functions.update(151520, 6))
    }
    assertEquals(Seq("6"), rows("SELECT codefonction::int::text FROM lien_piezo_fonctions WHERE codepiezometre = 151520"))
    val locations = Start.instanceOf[LocationPiezoLinkDao]
    val location = StationLocation(151520, Some(2154), Some(1.5), Some(2.5), None, None)
    // setLocations replaces the piezometer's locations with the given list and returns its size:
    // two, then one. Only x = 9 remains afterwards.
    assertEquals(2, locations.setLocations(Seq(location, location.copy(x = Some(3.5))), 151520))
    assertEquals(1, locations.setLocations(Seq(location.copy(x = Some(9))), 151520))
    assertEquals(Seq("9"), rows("SELECT x::text FROM piezometre_localisations WHERE codepiezometre = 151520"))
  }

  @Test def chartOptionsAreOnePerDataType(): Unit = cleaning {
    val dao = Start.instanceOf[PiezometerChartOptionsDao]
    val option = PiezometerChartOptions(None, Some(1990), Some(2020), Some(5), Some("year"), None, None, Some(true))
    // update writes one row per data type, and a missing data type is stored as "-1". The second
    // call therefore rewrites only the "-1" row, and the "3" row keeps maxYear 2020.
    assertEquals(2, dao.update("BSS1520", Seq(option, option.copy(dataType = Some("3")))))
    assertEquals(1, dao.update("BSS1520", Seq(option.copy(maxYear = Some(2030)))))
    assertEquals(Seq((Some("-1"), Some(2030.0)), (Some("3"), Some(2020.0))),
      dao.getOptions("BSS1520").sortBy(_.dataType).map(o => (o.dataType, o.maxYear)))
    // A code without options gives an empty list.
    assertEquals(Seq(), dao.getOptions("BSS1599"))
  }
}
