/*
 * Returns the subscription situations of one site for site type 2, read from
 * mat_abonnements_situations over a connection held only for this query.
 */
package fr.belrabex.daeau.materiel.anorms.subscription.assignment

import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation
import fr.belrabex.daeau.materiel.itf.subscription.assignment.SubscriptionPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSubscriptionPluviometerAssignmentDao @Inject() (implicit logUtil : LogUtil, database : Database) extends SubscriptionPluviometerAssignmentDao {
  override def getPluviometerAssignements(siteId: Int): Seq[SubscriptionSituation] = {
    database.withConnection { implicit c =>
      // Anorm sends siteId as a bind parameter rather than as SQL text; only rows with state code
      // 1 are kept, and no match yields an empty Seq.
      SQL"""select * from mat_abonnements_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(SubscriptionSituation.parser.*)
    }
  }
}
