/*
 * Reads and replaces the modification rows of one visit in inst_visites_inst_maj with Anorm. Each
 * operation comes in two forms: the plain form opens its own connection from the injected
 * Database, and the WC form runs on a caller's implicit Connection. The plain update wraps its WC
 * form in a transaction.
 */
package fr.belrabex.daeau.campaign.links.visit.modifications

import java.sql.Connection

import javax.inject.Inject
import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormVisitModificationDao @Inject()(implicit database: Database)
  extends VisitModificationDao {

  override def getVisitModifications(idVisit: Long): Seq[VisitModification] = {
    database.withConnection{ implicit connection =>
      getVisitModificationsWC(idVisit)
    }
  }

  override def getVisitModificationsWC(idVisit: Long)(implicit c: Connection): Seq[VisitModification] = {
    SQL"""SELECT * FROM inst_visites_inst_maj WHERE codevisite = $idVisit""".as(VisitModification.parser.*)
  }

  override def updateVisitModifications(idVisit: Long, user: String,
                             visitModifications: Seq[VisitModification]): Int = {
    // A transaction makes the delete and the reinserts commit or roll back together, so a failed
    // insert keeps the old rows.
    database.withTransaction { implicit connection =>
      updateVisitModificationsWC(idVisit, user, visitModifications)
    }
  }

  override def updateVisitModificationsWC(idVisit: Long, user: String,
                             visitModifications: Seq[VisitModification])(implicit c: Connection): Int = {


    // Returns deleted plus inserted row counts: 3 old rows replaced by 2 new ones gives 5. An
    // empty sequence only deletes.
    SQL"""DELETE FROM inst_visites_inst_maj WHERE codevisite = $idVisit""".executeUpdate() +
      visitModifications.map((visitModification: VisitModification) => {
        // A row without updateDate is stamped with the current time, and a row without updateLogin
        // gets the user argument.
        val newDate = visitModification.updateDate.map(_.toDate()).getOrElse(DateTime.now().toDate())
        SQL"""INSERT INTO inst_visites_inst_maj (codeinstallation, codecampagne, codevisite, modification, valeuravant, valeurapres,
                                                        loginmaj, datemaj)
                  VALUES (
                     ${visitModification.idInstallation},
                     ${visitModification.idCampaign},
                     $idVisit,
                     ${visitModification.field},
                     ${visitModification.previousValue},
                     ${visitModification.newValue},
                     ${visitModification.updateLogin.getOrElse[String](user)},
                     $newDate)""".executeUpdate()

      }).sum
  }

}
