/*
 * Returns the subscription situations of one site for site type 7, read from
 * mat_abonnements_situations over a connection held only for this query.
 */
package fr.belrabex.daeau.materiel.anorms.subscription.assignment

import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation
import fr.belrabex.daeau.materiel.itf.subscription.assignment.SubscriptionInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSubscriptionInstallationAssignmentDao @Inject() (implicit logUtil : LogUtil, database : Database) extends SubscriptionInstallationAssignmentDao {

  override def getInstallationAssignements(siteId: Int): Seq[SubscriptionSituation] = {
    database.withConnection { implicit c =>
      // Anorm sends siteId as a bind parameter rather than as SQL text; only rows with state code
      // 1 are kept, and no match yields an empty Seq.
      SQL"""select * from mat_abonnements_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1""".as(SubscriptionSituation.parser.*)
    }
  }

}
