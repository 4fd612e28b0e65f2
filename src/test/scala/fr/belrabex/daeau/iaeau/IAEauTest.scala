/*
 * Exercises three DAOs on the database. The generic measures DAO keys series by three ints. The
 * model DAO keeps IAEau models per station and data type. The calculated DAO keeps measures and
 * indicators per station, model or indicator id, and data type. Each test writes under ids near
 * 18072x and checks both the counts the setters return and what the getters read back. Each test
 * ends by writing empty sequences, which the tests show clear a series. Reads over whole tables
 * are narrowed with idStation / 10 == 18072.
 */
package fr.belrabex.daeau.iaeau

import fr.belrabex.Start
import fr.belrabex.daeau.iaeau.dao.{CalculatedMeasureDao, GenericMeasuresDao, IAEauModelDao}
import fr.belrabex.daeau.iaeau.model.{CalculatedMeasure, GenericIndicator, GenericMeasure, IAEauModel}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class IAEauTest {
  private val generic = Start.instanceOf[GenericMeasuresDao]
  private val models = Start.instanceOf[IAEauModelDao]
  private val calculated = Start.instanceOf[CalculatedMeasureDao]
  /**
   * Midnight base date; every other date in these tests is a whole-day offset from it.
   */
  private val day = new DateTime(2023, 4, 1, 0, 0)

  @Test def genericMeasuresReplaceTheirSeries(): Unit = {
    val m = GenericMeasure(1, 180721, 3, Some(day), Some(1.5), valueStr = Some("a"), value10 = Some(10))
    // setMeasures returns the number of rows written. The second measure differs from the first
    // only by date and value.
    assertEquals(2, generic.setMeasures(1, 180721, 3, Seq(m, m.copy(date = Some(day.plusDays(1)), value = Some(2)))))
    // The third key part is a separate series: writing type 4 here leaves type 3 alone, and the
    // check after type 3 is emptied shows it.
    assertEquals(1, generic.setMeasures(1, 180721, 4, Seq(m)))
    val read = generic.getMeasures(1, 180721, 3)
    assertEquals(Set(Some(1.5), Some(2.0)), read.map(_.value).toSet)
    // read.head is used only for fields both measures share, so read order does not matter.
    // value10 is written as 10 and read back as 10.0.
    assertEquals((Some("a"), Some(10.0), 3), (read.head.valueStr, read.head.value10, read.head.measureType))
    assertTrue(read.forall(_.updateDate.isDefined))
    // An empty sequence returns 0 yet still clears the series, so setMeasures replaces the series
    // rather than adding to it.
    assertEquals(0, generic.setMeasures(1, 180721, 3, Seq()))
    assertEquals(Seq(), generic.getMeasures(1, 180721, 3))
    assertEquals(1, generic.getMeasures(1, 180721, 4).size)
    generic.setMeasures(1, 180721, 4, Seq())
  }

  @Test def modelsOfAStation(): Unit = {
    val model = IAEauModel(180722, 0, "arima", 4, Some("first"), Some(7), Some(true))
    // insert returns the id it assigns, 1 for the first model of this station and type; the
    // idModel 0 in the object is not used.
    assertEquals(1, models.insert(180722, "piezometry", model, "tester"))
    // "piezo" joins the "piezometry" series: the model gets id 2 and is read back under
    // "piezometry".
    assertEquals(2, models.insert(180722, "piezo", model.copy(name = Some("second"), calculAuto = Some(false), statusCode = None), "tester"))
    // Type matching ignores case, and another station starts again at id 1.
    assertEquals(1, models.insert(180723, "PIEZOMETRY", model, "tester"))
    assertEquals(Seq((1, Some("first")), (2, Some("second"))), models.getModels(180722, "piezometry").sortBy(_.idModel).map(m => (m.idModel, m.name)))
    // update finds the model by idModel and returns the rows changed. An unknown id, as in the
    // next line, returns 0.
    assertEquals(1, models.update(180722, "piezometry", model.copy(idModel = 2, name = Some("renamed")), "updater"))
    assertEquals(0, models.update(180722, "piezometry", model.copy(idModel = 9), "updater"))
    val renamed = models.getModels(180722, "piezometry").find(_.idModel == 2).get
    // The stored login is the one passed to update, and calculAuto is now true because the whole
    // copied model was written.
    assertEquals((Some("renamed"), Some("updater"), Some(true)), (renamed.name, renamed.updateLogin, renamed.calculAuto))
    // After that update all three models share calculAuto true and status 7; both lists return
    // them across stations.
    assertEquals(Set((180722, 1), (180722, 2), (180723, 1)), models.getModelsScheduled("piezometry").filter(_.idStation / 10 == 18072).map(m => (m.idStation, m.idModel)).toSet)
    assertEquals(Set((180722, 1), (180722, 2), (180723, 1)), models.getModelsToCalculate("piezometry").filter(_.idStation / 10 == 18072).map(m => (m.idStation, m.idModel)).toSet)
    // setModels replaces every model of the station and type with the given ones and keeps the
    // given id 5.
    assertEquals(1, models.setModels(180722, "piezometry", Seq(renamed.copy(idModel = 5)), "tester"))
    assertEquals(Seq(5), models.getModels(180722, "piezometry").map(_.idModel))
    // Hydrometry is its own series, so its first model again gets id 1.
    assertEquals(1, models.insert(180722, "hydrometry", model, "tester"))
    assertEquals(Seq(1), models.getModels(180722, "hydrometry").map(_.idModel))
    // Pluviometry is an accepted type with no models. "quality" instead throws an exception whose
    // message names the type.
    assertEquals(Seq(), models.getModels(180722, "pluviometry"))
    try { models.getModels(180722, "quality"); fail() } catch { case e: Exception => assertTrue(e.getMessage.contains("quality")) }
    models.setModels(180722, "piezometry", Seq(), "tester")
    models.setModels(180723, "piezometry", Seq(), "tester")
    models.setModels(180722, "hydrometry", Seq(), "tester")
  }

  @Test def measuresOfModels(): Unit = {
    val m = CalculatedMeasure(0, 4, day, Some(1.0), doubtMin = Some(0.5), doubtMax = Some(1.5), comment = Some("c"))
    // setMeasures writes the rows of one station, model and type and returns their count.
    assertEquals(2, calculated.setMeasures(180724, 1, "piezometry", Seq(m, m.copy(date = day.plusDays(2)))))
    assertEquals(1, calculated.setMeasures(180724, 2, "piezometry", Seq(m.copy(date = day.plusDays(5)))))
    assertEquals(1, calculated.setMeasures(180724, 1, "hydrometry", Seq(m.copy(date = day.plusDays(9)))))
    val read = calculated.getMeasures(180724, "piezometry")
    // A read by station and type spans all models, here ordered by model and then date.
    assertEquals(Seq((Some(1), day), (Some(1), day.plusDays(2)), (Some(2), day.plusDays(5))), read.map(r => (r.idModel, r.date)))
    assertEquals((180724, Some(0.5), Some(1.5), Some("c")), (read.head.idStation, read.head.doubtMin, read.head.doubtMax, read.head.comment))
    // With bounds of day+1 and day+3, only the measure at day+2 is kept.
    assertEquals(Seq(day.plusDays(2)), calculated.getMeasures(180724, "piezometry", Some(day.plusDays(1)), Some(day.plusDays(3))).map(_.date))
    // Without a model filter the max spans all models (day+5 from model 2). With model 1 it is
    // day+2. The fifth argument is an upper bound, so day+1 leaves only day.
    assertEquals(Some(day.plusDays(5)), calculated.geMaxDateModelMeasure(180724, "piezometry"))
    assertEquals(Some(day.plusDays(2)), calculated.geMaxDateModelMeasure(180724, "piezometry", Some(1)))
    assertEquals(Some(day), calculated.geMaxDateModelMeasure(180724, "piezometry", None, None, Some(day.plusDays(1))))
    assertEquals(None, calculated.geMaxDateModelMeasure(180725, "piezometry"))
    assertEquals(Seq(day.plusDays(9)), calculated.getMeasures(180724, "hydrometry").map(_.date))
    // Writing model 1 again replaces its two rows with one, leaving that row and model 2's row.
    assertEquals(1, calculated.setMeasures(180724, 1, "piezometry", Seq(m)))
    assertEquals(2, calculated.getMeasures(180724, "piezometry").size)
    calculated.setMeasures(180724, 1, "piezometry", Seq())
    calculated.setMeasures(180724, 2, "piezometry", Seq())
    calculated.setMeasures(180724, 1, "hydrometry", Seq())
  }

  @Test def indicatorsOfStations(): Unit = {
    val i = GenericIndicator(0, 18, day, Some(3.0), resultClass = Some(2), trend = Some(1))
    // setIndicators writes the rows of one station, indicator id and type. The second row differs
    // by date and value.
    assertEquals(2, calculated.setIndicators(180726, 1, "piezometry", Seq(i, i.copy(date = day.plusDays(1), value = Some(4)))))
    assertEquals(1, calculated.setIndicator(180727, 1, "piezometry", i.copy(typeId = 19)))
    assertEquals(1, calculated.setIndicator(180726, 2, "piezometry", i))
    // Rows come ordered by indicator id and then date.
    assertEquals(Seq((Some(1), day), (Some(1), day.plusDays(1)), (Some(2), day)), calculated.getIndicators(180726, "piezometry").map(r => (r.idIndicator, r.date)))
    // Without a date getIndicator returns the latest row (4.0 at day+1); with day it returns that
    // day's 3.0.
    assertEquals(Some(Some(4.0)), calculated.getIndicator(180726, 1, "piezometry").map(_.value))
    assertEquals(Some(Some(3.0)), calculated.getIndicator(180726, 1, "piezometry", Some(day)).map(_.value))
    assertEquals(None, calculated.getIndicator(180726, 3, "piezometry"))
    // With a date, getLastIndicators keeps rows at that date. Without one it returns the latest
    // row of each indicator: 4.0 for indicator 1 and 3.0 for indicator 2.
    assertEquals(Seq(day), calculated.getLastIndicators(180726, "piezometry", Some(day)).map(_.date).distinct)
    assertEquals(Seq((Some(1), Some(4.0)), (Some(2), Some(3.0))), calculated.getLastIndicators(180726, "piezometry").map(r => (r.idIndicator, r.value)))
    // getAllIndicators crosses stations for one indicator id at one date.
    assertEquals(Seq((180726, day), (180727, day)), calculated.getAllIndicators(1, "piezometry", Some(day)).filter(_.idStation / 10 == 18072).map(r => (r.idStation, r.date)))
    // Only 180727 was written with typeId 19, so the type filter keeps it alone.
    assertEquals(Seq(180727), calculated.getIndicatorsWithIds(Seq(180726, 180727), 1, "piezometry", typeId = Some(19)).map(_.idStation))
    // Only 180726 has a row at day+1.
    assertEquals(Seq(180726), calculated.getIndicatorsWithIds(Seq(180726, 180727), 1, "piezometry", Some(day.plusDays(1)), None).map(_.idStation))
    assertEquals(Seq(), calculated.getIndicatorsWithIds(Seq(), 1, "piezometry", None, None))

    // setIndicatorAtDate overwrites the row at the indicator's date: the value at day becomes 5,
    // and 4 at day+1 is kept.
    assertEquals(1, calculated.setIndicatorAtDate(180726, 1, "piezometry", i.copy(value = Some(5))))
    assertEquals(Seq(Some(5.0), Some(4.0)), calculated.getIndicatorsWithIds(Seq(180726), 1, "piezometry", None, None).map(_.value))
    // One row is at a new date and one shares day under typeId 17. The count rising from 2 to 4
    // shows a different typeId at the same date is a separate row.
    assertEquals(2, calculated.setIndicatorsAtDate(180726, 1, "piezometry", Seq(i.copy(date = day.plusDays(7)), i.copy(typeId = 17))))
    assertEquals(4, calculated.getIndicatorsWithIds(Seq(180726), 1, "piezometry", None, None).size)

    val created = new DateTime(2023, 5, 1, 0, 0)
    // Without deletePrevious, earlier rows are kept. The next call, with it set, leaves only
    // 180727, as the read after it shows.
    assertEquals(2, calculated.setIndicatorsWithTypeId(3, 1807, "piezometry", Seq(i.copy(idStation = 180726, creationDate = Some(created)), i.copy(idStation = 180727))))
    assertEquals(1, calculated.setIndicatorsWithTypeId(3, 1807, "piezometry", Seq(i.copy(idStation = 180727)), deletePrevious = true))
    assertEquals(Seq(180727), calculated.getIndicatorsWithTypeId(3, 1807, "piezometry", Some(day)).map(_.idStation))
    calculated.setIndicatorsWithTypeId(3, 1807, "piezometry", Seq(i.copy(idStation = 180726, creationDate = Some(created))))
    // The last argument filters by creation date, keeping the one row written with that creation
    // date.
    assertEquals(Seq(180726), calculated.getIndicatorsWithTypeId(3, 1807, "piezometry", None, Some(created)).map(_.idStation))
    assertEquals(1, calculated.setIndicator(180726, 1, "pluviometry", i))
    assertEquals(Seq(180726), calculated.getIndicators(180726, "pluviometry").map(_.idStation))

    // deletePrevious with no rows clears what the type-3 calls wrote. Each station and indicator
    // id is then emptied.
    calculated.setIndicatorsWithTypeId(3, 1807, "piezometry", Seq(), deletePrevious = true)
    Seq(1, 2).foreach(k => Seq(180726, 180727).foreach(s => calculated.setIndicators(s, k, "piezometry", Seq())))
    calculated.setIndicators(180726, 1, "pluviometry", Seq())
  }
}
