/*
 * Reads sensor situation rows of typesite 2 from mat_capteurs_situations, using Play's Database
 * and Anorm. Each method borrows a connection for a single query, binds its arguments as statement
 * parameters through the SQL interpolator and maps rows with SensorSituation.parser. The
 * site-scoped methods also require codeetat 1.
 */
package fr.belrabex.daeau.materiel.anorms.sensor.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.itf.sensor.assignment.SensorPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSensorPluviometerAssignmentDao @Inject()(implicit logUtil: LogUtil,
                                                    database: Database) extends SensorPluviometerAssignmentDao{
  override def getAll: Seq[SensorSituation] = database.withConnection { implicit connection =>
    SQL"SELECT * FROM mat_capteurs_situations where typesite = 2"
      .as(SensorSituation.parser.*)
  }

  /**
   * singleOpt gives None when no row matches and throws if the sensor has several typesite 2 rows,
   * which can happen here because codeetat is not filtered.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_capteurs_situations
                 where idcapteur = $id and typesite = 2"""
      .as(SensorSituation.parser.singleOpt)
  }

  /**
   * Returns an empty Seq for a site with no matching rows.
   */
  override def getPluviometerAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1"""
      .as(SensorSituation.parser.*)
  }

  /**
   * Like get but scoped to one site and codeetat 1, so a sensor whose only rows have another
   * codeetat yields None.
   */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1"""
      .as(SensorSituation.parser.singleOpt)
  }
}
