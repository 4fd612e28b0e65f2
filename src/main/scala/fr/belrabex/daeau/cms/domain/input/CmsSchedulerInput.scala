/*
 * Carries a scheduler item's id with an optional status, login and update date, and its companion
 * object defines no members.
 */
package fr.belrabex.daeau.cms.domain.input

import org.joda.time.DateTime

case class CmsSchedulerInput(id: Int,
                             status: Option[Int],
                             login: Option[String],
                             updateDate: Option[DateTime])

object CmsSchedulerInput
