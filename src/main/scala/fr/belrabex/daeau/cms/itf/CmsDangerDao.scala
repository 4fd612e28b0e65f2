/*
 * Contract for dangers recorded on visits: read them by visit or by site and date, and replace a
 * visit's dangers along with an optional visit date.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsDangerDao
import fr.belrabex.daeau.cms.domain.survey.danger.{CmsDanger, CmsDangerWithLinks}
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormCmsDangerDao])
trait CmsDangerDao {
  def getCmsDangers(idVisit: Long): Seq[CmsDangerWithLinks]

  def getCmsDangersWC(idVisit: Long)(implicit c: Connection): Seq[CmsDangerWithLinks]

  /**
   * This overload keys on site code, site type and a situation date instead of a visit, and yields
   * plain CmsDanger values rather than the linked form.
   */
  def getCmsDangersWC(siteCode: Long, siteType: Long, situationDate: DateTime)(implicit c: Connection): Seq[CmsDanger]

  def updateCmsDangers(idVisit: Long, visitDate: Option[DateTime], cmsDangers: Seq[CmsDangerWithLinks]): Int

  def updateCmsDangersWC(idVisit: Long, visitDate: Option[DateTime], cmsDangers: Seq[CmsDangerWithLinks])(implicit c: Connection): Int
}
