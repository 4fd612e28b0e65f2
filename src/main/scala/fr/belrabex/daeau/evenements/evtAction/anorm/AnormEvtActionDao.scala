package fr.belrabex.daeau.evenements.evtAction.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.evenements.evtAction.input.EvtActionInput
import fr.belrabex.daeau.evenements.evtAction.itf.EvtActionDao
import fr.belrabex.daeau.evenements.evtAction.model.EvtAction
import play.api.db.Database

class AnormEvtActionDao @Inject()(implicit database: Database) extends EvtActionDao {

  /**
    * Get an evt action corresponding to the given id
    * @param id id of the action to find
    * @return the corresponding event action or none
    */
  override def get(id: Int): Option[EvtAction] =
    database.withConnection { implicit c =>
      // singleOpt throws if more than one row shares this id.
      SQL"SELECT * FROM evt_interventions where idintervention=$id ".as(EvtAction.parser.singleOpt)
    }

  /**
    * Delete the evt event corresponding to the given id
    * @param id id of the action to delete
    * @return the number of deleted events
    */
  override def delete(id: Int): Int =
    database.withConnection { implicit c =>
      // Returns 0 when no row matches.
      SQL"""DELETE FROM evt_interventions WHERE idintervention = $id  """.executeUpdate()
    }

  /**
    * Create an event action with the given informations
    * @param evtInter Informations about the action to create
    * @return the number of inserted rows
    */
  override def create(evtInter : EvtActionInput, user: Option[String] = None) : Int =
    database.withConnection { implicit c =>
      // createWC takes the caller's connection, so it can run inside a wider transaction; create
      // opens its own.
      createWC(evtInter, user)(c)
    }

  /**
    * Create an event action with the given informations
    * @param evtInter Informations about the action to create
    * @return the number of inserted rows
    */
  override def createWC(evtInter : EvtActionInput, user: Option[String] = None)
                       (implicit c : Connection) : Int = {
    // Next id is the table-wide maximum plus one, e.g. 41 gives 42; coalesce gives 1 on an empty
    // table, so the getOrElse is only a fallback.
    val id = SQL"SELECT coalesce(max(idintervention)+1, 1) as id FROM evt_interventions".as(scalar[Int].singleOpt).getOrElse(1)

    // numero counts per piezometer, so the first action of a codepiezometre gets 1, whatever other
    // piezometers hold.
    val numero = SQL"SELECT coalesce(max(numero)+1, 1) as id FROM evt_interventions where codepiezometre = ${evtInter.codepiezometre}".as(scalar[Int].singleOpt).getOrElse(1)

    // datemaj comes from the database clock; loginmaj is written as null when no user is given.
    SQL"""INSERT into  evt_interventions ( "codepiezometre",
                                          "numero",
                                          "idintervention" ,
                                          "codesolution",
                                          "valeur",
                                          "idmateriel",
                                          "jobexecutionid",
                                          "loginmaj",
                                          "datemaj"
                                          )
      VALUES (
          ${evtInter.codepiezometre},
          $numero,
          $id ,
          ${evtInter.codesolution},
          ${evtInter.valeur},
          ${evtInter.idmateriel},
          ${evtInter.jobExecutionId},
          $user,
          now()
      )""".executeUpdate()
  }
}
