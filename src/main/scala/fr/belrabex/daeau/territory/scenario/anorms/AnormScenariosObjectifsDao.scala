/*
 * Reads and writes rows of agri_scenario_objectifs through Anorm's SQL interpolation, mapping each
 * result row with ScenarioObjectifOutput.parser. Every method runs on a java.sql.Connection the
 * caller supplies implicitly, so the caller owns connection lifetime and any transaction. Rows are
 * addressed by id, or grouped by scid for whole-scenario reads and deletes.
 */
package fr.belrabex.daeau.territory.scenario.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.scenario.itf.ScenariosObjectifsDao
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioObjectifOutput
import fr.belrabex.daeau.territory.scenario.model.ScenarioObjectif
import play.api.db.Database

class AnormScenariosObjectifsDao @Inject()(implicit database: Database) extends ScenariosObjectifsDao {

  /**
   * singleOpt gives None when no row has this id.
   */
  override def get(id: Int)(implicit c:java.sql.Connection): Option[ScenarioObjectifOutput] = {
    SQL"select * from agri_scenario_objectifs where id=$id limit 1"
      .as(ScenarioObjectifOutput.parser.singleOpt)
  }

  override def getAll()(implicit c:java.sql.Connection): Seq[ScenarioObjectifOutput] = {
    SQL"select * from agri_scenario_objectifs"
      .as(ScenarioObjectifOutput.parser.*)
  }

  override def getByScenarioId(id: Int)(implicit c:java.sql.Connection): Seq[ScenarioObjectifOutput] = {
    SQL"select * from agri_scenario_objectifs where scid=$id"
      .as(ScenarioObjectifOutput.parser.*)
  }

  /**
   * The new id is one more than the current maximum; the Option is always Some.
   */
  override def insert(scenarioObjectif: ScenarioObjectif)(implicit c:java.sql.Connection): Option[Long] = {

    // coalesce turns a NULL max on an empty table into 0, so the first id is 1; a max of 41 yields
    // 42.0, returned as Some(42).
    val id =  SQL"select coalesce(max(id),0) from agri_scenario_objectifs".as(SqlParser.double("coalesce").single) + 1
    SQL"""INSERT INTO agri_scenario_objectifs(id,
              scid,
              category,
              mode,
              val_1,
              val_2,
              description,
              actif)
              VALUES ($id,
                  ${scenarioObjectif.scid},
                  ${scenarioObjectif.category},
                  ${scenarioObjectif.mode},
                  ${scenarioObjectif.val_1},
                  ${scenarioObjectif.val_2},
                  ${scenarioObjectif.description},
                  ${scenarioObjectif.actif})""".executeUpdate()
    Some(id.toLong)
  }

  /**
   * Only mode, val_1, val_2, description and actif change; category stays as stored. The row must
   * match both id and scid, otherwise 0 rows are updated.
   */
  override def update(scenarioObjectif: ScenarioObjectif)(implicit c:java.sql.Connection): Int = {
    SQL"""
           update agri_scenario_objectifs set
           mode = ${scenarioObjectif.mode},
           val_1 = ${scenarioObjectif.val_1},
           val_2 = ${scenarioObjectif.val_2},
           description = ${scenarioObjectif.description},
           actif = ${scenarioObjectif.actif}
           where id = ${scenarioObjectif.id} AND scid = ${scenarioObjectif.scid}""".executeUpdate()
  }

  override def delete(id: Int)(implicit c:java.sql.Connection): Int = {
    SQL"""
           DELETE from agri_scenario_objectifs where
           id = $id""".executeUpdate()
  }

  /**
   * Removes every objective of one scenario and returns how many rows went.
   */
  override def deleteByScenarioId(id: Int)(implicit c:java.sql.Connection): Int = {
    SQL"""
           DELETE from agri_scenario_objectifs where
           scid = $id""".executeUpdate()
  }
}
