/*
 * Declares reading and wholesale replacement of a visit's modification records, which Guice binds
 * to the Anorm implementation by default. WC variants take a caller's Connection so they can join
 * an existing transaction.
 */
package fr.belrabex.daeau.campaign.links.visit.modifications

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormVisitModificationDao])
trait VisitModificationDao {
  def getVisitModifications(idVisit: Long): Seq[VisitModification]
  def getVisitModificationsWC(idVisit: Long)(implicit c: Connection): Seq[VisitModification]

  def updateVisitModifications(idVisit: Long, user: String,
                             visitModifications: Seq[VisitModification]): Int

  def updateVisitModificationsWC(idVisit: Long, user: String,
                             visitModifications: Seq[VisitModification])(implicit c: Connection): Int
}
