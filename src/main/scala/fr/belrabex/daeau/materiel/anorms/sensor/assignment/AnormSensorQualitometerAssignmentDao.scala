/*
 * Reads typesite 3 rows of mat_capteurs_situations through Anorm, with one pooled connection per
 * call, released when the block ends. Whole-table and by-sensor lookups ignore codeetat, while the
 * per-site queries keep only codeetat 1 rows, all parsed by SensorSituation.parser.
 */
package fr.belrabex.daeau.materiel.anorms.sensor.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.itf.sensor.assignment.SensorQualitometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSensorQualitometerAssignmentDao  @Inject()(implicit logUtil: LogUtil,
                                                      database: Database)
  extends SensorQualitometerAssignmentDao{
  override def getAll: Seq[SensorSituation] = database.withConnection { implicit connection =>
    SQL"SELECT * FROM mat_capteurs_situations where typesite = 3"
      .as(SensorSituation.parser.*)
  }

  /**
   * Zero matching rows give None; more than one typesite 3 row for the same idcapteur makes
   * singleOpt throw instead of picking one.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 3"""
      .as(SensorSituation.parser.singleOpt)
  }

  override def getQualitometerAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1"""
      .as(SensorSituation.parser.*)
  }

  /**
   * For id 5 and siteId 12, only a row with idcapteur 5, codesite 12, typesite 3 and codeetat 1
   * can be returned.
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1"""
      .as(SensorSituation.parser.singleOpt)
  }
}
