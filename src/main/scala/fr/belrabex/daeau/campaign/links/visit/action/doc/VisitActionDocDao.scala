/*
 * Contract for reading and replacing a visit action's documents, which Guice binds to
 * AnormVisitActionDocDao by default. Methods ending in WC use an implicit connection supplied by
 * the caller.
 */
package fr.belrabex.daeau.campaign.links.visit.action.doc

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormVisitActionDocDao])
trait VisitActionDocDao {

  def getVisitActionDocs(idVisit: Long, idAction: Long): Seq[VisitActionDoc]
  def getVisitActionDocsWC(idVisit: Long, idAction: Long)(implicit c: Connection): Seq[VisitActionDoc]
  def updateVisitActionDocs(idVisit: Long, idAction: Long, visitActionDocs: Seq[VisitActionDoc]): Int
  def updateVisitActionDocsWC(idVisit: Long, idAction: Long, visitActionDocs: Seq[VisitActionDoc])(implicit c: Connection): Int
}
