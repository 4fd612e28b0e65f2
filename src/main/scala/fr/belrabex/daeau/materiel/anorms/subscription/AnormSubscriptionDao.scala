/*
 * Reads and writes subscription rows in mat_abonnements through Anorm SQL interpolation on the
 * injected Play Database. Each method opens its own connection, so nothing is shared between
 * calls. create alone runs inside a transaction, because it has to work out the next id before it
 * inserts. Joda DateTime values are turned into java.util.Date before binding, and Option values
 * bind as SQL NULL when empty.
 */
package fr.belrabex.daeau.materiel.anorms.subscription

import javax.inject.Inject

import fr.belrabex.daeau.materiel.domain.Input.SubscriptionInput
import anorm.JodaParameterMetaData._
import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.materiel.domain.model.subscription.Subscription
import fr.belrabex.daeau.materiel.itf.subscription.SubscriptionDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormSubscriptionDao @Inject()(implicit database: Database) extends SubscriptionDao {

  override def get(idSubscription: Int) : Option[Subscription] = database.withConnection { implicit c =>
    // singleOpt returns None when no row matches and fails if more than one row does.
    SQL"SELECT * FROM mat_abonnements where idAbonnement=$idSubscription".as(Subscription.parser.singleOpt)
  }

  override def getAll() : Seq[Subscription] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_abonnements""".as(Subscription.parser.*)
  }

  /**
   * A subscription qualifies if its manager code equals contributorCode, or if it has an open
   * situation (codeetat 1, no end date) on a site linked to login. That site's typesite must match
   * the user's station type mapped to a number; for example, 'HYDRO' maps to 4. The text
   * identifiant is converted with to_number so it can be compared with codesite. distinct removes
   * the duplicates that the joins produce when several situations match.
   */
  override def getAll(contributorCode: Double, login: String): Seq[Subscription] = database.withConnection { implicit c =>
    SQL"""
            select distinct ma.*
            from mat_abonnements as ma left join mat_abonnements_situations mas on ma.idabonnement = mas.idabonnement left join utilisateurs_stations us on mas.codesite = to_number(us.identifiant, '9999999999999')
            where ((ma.codegestionnaire=$contributorCode and ma.codegestionnaire notnull) or (
                        mas.typesite=case when us.typestation='PIEZO' then 1
                                          when us.typestation='PLUVIO' then 2
                                          when us.typestation='QUALITO' then 3
                                          when us.typestation='HYDRO' then 4
                                          when us.typestation='PRODUCTION' then 5
                                          when us.typestation='DISTRIBUTION' then 6
                                          when us.typestation='INSTALLATION' then 7
                                          else 0 end and mas.codeetat=1 and datefinsituation isnull and us.login=$login))
        """.as(Subscription.parser.*)
  }

  /**
   * The date must fall in the half-open range [datesituation, datefinsituation); a null end date
   * means the situation is still open. Only situations with typesite 1 and codeetat 1 for site id
   * are considered.
   */
  override def getAllSubscriptionByEvent(id: Int, date: DateTime): Seq[Subscription] = database.withConnection { implicit c =>
    SQL"""
      select mat.* from mat_abonnements as mat right join mat_abonnements_situations as sit on mat.idabonnement = sit.idabonnement where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
    """.as(Subscription.parser.*)
  }

  /**
   * Returns the number of rows changed, which is 0 when idSubscription matches no row.
   * idSubscription itself is never rewritten.
   */
  override def update(sub: Subscription): Int = database.withConnection {implicit  c =>
    SQL"""UPDATE mat_abonnements SET
           codeGestionnaire = ${sub.managerCode},
           codeReseau = ${sub.networkCode},
           noLigne = ${sub.numLine},
           noVoie = ${sub.numPath},
           codeOperateur = ${sub.operatorCode},
           typeAbonnement = ${sub.subscriptionType},
           dateOuverture = ${sub.openingDate.map(_.toDate)},
            dateFermeture = ${sub.closingDate.map(_.toDate)},
            commentaire = ${sub.comment},
            jobExecutionId = ${sub.jobExecutionId},
            dateMaj = ${sub.updateDate.map(_.toDate)},
            loginMaj = ${sub.updateLogin},
             volumetransmission= ${sub.volumetransmission}
           WHERE idAbonnement = ${sub.idSubscription}  """
        .executeUpdate()
  }

  override def create(abo : SubscriptionInput) : (Int, Int) = database.withTransaction { implicit c =>

    // The exclusive lock makes concurrent creates wait until this transaction ends, so two callers
    // cannot read the same max and insert the same id.
    SQL"LOCK TABLE mat_abonnements IN EXCLUSIVE MODE".execute()
    // next id is the highest existing one plus one
    val id = SQL"SELECT coalesce(max(idAbonnement)+1, 1) as id FROM mat_abonnements".as(scalar[Int].singleOpt).getOrElse(1)
    // Example: if the current max id is 41, the new row gets id 42; on an empty table coalesce
    // yields 1. The method returns the new id together with the insert's row count.
    val result = SQL"""
            INSERT INTO mat_abonnements(
                idAbonnement,
                codeGestionnaire,
                codeReseau,
                noLigne,
                noVoie,
                codeOperateur,
                typeAbonnement,
                dateOuverture,
                dateFermeture,
                commentaire,
                jobExecutionId,
                dateMaj,
                loginMaj,
                volumetransmission
            ) VALUES (
                $id,
                ${abo.managerCode},
                ${abo.networkCode},
                ${abo.numLine},
                ${abo.numPath},
                ${abo.operatorCode},
                ${abo.subscriptionType},
                ${abo.openingDate.map(_.toDate)},
                ${abo.closingDate.map(_.toDate)},
                ${abo.comment},
                ${abo.jobExecutionId},
                ${abo.updateDate.map(_.toDate)},
                ${abo.updateLogin},
                ${abo.volumetransmission}
            )
        """.executeUpdate()
    (id, result)
  }

  /**
   * Returns the number of rows deleted, which is 0 if the id is absent.
   */
  override def delete(subscriptionId: Int): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM mat_abonnements WHERE idAbonnement = $subscriptionId  ".executeUpdate()
  }

  /**
   * A line counts as active while its closing date is null or still in the future. singleOpt fails
   * if several such subscriptions share the line.
   */
  override def getByNoLigneActive(ligne : String) : Option[Int] = database.withConnection { implicit c =>
    SQL"""select idAbonnement from  mat_abonnements WHERE noLigne = $ligne
         and (dateFermeture is null or dateFermeture > now())
         """.as(scalar[Int].singleOpt)
  }

  /**
   * Rows with a null dateFermeture are excluded, because comparing null with now() is never true.
   */
  override def getByNoLigneInActive(ligne : String) : Option[Int] = database.withConnection { implicit c =>
    SQL"""select idAbonnement from  mat_abonnements WHERE noLigne = $ligne
         and  dateFermeture < now()
         """.as(scalar[Int].singleOpt)
  }
}
