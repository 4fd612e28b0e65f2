/*
 * Reads, stores and removes the rows of agri_scenario_results that belong to one scenario id,
 * using Anorm over Play's Database. get maps each matching row through ResultValue.parser, insert
 * writes a whole sequence of values in one transaction, and delete clears every row for the id;
 * insert and delete return affected-row counts.
 */
package fr.belrabex.daeau.territory.scenario.anorms

import anorm._
import fr.belrabex.daeau.territory.scenario.itf.ScenariosResultDao
import fr.belrabex.daeau.territory.scenario.model.ResultValue
import javax.inject.Inject
import play.api.db.Database
import scala.collection.Seq

class AnormScenariosResultDao @Inject() (implicit database: Database,
                                         scenariosObjectifsDao: AnormScenariosObjectifsDao,
                                         scenariosObjectifsRefDao: AnormScenariosObjectifsRefDao,
                                         scenariosCulturesReglesABDao: AnormScenariosCulturesReglesABDao,
                                         scenariosCulturesReglesEcoDao: AnormScenariosCulturesReglesEcoDao,
                                         scenariosReglesRotationsEcoDao: AnormScenariosReglesRotationsEcoDao,
                                         scenariosReglesRotationsABDao: AnormScenariosReglesRotationsABDao
                                        ) extends ScenariosResultDao {

  /**
   * The interpolated scid is bound as a statement parameter, and the .* parser yields an empty Seq
   * when no row matches.
   */
  override def get(scid: Int): Seq[ResultValue] = {
    database.withConnection { implicit c =>
     SQL"select * from agri_scenario_results where scid=$scid".as(ResultValue.parser.*)
    }
  }

  /**
   * Runs one INSERT per value inside a single transaction, so an exception from any insert rolls
   * back the earlier ones and propagates; an empty sequence issues no statement.
   */
  override def insert(scid:Int, resultsValues : Seq[ResultValue]) = {
    var linesInsert = 0
    database.withTransaction{ implicit c=>
      resultsValues.foreach(v => {
        // executeUpdate returns the affected-row count, so three values give a total of 3.
        linesInsert += SQL"""INSERT INTO agri_scenario_results(scid,
                                    zid,
                                    cid,
                                    mcid,
                                    typevaleur,
                                    surface)
                                    VALUES ($scid,
                                    ${v.zid},
                                    ${v.cid},
                                    ${v.mcid},
                                    ${v.typeValeur},
                                    ${v.surface})""".executeUpdate()
      })
    }
    linesInsert
  }
  /**
   * Runs outside a transaction and returns the number of rows removed, 0 when the scenario has
   * none.
   */
  override def delete(scid : Int): Int ={
     database.withConnection { implicit c =>
      SQL"DELETE from agri_scenario_results where scid = $scid".executeUpdate()
    }
  }
}
