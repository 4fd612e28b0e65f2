/*
 * Reads and replaces the documents attached to one action of a visit, stored in table
 * inst_visites_actions_doc, using Anorm over a Play Database. Each operation comes in two forms:
 * one opens its own connection, or a transaction for the update, and delegates to the WC form,
 * which runs on a connection the caller supplies so it can share work with other statements.
 */
package fr.belrabex.daeau.campaign.links.visit.action.doc

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

case class AnormVisitActionDocDao @Inject() (implicit val database: Database) extends VisitActionDocDao{
  override def getVisitActionDocs(idVisit: Long, idAction: Long): Seq[VisitActionDoc] = {
    database.withConnection {
      implicit c =>
        getVisitActionDocsWC(idVisit, idAction)(c)
    }
  }

  override def getVisitActionDocsWC(idVisit: Long, idAction: Long)(implicit c: Connection): Seq[VisitActionDoc] = {
    // Returns an empty Seq when the visit and action have no documents.
    SQL"SELECT * FROM inst_visites_actions_doc WHERE codevisite = $idVisit and codeaction = $idAction".as(VisitActionDoc.parser *)
  }

  override def updateVisitActionDocs(idVisit: Long, idAction: Long, visitActionDocs: Seq[VisitActionDoc]): Int = {
    // A transaction keeps the delete and the inserts together, so a failed insert rolls back the
    // delete and the old documents stay.
    database.withTransaction {
      implicit c =>
        updateVisitActionDocsWC(idVisit, idAction, visitActionDocs)
    }
  }

  // Replaces the action's documents: deletes the existing rows, then inserts the given ones
  override def updateVisitActionDocsWC(idVisit: Long, idAction: Long, visitActionDocs: Seq[VisitActionDoc])(implicit c: Connection): Int = {
    // Returns deleted plus inserted row counts: replacing 2 old rows with 3 new gives 5. An empty
    // Seq only deletes. The visit and action keys come from the arguments, not from each document.
    SQL"DELETE FROM inst_visites_actions_doc WHERE codevisite = $idVisit and codeaction = $idAction".executeUpdate() +
      (for (visitActionDoc <- visitActionDocs)
        yield SQL"""INSERT INTO inst_visites_actions_doc (codeinstallation, codecampagne, codevisite, codeaction, documentname, description)
                  VALUES (
                     ${visitActionDoc.idInstallation},
                     ${visitActionDoc.idCampaign},
                     $idVisit,
                     $idAction,
                     ${visitActionDoc.docName},
                     ${visitActionDoc.description}
              )""".executeUpdate()).sum
  }
}
