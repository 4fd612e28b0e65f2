/*
 * Does the same reads on mat_telecom_situations as the pluviometer DAO, but keeps rows whose
 * typesite is 3. Every query runs inside database.withConnection, which opens a connection and
 * releases it after the block. Rows are mapped with TelecomSituation.parser, and the assignment
 * lookups also require codeetat to be 1.
 */
package fr.belrabex.daeau.materiel.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.itf.telecom.assignment.TelecomQualitometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomQualitometerAssignmentDao @Inject()()(implicit logUtil: LogUtil,
                                           database: Database)
  extends TelecomQualitometerAssignmentDao {

  override def getAll: Seq[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""SELECT * FROM mat_telecom_situations where typesite = 3""".as(TelecomSituation.parser.*)
  }

  /**
   * Unlike the assignment lookups, this does not filter on codeetat.
   */
  override def get(id: Int): Option[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 3""".as(TelecomSituation.parser.singleOpt)
  }

  /**
   * The result lists only rows for the given codesite whose codeetat is 1.
   */
  override def getQualitometerAssignements(siteId: Int): Seq[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1""".as(TelecomSituation.parser.*)
  }

  /**
   * With singleOpt, this returns None when nothing matches and fails on duplicate rows.
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1""".as(TelecomSituation.parser.singleOpt)
  }
}
