/*
 * Reads rows of mat_capteurs_situations with typesite 7 and parses each with
 * SensorSituation.parser; the per-site lookups further require codeetat = 1.
 */
package fr.belrabex.daeau.materiel.anorms.sensor.assignment

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.itf.sensor.assignment.SensorInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormSensorInstallationAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends SensorInstallationAssignmentDao {

  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_capteurs_situations where typesite = 7""".as(SensorSituation.parser.*)
  }

  /**
   * Returns None when no typesite 7 row has this idcapteur; singleOpt throws when more than one
   * does, since only the sensor id and typesite are filtered.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 7""".as(SensorSituation.parser.singleOpt)
  }

  override def getInstallationAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1""".as(SensorSituation.parser.*)
  }

  /**
   * Adding codesite and codeetat = 1 narrows the match, so a sensor whose only typesite 7 rows
   * have another codeetat yields None.
   */
  override def getInstallationAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1""".as(SensorSituation.parser.singleOpt)
  }
}
