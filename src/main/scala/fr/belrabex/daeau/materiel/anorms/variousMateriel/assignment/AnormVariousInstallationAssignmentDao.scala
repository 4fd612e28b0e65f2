package fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment

import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.belrabex.daeau.materiel.itf.variousMateriel.assignment.VariousInstallationAssignmentDao
import javax.inject.Inject
import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormVariousInstallationAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends VariousInstallationAssignmentDao {

  /**
    * Get all InstallationAssignments
    *
    * @return Sequence of InstallationAssignement
    */
  override def getAll: Seq[VariousSituation] = database.withConnection { implicit connection =>
    // Rows of other site types in mat_divers_situations never appear here because the SQL filters
    // on typesite = 7. No matching row gives an empty sequence.
    SQL"""SELECT * FROM mat_divers_situations where typesite = 7""".as(VariousSituation.parser.*)
  }

  /**
    * Get an assignment by its id
    *
    * @param id Assignment id
    * @return Maybe assignment
    */
  override def get(id: Int): Option[VariousSituation] = database.withConnection { implicit connection =>
    // Interpolated values are bound as JDBC parameters, not spliced into the SQL text. singleOpt
    // returns None on no match and throws on several.
    SQL"""select * from mat_divers_situations where id = $id and typesite = 7""".as(VariousSituation.parser.singleOpt)
  }

  /**
    * Get all InstallationAssignements for an installation
    *
    * @param siteId Installation id
    * @return sequence of Installation Assignement
    */
  override def getInstallationAssignements(siteId: Int): Seq[VariousSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1""".as(VariousSituation.parser.*)
  }

  /**
    * get the assignement of an instrument for an installation
    *
    * @param id Assignment id
    * @param siteId Installation id
    * @return Maybe Installation Assignement
    */
  override def getInstallationAssignement(id: Int, siteId: Int): Option[VariousSituation] = database.withConnection { implicit connection =>
    // Both id and codesite must match. An assignment of another installation, or one with codeetat
    // other than 1, gives None.
    SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1""".as(VariousSituation.parser.singleOpt)
  }
}
