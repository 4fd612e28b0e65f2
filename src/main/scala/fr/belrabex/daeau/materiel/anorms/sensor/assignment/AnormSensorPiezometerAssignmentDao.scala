/*
 * Reads rows of mat_capteurs_situations with typesite 1 and parses each with
 * SensorSituation.parser, opening a connection from the injected Play database for each query and
 * releasing it when the block ends.
 */
package fr.belrabex.daeau.materiel.anorms.sensor.assignment

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.itf.sensor.assignment.SensorPiezometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormSensorPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends SensorPiezometerAssignmentDao {

  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_capteurs_situations where typesite = 1""".as(SensorSituation.parser.*)
  }

  /**
   * Matches on idcapteur and typesite only; zero rows give None and several rows make singleOpt
   * throw.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 1""".as(SensorSituation.parser.singleOpt)
  }

  /**
   * Interpolated values become bound parameters, and an unknown siteId simply yields an empty
   * sequence.
   */
  override def getPiezometerAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 1 and codeetat=1""".as(SensorSituation.parser.*)
  }

  override def getPiezometerAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 1 and codeetat=1""".as(SensorSituation.parser.singleOpt)
  }
}
