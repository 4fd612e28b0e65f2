package fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment

import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.belrabex.daeau.materiel.itf.variousMateriel.assignment.VariousHydrometryAssignmentDao
import javax.inject.Inject
import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormVariousHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends VariousHydrometryAssignmentDao {

  /**
    * Get all HydrometryAssignments
    *
    * @return Sequence of HydrometryAssignement
    */
  override def getAll: Seq[VariousSituation] = database.withConnection { implicit connection =>
    // The parser reads every row before withConnection releases the connection. No matching row
    // gives an empty sequence. typesite = 4 keeps rows of other site types in this table out.
    SQL"""SELECT * FROM mat_divers_situations where typesite = 4""".as(VariousSituation.parser.*)
  }

  /**
    * Get an assignment by its id
    *
    * @param id Assignment id
    * @return Maybe assignment
    */
  override def get(id: Int): Option[VariousSituation] = database.withConnection { implicit connection =>
    // singleOpt gives None when no row matches and throws if more than one does. An id whose
    // typesite is not 4 also gives None.
    SQL"""select * from mat_divers_situations where id = $id
                 and typesite = 4""".as(VariousSituation.parser.singleOpt)
  }

  /**
    * Get all HydrometryAssignements for a hydrometry station
    *
    * @param siteId hydrometry station id
    * @return sequence of Hydrometry Assignement
    */
  override def getHydrometryAssignements(siteId: Int): Seq[VariousSituation] = database.withConnection { implicit connection =>
    // Unlike getAll and get, this only returns rows with codeetat=1.
    SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 4 and codeetat=1""".as(VariousSituation.parser.*)
  }

  /**
    * get the assignement of an instrument for a hydrometry station
    *
    * @param id Assignment id
    * @param siteId hydrometry station id
    * @return Maybe Hydrometry Assignement
    */
  override def getHydrometryAssignement(id: Int, siteId: Int): Option[VariousSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_divers_situations where id = $id
                 and typesite = 4 and codesite = $siteId and codeetat=1""".as(VariousSituation.parser.singleOpt)
  }
}
