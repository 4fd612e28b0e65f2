/*
 * Contract for reading and replacing a contributor's codifications, bound to the Anorm class by
 * default. WC methods use the caller's Connection; the others obtain their own.
 */
package fr.belrabex.daeau.referentials.links.codificationContributor

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormCodificationContributor])
trait CodificationContributorDao {
  def getCodificationContributors(idContributor: Long): Seq[CodificationContributor]
  def getCodificationContributorsWC(idContributor: Long)(implicit c: Connection): Seq[CodificationContributor]
  /**
   * Replaces all rows for the contributor and returns the total number of rows affected.
   */
  def updateCodificationContributors(
    idContributor: Long, codificationContributors: Seq[CodificationContributor]): Int
  def updateCodificationContributorsWC(
    idContributor: Long, codificationContributors: Seq[CodificationContributor])(implicit c: Connection): Int
}
