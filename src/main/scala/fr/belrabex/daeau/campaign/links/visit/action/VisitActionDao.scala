/*
 * Defines loading and wholesale replacement of a visit's actions with their document links; Guice
 * binds it to the Anorm implementation by default. Methods ending in WC run on a caller-supplied
 * Connection instead of opening one.
 */
package fr.belrabex.daeau.campaign.links.visit.action

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormVisitActionDao])
trait VisitActionDao {
  def getVisitActions(idVisit : Long) : Seq[VisitActionWithLinks]

  def getVisitActionsWC(idVisit : Long)(implicit c: Connection) : Seq[VisitActionWithLinks]

  def updateVisitActions(idVisit : Long, visitActions : Seq[VisitActionWithLinks]) : Int

  def updateVisitActionsWC(idVisit : Long, visitActions : Seq[VisitActionWithLinks])(implicit c: Connection) : Int
}
