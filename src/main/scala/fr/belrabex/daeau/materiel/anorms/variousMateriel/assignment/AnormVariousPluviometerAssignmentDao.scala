package fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.belrabex.daeau.materiel.itf.variousMateriel.assignment.VariousPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormVariousPluviometerAssignmentDao @Inject()(implicit logUtil:LogUtil,
                                              database: Database) extends VariousPluviometerAssignmentDao {

  /**
    * Get all various pluviometer situations
    * @return all various pluviometer situations
    */
  override def getAll: Seq[VariousSituation] = database.withConnection{ implicit c =>
    // mat_divers_situations is shared with the qualitometer DAO, so typesite = 2 keeps only this
    // DAO's rows; an empty table gives an empty Seq.
    SQL"""SELECT * FROM mat_divers_situations where typesite = 2""".as(VariousSituation.parser.*)
  }

  /**
    * Find a various pluviometer situation from an id
    * @param id identifier of this situation
    * @return Some of VariousSituation if the situation is found, None otherwise
    */
  override def get(id: Int): Option[VariousSituation] = database.withConnection{ implicit c =>
    // Unlike getPluviometerAssignement, codeetat is not filtered, so a row in any state is
    // returned. singleOpt throws if more than one row matches.
    SQL"""select * from mat_divers_situations
                 where id = $id and typesite = 2""".as(VariousSituation.parser.singleOpt)
  }

  /**
    * Get all active various pluviometer assignements of a site
    * @param siteId identifier of this site
    * @return all active various pluviometer assignements of the site
    */
  override def getPluviometerAssignements(siteId: Int): Seq[VariousSituation] = database.withConnection{ implicit c =>
    SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(VariousSituation.parser.*)
  }

  /**
    * Find an active various pluviometer assignement from an id
    * @param id identifier of this assignement
    * @param siteId identifier of this site
    * @return Some of VariousSituation if the assignement is found, None otherwise
    */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[VariousSituation] = database.withConnection{ implicit c =>
    // Anorm's interpolator binds $id and $siteId as parameters rather than pasting them into the
    // SQL text. A row under another siteId gives None.
    SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1""".as(VariousSituation.parser.singleOpt)
  }

}
