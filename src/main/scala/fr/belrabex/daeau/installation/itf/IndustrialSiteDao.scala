/*
 * Declares the data-access contract for industrial sites: reading all sites, reading one by
 * installation id, reading the installation-to-site records, and creating or updating a site. The
 * update and create calls each have a variant that takes an implicit java.sql.Connection, so the
 * caller supplies the connection that the write runs on.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormIndustrialSiteDao
import fr.belrabex.daeau.installation.model.industrialSite.{IndustrialSite, InstallationIndusSite}

/**
 * Guice injects AnormIndustrialSiteDao wherever this trait is requested and no explicit binding
 * overrides it.
 */
@ImplementedBy(classOf[AnormIndustrialSiteDao])
trait IndustrialSiteDao {

  def getAll(): Seq[IndustrialSite]

  def get(installationId: Int): Option[IndustrialSite]

  def getAllInstallationIndusSites(): Seq[InstallationIndusSite]

  def updateIndustrialSite(industrialSite: IndustrialSite): Int

  def updateWCIndustrialSite(industrialSite: IndustrialSite)(implicit c: Connection): Int

  /**
   * The id is passed apart from the site value rather than read from it.
   */
  def createIndustrialSite(industrialSite: IndustrialSite, id: Int): Int

  def createWCIndustrialSite(industrialSite: IndustrialSite, id: Int)(implicit c: Connection): Int

}
