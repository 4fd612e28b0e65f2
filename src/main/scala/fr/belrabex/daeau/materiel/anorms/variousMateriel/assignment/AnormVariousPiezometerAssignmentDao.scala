package fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment

import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.belrabex.daeau.materiel.itf.variousMateriel.assignment.VariousPiezometerAssignmentDao
import javax.inject.Inject
import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormVariousPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends VariousPiezometerAssignmentDao {

  /**
    * Get all PiezometerAssignments
    *
    * @return Sequence of PiezometerAssignement
    */
  override def getAll: Seq[VariousSituation] = database.withConnection { implicit connection =>
    // typesite = 1 keeps these rows apart from the typesite 7 rows held in the same
    // mat_divers_situations table.
    SQL"""SELECT * FROM mat_divers_situations where typesite = 1""".as(VariousSituation.parser.*)
  }

  /**
    * Get an assignment by its id
    *
    * @param id Assignment id
    * @return Maybe assignment
    */
  override def get(id: Int): Option[VariousSituation] = database.withConnection { implicit connection =>
    // An id that exists with another typesite gives None here rather than a row of the wrong type.
    SQL"""select * from mat_divers_situations where id = $id
                 and typesite = 1""".as(VariousSituation.parser.singleOpt)
  }

  /**
    * Get all PiezometerAssignements for a piezometer station
    *
    * @param siteId piezometer station id
    * @return sequence of Piezometer Assignement
    */
  override def getPiezometerAssignements(siteId: Int): Seq[VariousSituation] = database.withConnection { implicit connection =>
    // codeetat=1 is required here but not in getAll or get, so those can return assignments this
    // method leaves out.
    SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 1 and codeetat=1""".as(VariousSituation.parser.*)
  }

  /**
    * get the assignement of an instrument for a piezometer station
    *
    * @param id Assignment id
    * @param siteId piezometer station id
    * @return Maybe Piezometer Assignement
    */
  override def getPiezometerAssignement(id: Int, siteId: Int): Option[VariousSituation] = database.withConnection { implicit connection =>
    // singleOpt throws if id and codesite match more than one row. Zero rows gives None.
    SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 1 and codeetat=1""".as(VariousSituation.parser.singleOpt)
  }
}
