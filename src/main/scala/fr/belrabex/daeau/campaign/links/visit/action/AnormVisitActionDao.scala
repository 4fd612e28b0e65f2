/*
 * Loads and rewrites the actions of a visit with Anorm SQL on a Play Database, and attaches each
 * action's documents through the injected document DAO. Each operation has two forms: the plain
 * one opens a connection for reads or a transaction for writes and delegates to its WC form. The
 * WC form takes an implicit Connection, so callers can compose it in a larger transaction, and it
 * reads or writes documents on that same connection.
 */
package fr.belrabex.daeau.campaign.links.visit.action

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.campaign.links.visit.action.doc.VisitActionDocDao
import javax.inject.Inject
import play.api.db._

class AnormVisitActionDao @Inject()(implicit database: Database, visitActionDocDao: VisitActionDocDao)
  extends VisitActionDao {
  override def getVisitActions(idVisit : Long) : Seq[VisitActionWithLinks]= database.withConnection { implicit c =>
    getVisitActionsWC(idVisit)
  }

  override def getVisitActionsWC(idVisit : Long)
              (implicit c: Connection) : Seq[VisitActionWithLinks] = {
    // Rows come back ordered by action code, so the result order is stable between calls.
    val actions = SQL"SELECT * FROM inst_visites_actions WHERE codevisite = $idVisit order by codeaction asc".as(VisitAction.parser *)
    // Documents are fetched once per action; an action parsed without an id fails on get.
    actions.map(action => new VisitActionWithLinks(
      action,
      Some(visitActionDocDao.getVisitActionDocsWC(idVisit, action.idAction.get))
    ))
  }
  
  /**
   * The transaction makes the delete and every reinsert commit together or roll back together.
   */
  override def updateVisitActions(idVisit : Long, visitActions : Seq[VisitActionWithLinks]) : Int = database.withTransaction { implicit c =>
    updateVisitActionsWC(idVisit, visitActions)
  }

  override def updateVisitActionsWC(idVisit : Long, visitActions : Seq[VisitActionWithLinks])
               (implicit c: Connection) : Int = {
    // Replaces the visit's actions wholesale: all its rows are deleted, then the given list is
    // reinserted, so actions left out are removed. The result adds deleted rows, inserted rows and
    // document updates.
    // Held until the transaction ends, so concurrent saves cannot read the same maximum.
    SQL"LOCK TABLE inst_visites_actions IN EXCLUSIVE MODE".execute()
    SQL"DELETE FROM inst_visites_actions WHERE codevisite = $idVisit".executeUpdate() +
      visitActions.map(visitAction => {
        // A missing or negative id gets the next free action code
        val idAction = {
          if (visitAction.idAction.getOrElse(-1L) < 0) {
            // The maximum spans every visit's actions, not just this one: if the highest code in
            // the table is 41, the new action gets 42. Each insert runs before the next element is
            // mapped, so a second new action in the same call reads 42 and gets 43.
            SQL"select coalesce(max(codeaction),0) from inst_visites_actions".as(long("coalesce").single) + 1
          } else {
            // Zero and positive ids are reused unchanged.
            visitAction.idAction.get
          }
        }
        SQL"""INSERT INTO inst_visites_actions (codeinstallation, codecampagne, codevisite, responsabilite, commentaires, echeance,
                                                        codeaction, libelle, localisation, categorie, risque, datecorrection,
                                                        commentairecorrection, typeintervention, typeequipement)
                  VALUES (
                     ${visitAction.idInstallation},
                     ${visitAction.idCampaign},
                     $idVisit,
                     ${visitAction.responsible},
                     ${visitAction.comment},
                     ${visitAction.deadline},
                     $idAction,
                     ${visitAction.name},
                     ${visitAction.localisation},
                     ${visitAction.category},
                     ${visitAction.risk},
                     ${visitAction.correctionDate.map(_.toDate)},
                     ${visitAction.commentCorrection},
                     ${visitAction.interventionType},
                     ${visitAction.equipmentType})""".executeUpdate() +
          visitAction.link_documents.map(links => {
              // Links are saved under the final code, so a newly numbered action's documents point
              // at its generated code; without links this adds 0.
              visitActionDocDao.updateVisitActionDocsWC(idVisit, idAction, links)
            }).getOrElse(0)
        }
      ).sum
  }
}
