/*
 * Reads rows of mat_capteurs_situations with typesite 4 and parses each with
 * SensorSituation.parser, borrowing a Play database connection only for the duration of each
 * query.
 */
package fr.belrabex.daeau.materiel.anorms.sensor.assignment

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.itf.sensor.assignment.SensorHydrometryAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormSensorHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends SensorHydrometryAssignmentDao {

  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_capteurs_situations where typesite = 4""".as(SensorSituation.parser.*)
  }

  /**
   * Returns None when nothing matches; singleOpt fails with an error if this sensor has several
   * typesite 4 rows, because no site or state filter applies here.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 4""".as(SensorSituation.parser.singleOpt)
  }

  /**
   * Anorm's SQL interpolation sends siteId as a bound parameter; rows for the site whose codeetat
   * is not 1 are left out.
   */
  override def getHydrometryAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 4 and codeetat=1""".as(SensorSituation.parser.*)
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 4 and codesite = $siteId and codeetat=1""".as(SensorSituation.parser.singleOpt)
  }
}
