/*
 * Loads all subscription types from the shared mat_types table, borrowing a connection from the
 * injected Play database for the single query.
 */
package fr.belrabex.daeau.materiel.anorms.subscription

import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionType
import fr.belrabex.daeau.materiel.itf.subscription.SubscriptionTypeDao
import play.api.db.Database

class AnormSubscriptionTypeDao @Inject() (implicit database : Database) extends SubscriptionTypeDao {
  override def getAll(): Seq[SubscriptionType] = {
    database.withConnection { implicit c =>
      // The champ filter keeps only subscription-type rows; SubscriptionType.parser maps each row,
      // and no matching rows gives an empty Seq.
      SQL"select * from mat_types where champ='MAT_ABONNEMENT.TYPE'".as(SubscriptionType.parser.*)
    }
  }
}
