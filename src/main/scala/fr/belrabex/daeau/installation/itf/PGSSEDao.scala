/*
 * Declares data access for dangers. It lists dangers with their type under DangerManagerParams,
 * reads, updates and deletes one danger by its Long id, and lists entities with location and links
 * as of a given date.
 */
package fr.belrabex.daeau.installation.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.domain.survey.danger.CmsDangerWithLinks
import fr.belrabex.daeau.installation.anorms.AnormPGSSEDao
import fr.belrabex.daeau.installation.domain.pgsse.{DangerManagerParams, EntityWithLocationAndLinks}
import fr.belrabex.daeau.installation.model.pgsse.DangerWithType
import org.joda.time.DateTime

/**
 * Guice defaults this trait to AnormPGSSEDao.
 */
@ImplementedBy(classOf[AnormPGSSEDao])
trait PGSSEDao {

  def getDangersWithType(params: DangerManagerParams): Seq[DangerWithType]

  /**
   * Returns the danger directly, not as an Option, so the signature gives no way to report a
   * missing id.
   */
  def getDangerWithId(idDanger: Long): CmsDangerWithLinks

  def updateDanger(danger: CmsDangerWithLinks): Int

  /**
   * situationDate is a Joda DateTime that sets the date at which locations are taken.
   */
  def getDangersWithLocation(situationDate: DateTime): Seq[EntityWithLocationAndLinks]

  def deleteDanger(idDanger: Long): Int
}
