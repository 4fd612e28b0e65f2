/*
 * Reads rows of mat_divers_situations limited to typesite 3 and maps them through
 * VariousSituation.parser, each method opening its own connection; id lookups ignore codeetat,
 * while the per-site methods also need a matching codesite and codeetat 1.
 */
package fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.belrabex.daeau.materiel.itf.variousMateriel.assignment.VariousQualitometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormVariousQualitometerAssignmentDao @Inject()(implicit logUtil:LogUtil,
                                              database: Database) extends VariousQualitometerAssignmentDao {

  override def getAll: Seq[VariousSituation] = database.withConnection{ implicit c =>
    SQL"""SELECT * FROM mat_divers_situations where typesite = 3""".as(VariousSituation.parser.*)
  }

  /**
   * singleOpt gives None when no row matches and fails if several do.
   */
  override def get(id: Int): Option[VariousSituation] = database.withConnection{ implicit c =>
    SQL"""select * from mat_divers_situations where id = $id and typesite = 3""".as(VariousSituation.parser.singleOpt)
  }

  /**
   * Anorm's interpolator binds $siteId as a parameter rather than splicing it into the text.
   */
  override def getQualitometerAssignements(siteId: Int): Seq[VariousSituation] = database.withConnection{ implicit c =>
    SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1""".as(VariousSituation.parser.*)
  }

  /**
   * Gives None when the id exists under another site or with codeetat other than 1.
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[VariousSituation] = database.withConnection{ implicit c =>
    SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1""".as(VariousSituation.parser.singleOpt)
  }

}
