package fr.belrabex.daeau.territory.scenario.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.scenario.model.referencial._
import fr.belrabex.rabbitmq.api.Producer
import play.api.db.Database

/**
 * Each method opens and releases its own connection from the injected Database, so calls never
 * share a transaction.
 */
class ReferencialDao @Inject()(implicit database: Database) extends Producer {

  /**
    * Get a mode de conduite by id
    * @param id id of the mode de conduite we want to get
    * @return mode de conduite
    */
  def getModeConduite(id: Int): ModeConduite = {
    database.withConnection { implicit connection =>
      // The interpolated id is sent as a bound parameter. The limit 1 keeps single from failing on
      // duplicate tids, but single still throws when no row matches.
      SQL"select * from agri_technics where tid=$id limit 1".as(ModeConduite.parser.single)
    }
  }

  /**
    * List all modes de conduites
    *
    * @return list of modes de conduites
    */
  def getAllModesConduites(): Seq[ModeConduite] = {
    database.withConnection { implicit connection =>
      // The * parser gives an empty Seq when the table has no rows, rather than failing.
      SQL"select * from agri_technics".as(ModeConduite.parser.*)
    }
  }

  /**
    * Get a culture by id
    * @param id id of the culture we want to get
    * @return culture
    */
  def getCulture(id: Int): CultureOutput = {
    // Unlike the other lookups, this runs inside a transaction. Its connection, named module, is
    // not implicit, so it is passed to as explicitly.
    database.withTransaction { module =>
      SQL"select * from agri_cultures where cid=$id limit 1".as(CultureOutput.parser.single)(module)
    }
  }

  /**
    * List all cultures
    *
    * @return list of cultures
    */
  def getAllCultures(): Seq[Culture] = {
    database.withConnection { implicit connection =>
      SQL"select * from agri_cultures".as(Culture.parser.*)
    }
  }

  /**
    * List all zones
    *
    * @return list of zones
    */
  def getAllZones(): Seq[Zone] = {
    database.withConnection { implicit connection =>
      SQL"select * from agri_zones".as(Zone.parser.*)
    }
  }

  /**
    * Get a indicateur by id
    * @param id id of the indicateur we want to get
    * @return indicateur
    */
  def getIndicateur(id: Int): Indicateur= {
    database.withConnection { implicit connection =>
      SQL"select * from agri_indicators where iid=$id limit 1".as(Indicateur.parser.single)
    }
  }

  /**
    * List all indicateurs
    *
    * @return list of indicateurs
    */
  def getAllIndicateurs(): Seq[Indicateur] = {
    database.withConnection { implicit connection =>
      SQL"select * from agri_indicators".as(Indicateur.parser.*)
    }
  }

  /**
    * List rotations entre agrobiologie
    *
    * @return list of regles de rotations
    */
  def getAllRotationsAB(): Seq[RegleRotation]  = {
    database.withConnection { implicit connection =>
      SQL"select * from agri_constraints_ab".as(RegleRotation.parser.*)
    }
  }

  /**
    * List rotations entre cultures à interret éco
    *
    * @return list of regles de rotations
    */
  def getAllRotationsEco(): Seq[RegleRotation] = {
    database.withConnection { implicit connection =>
      SQL"select * from agri_constraints_eco".as(RegleRotation.parser.*)
    }
  }
}
