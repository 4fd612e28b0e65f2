/*
 * Stores and loads scenarios through Anorm SQL. Reads fetch scenario rows and attach to each one
 * its objectives (with their refs), its AB and Eco rotation constraints and its results, using the
 * injected DAOs. Insert and update run in one transaction. Each first locks the scenarios and
 * objectives tables, then writes the scenario row, then rewrites the child rows for that scenario.
 * Insert picks the next id as max plus one. When no constraints are given, insert seeds them from
 * the referential rotation rules, picking cultures with getCulturesSelect. The delete methods
 * return the sum of rows removed across all related tables.
 */
package fr.belrabex.daeau.territory.scenario.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.territory.scenario.itf._
import fr.belrabex.daeau.territory.scenario.model._
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioInput
import fr.belrabex.daeau.territory.scenario.model.output.{ScenarioObjectifOutput, ScenarioOutput, ScenarioOutputMin}
import fr.belrabex.daeau.territory.scenario.model.referencial.{CultureOutput, RegleRotation}
import org.joda.time.DateTime
import play.api.db.Database

import scala.collection.mutable.ListBuffer

/**
 * The implicit database drives every withTransaction block here. The other injected DAOs do the
 * per-table work for objectives, objective refs, culture rules, rotation rules and results.
 */
class AnormScenariosDao @Inject()(implicit database: Database, referencialDao: ReferencialDao,
                                  scenariosObjectifsDao: ScenariosObjectifsDao, scenariosObjectifsRefDao: ScenariosObjectifsRefDao,
                                  scenariosCulturesReglesABDao: ScenariosCulturesReglesABDao, scenariosCulturesReglesEcoDao: ScenariosCulturesReglesEcoDao,
                                  scenariosReglesRotationsEcoDao: ScenariosReglesRotationsEcoDao, scenariosReglesRotationsABDao: ScenariosReglesRotationsABDao,
                                  scenariosResultDao: ScenariosResultDao) extends ScenariosDao{

  /**
    *
    * @return the list of all scenarios without objectives, constraints and results
    */
  override def getAll() : Seq[ScenarioOutputMin] = {
    database.withTransaction { implicit c =>
      // Only the three columns ScenarioOutputMin.parser reads are selected. With no rows, `*`
      // gives an empty Seq.
      SQL"""select scid, mid, scname from agri_matrix_scenarios""".as(ScenarioOutputMin.parser.*)
    }
  }

  /**
    *
    * @return the scenario with the corresponding id
    */
  override def get(id: Int) : Option[Scenario] = {
    database.withTransaction { implicit c =>
      // singleOpt fails on more than one row, so limit 1 keeps the result to at most one row. No
      // matching scid falls to the None case below.
      SQL"""select * from agri_matrix_scenarios where scid=$id limit 1""".as(ScenarioOutput.parser.singleOpt) match {
        case Some(sc) => {
          val scenarioObjectif = scenariosObjectifsDao.getByScenarioId(id)
          //add objectif refs to list of objectif
          val scenarioObjectifWithRef = scenarioObjectif.map{ scObj =>
            // Refs are fetched by each objective's own id, so a scenario with n objectives costs n
            // extra queries.
            ScenarioObjectifOutput.toScenarioObjWithRef(scObj,scenariosObjectifsRefDao.getByObjectifId(scObj.id))
          }
          val scenarioConstraintsAB = scenariosReglesRotationsABDao.getByScenarioId(id)
          val scenarioConstraintsEco = scenariosReglesRotationsEcoDao.getByScenarioId(id)
          val scenarioResults = scenariosResultDao.get(id)

          Some(ScenarioOutput.toScenarioWithObj(sc, scenarioObjectifWithRef, scenarioConstraintsAB, scenarioConstraintsEco, scenarioResults))
        }
        case _ => None
      }
    }
  }

  /**
    *
    * @return the list of all scenarios with the matrix id
    */
  override def getByMatriceId(id: Int) : Seq[Scenario] = {
    database.withTransaction { implicit c =>
      // Each scenario of the matrix is enriched the same way as in get. A matrix with no scenarios
      // yields an empty Seq.
      val scenariosOutput : Seq[ScenarioOutput] = SQL"""select * from agri_matrix_scenarios where mid=$id""".as(ScenarioOutput.parser.*)
      scenariosOutput.map { sc =>
        val scenarioObjectif = scenariosObjectifsDao.getByScenarioId(sc.id)
        //add objectif refs to list of objectif
        val scenarioObjectifWithRef = scenarioObjectif.map{ scObj =>
          ScenarioObjectifOutput.toScenarioObjWithRef(scObj,scenariosObjectifsRefDao.getByObjectifId(scObj.id))
        }
        val scenarioConstraintsAB = scenariosReglesRotationsABDao.getByScenarioId(sc.id)
        val scenarioConstraintsEco = scenariosReglesRotationsEcoDao.getByScenarioId(sc.id)
        val scenarioResults = scenariosResultDao.get(sc.id)

        ScenarioOutput.toScenarioWithObj(sc, scenarioObjectifWithRef,
          scenarioConstraintsAB, scenarioConstraintsEco, scenarioResults)
      }
    }
  }

  /**
    * insert the scenario in db
    * @return the id of this scenario
    */
  override def insert(scenario: ScenarioInput, culturesTerritoires: Seq[CultureOutput]) : Option[Long] = {
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent inserts do not read the same maximum ids, here and for
      // the objectives.
      SQL"LOCK TABLE agri_matrix_scenarios, agri_scenario_objectifs IN EXCLUSIVE MODE".execute()

      // coalesce turns an empty table into 0, so the first id is 1; a current max of 41 gives 42.
      // The value is parsed as a double, which is why it is converted with toInt and toLong below.
      val idFound = SQL"""select coalesce(max(scid),0) from agri_matrix_scenarios""".as(double("coalesce").single) + 1
      // created and datemaj each take the current time from separate DateTime instances.
      SQL"""INSERT INTO agri_matrix_scenarios(scid,
                mid,
                created,
                scname,
                description,
				sctype,
                scid_ref,
                obj_dir,
                obj_iid,
                respect,
                usermaj,
                datemaj)
                VALUES ($idFound,
                ${scenario.mid},
                ${new DateTime().toDate},
                ${scenario.name},
                ${scenario.description},
                ${scenario.scType},
                ${scenario.scRef},
                ${scenario.direction},
                ${scenario.iidDirection},
                ${scenario.respect},
                ${scenario.usermaj},
                ${new DateTime().toDate})""".executeUpdate()

      //insert all scenario_objectifs
      scenario.objectifs.map{ scObj =>
        // The objective's refs are inserted only when the objective insert returns an id. A None
        // result skips them.
        val thisObjectif = scenariosObjectifsDao.insert(ScenarioObjectif.toScenarioObjWithId(idFound.toInt, scObj))
        thisObjectif match {
          case Some(idObjectif) => {
            scObj.objectifRef.map{ scObjRef =>
              scenariosObjectifsRefDao.insert(ScenarioObjectifRef(idFound.toInt, idObjectif.toInt, scObjRef.typeR, scObjRef.refid))
            }
          }
          case _ => None
        }
      }
      // Constraints supplied by the caller are stored as given. Otherwise every referential AB
      // rule is copied into the scenario, with its culture ids chosen from culturesTerritoires.
      if(scenario.constraintsAB.nonEmpty){
        scenario.constraintsAB.map { cConstraintsAB =>
          scenariosReglesRotationsABDao.insert(idFound.toInt, cConstraintsAB)
        }
      } else {
        //get all regle rotation AB
        val allRegleAB = referencialDao.getAllRotationsAB()
        allRegleAB.map{ cAB =>
          val listIdsCultures = getCulturesSelect(cAB, culturesTerritoires)
          scenariosReglesRotationsABDao.insert(idFound.toInt, RegleRotation.toRegleRotationScenarioInputWithCultures(idFound.toInt, cAB, listIdsCultures))
        }
      }

      // Same rule as for AB: caller-supplied Eco constraints win, and an empty list means every
      // referential Eco rule is copied with its selected cultures.
      if(scenario.constraintsEco.nonEmpty){
        scenario.constraintsEco.map { cConstraintsEco =>
          scenariosReglesRotationsEcoDao.insert(idFound.toInt, cConstraintsEco)
        }
      } else {
        //get all regle rotation ECO
        val allRegleEco = referencialDao.getAllRotationsEco()
        allRegleEco.map{ cEco =>
          val listIdsCultures = getCulturesSelect(cEco, culturesTerritoires)
          scenariosReglesRotationsEcoDao.insert(idFound.toInt, RegleRotation.toRegleRotationScenarioInputWithCultures(idFound.toInt, cEco, listIdsCultures))
        }
      }
      // The id returned is the computed one, not a value read back from the database.
      Some(idFound.toLong)
    }
  }

  /**
   * Collects the ids of territory cultures that match the rule's cultureType. 0 takes all; 1 takes
   * teteRotation true; 2, 3 and 4 take periodeSemence 0, 1 and 2; 5 takes legumineuse true. Input
   * order is kept. For cultureType Some(3) with cultures whose periodeSemence is Some(1), Some(0)
   * and None, only the first id is returned. None or any other type returns an empty list.
   */
  def getCulturesSelect(regleRotation: RegleRotation, culturesTerritoires: Seq[CultureOutput]) : Seq[Int] = {
    val listIdsCultures : ListBuffer[Int] = ListBuffer[Int]()
    regleRotation.cultureType match {
      case Some(0) => culturesTerritoires.foreach{ c => listIdsCultures += c.id} //tt
      case Some(1) => culturesTerritoires.foreach { c => if(c.teteRotation.isDefined && c.teteRotation.get) listIdsCultures += c.id} //ktr
      case Some(2) => culturesTerritoires.foreach{ c => if(c.periodeSemence.isDefined && c.periodeSemence.get == 0) listIdsCultures += c.id} //cpa
      case Some(3) => culturesTerritoires.foreach{ c => if(c.periodeSemence.isDefined && c.periodeSemence.get == 1) listIdsCultures += c.id} //cpp
      case Some(4) => culturesTerritoires.foreach{ c => if(c.periodeSemence.isDefined && c.periodeSemence.get == 2) listIdsCultures += c.id} //cpah
      case Some(5) => culturesTerritoires.foreach{ c => if(c.legumineuse.isDefined && c.legumineuse.get) listIdsCultures += c.id}//temp
      case _ =>
    }
    listIdsCultures
  }

  /**
    * update the scenario in db
    * @return the number of updated scenario rows
    */
  override def update(scenario: ScenarioInput) : Int = {
    database.withTransaction { implicit c =>
      // Taken before any write and in insert's order, so the objectives inserted below get ids
      // that no concurrent insert or update reads.
      SQL"LOCK TABLE agri_matrix_scenarios, agri_scenario_objectifs IN EXCLUSIVE MODE".execute()
      // This is the scenarios-table row count, 0 when no scenario has that id. scenario.id.get
      // throws when id is None, and that exception leaves withTransaction.
      val scenarioUpdated =
        SQL"""
                   update agri_matrix_scenarios set
                   scname = ${scenario.name},
                   description = ${scenario.description},
                   scid_ref = ${scenario.scRef},
                   obj_dir = ${scenario.direction},
                   obj_iid = ${scenario.iidDirection},
                   respect = ${scenario.respect},
                   usermaj = ${scenario.usermaj},
                   datemaj = ${new DateTime().toDate}
                   where scid = ${scenario.id.get}""".executeUpdate()

      //delete objectives of this scenario
      val scenariosObjectiveDeleted = scenariosObjectifsDao.deleteByScenarioId(scenario.id.get)
      //delete all objectif refs
      val scenariosObjectiveRefDeleted = scenariosObjectifsRefDao.deleteByScenarioId(scenario.id.get)

      //insert all scenario_objectifs
      scenario.objectifs.map{ scObj =>
        // Objectives are reinserted under the same scenario id after the old ones and their refs
        // were deleted. objid.get throws if the insert returns None.
        val objid = scenariosObjectifsDao.insert(ScenarioObjectif.toScenarioObjWithId(scenario.id.get, scObj))
        scObj.objectifRef.map{ scObjRef =>
          scenariosObjectifsRefDao.insert(ScenarioObjectifRef(scenario.id.get, objid.get.toInt, scObjRef.typeR, scObjRef.refid))
        }
      }

      //delete all scenario regle culture
      scenariosCulturesReglesABDao.deleteByScenarioId(scenario.id.get)
      scenariosCulturesReglesEcoDao.deleteByScenarioId(scenario.id.get)

      // Constraints come only from the input here. Unlike insert, an empty list adds nothing from
      // the referential rules.
      scenario.constraintsAB.map{ cConstraintsAB =>
        scenariosReglesRotationsABDao.insert(scenario.id.get, cConstraintsAB)
      }
      scenario.constraintsEco.map{ cConstraintsEco =>
        scenariosReglesRotationsEcoDao.insert(scenario.id.get, cConstraintsEco)
      }

      // Only the scenario row count is returned. Child rows deleted or inserted above are not
      // counted.
      scenarioUpdated
    }
  }

  /**
    *
    * @return the total number of deleted rows, greater than 0 if the delete worked, 0 otherwise
    */
  override def delete(id: Int) : Int = {
    database.withTransaction { implicit c =>
      // The result adds the rows removed from the scenarios table and from each child table. It is
      // positive whenever any related row existed, even if the scenario row itself was already
      // gone.
      SQL"""
                   DELETE from agri_matrix_scenarios where
                   scid = $id""".executeUpdate() +
      scenariosObjectifsDao.deleteByScenarioId(id) +
      scenariosObjectifsRefDao.deleteByScenarioId(id) +
      scenariosCulturesReglesABDao.deleteByScenarioId(id) +
      scenariosCulturesReglesEcoDao.deleteByScenarioId(id) +
      scenariosReglesRotationsABDao.deleteByScenarioId(id) +
      scenariosReglesRotationsEcoDao.deleteByScenarioId(id) +
      scenariosResultDao.delete(id)
    }
  }

  /**
   * Scenario rows are removed by matrix id, while child rows are removed only for the ids in
   * scenarios. The caller passes the matrix's scenarios, such as those returned by getByMatriceId.
   */
  override def deleteByMatriceId(id: Int, scenarios: Seq[Scenario]): Int = {
    database.withTransaction { implicit c =>
      // rowsDelete starts with the scenario rows and then accumulates every child-table count for
      // each listed scenario.
      var rowsDelete = SQL"""
                   DELETE from agri_matrix_scenarios where
                   mid = $id""".executeUpdate()
      // map is used only for its side effects on rowsDelete; its resulting Seq is discarded.
      scenarios.map{ sc =>
        rowsDelete += scenariosObjectifsDao.deleteByScenarioId(sc.id)
        rowsDelete += scenariosObjectifsRefDao.deleteByScenarioId(sc.id)
        rowsDelete += scenariosCulturesReglesABDao.deleteByScenarioId(sc.id)
        rowsDelete += scenariosCulturesReglesEcoDao.deleteByScenarioId(sc.id)
        rowsDelete += scenariosReglesRotationsABDao.deleteByScenarioId(sc.id)
        rowsDelete += scenariosReglesRotationsEcoDao.deleteByScenarioId(sc.id)
        rowsDelete += scenariosResultDao.delete(sc.id)
      }
      rowsDelete
    }
  }
}
