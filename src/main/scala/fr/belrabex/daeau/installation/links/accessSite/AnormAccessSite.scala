package fr.belrabex.daeau.installation.links.accessSite

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormAccessSite @Inject() (implicit database: Database) extends InstallationAccessSiteDao {

  /**
    * Get the accessSite of an Installation
    * @param idStation id Installation
    */
  override def getAccessSites(idStation: Long): Seq[AccessSite] = {
    // The pooled connection is released when the block returns.
    database.withConnection { implicit c =>
      getAccessSitesWC(idStation)
    }
  }

  /**
    * Get the accessSite of an Installation
    * @param idStation id Installation
    * @param c Connection
    */
  override def getAccessSitesWC(idStation: Long)(implicit c: Connection):  Seq[AccessSite] = {
    // Anorm binds idStation as a query parameter; no matching rows yields an empty Seq.
    SQL"SELECT * FROM INST_ACCES_SITE WHERE codeinstallation = $idStation".as(AccessSite.parser.*)
  }

  /**
    * Update the accessSite of an installation
    * @param idStation id installation
    * @param accessSites new accessSites
    */
  override def updateAccessSites(idStation: Long, accessSites: Seq[AccessSite]): Int = {
    database.withConnection{ implicit c =>
      updateAccessSitesWC(idStation, accessSites)
    }
  }

  /**
    * Update the accessSite of an installation
    * @param idStation id Installation
    * @param accessSites new accessSites
    * @param c Connection
    */
  override def updateAccessSitesWC(idStation: Long, accessSites: Seq[AccessSite])(implicit c: Connection): Int = {
    // Replaces every row of the installation: existing rows are deleted, then each given site is
    // inserted. The result adds both counts, e.g. 2 deleted plus 3 inserted gives 5; an empty list
    // only deletes.
    SQL"DELETE FROM INST_ACCES_SITE WHERE codeinstallation = $idStation".executeUpdate() +
      accessSites.map(accessSite => {
        // The column list must stay in the same order as the values below; each insert adds its
        // row count to the sum.
        SQL"""INSERT INTO INST_ACCES_SITE (codeinstallation, sitecloture, typecloture, hauteurcloture, etatcloture,
                                                portail, typeportail, etatportail, boiteacles, typecles, etatboite, panneaurestrictionacces,
                                                etatpanneau, typeaccess, marquefermeture, modelefermeture)
          VALUES (
             $idStation,
             ${accessSite.fence},
             ${accessSite.fenceType},
             ${accessSite.fenceHeight},
             ${accessSite.fenceState},
             ${accessSite.portal},
             ${accessSite.portalType},
             ${accessSite.portalState},
             ${accessSite.keyBox},
             ${accessSite.typekeys},
             ${accessSite.keyBoxState},
             ${accessSite.panelAccessRestriction},
             ${accessSite.panelState},
             ${accessSite.accessType},
             ${accessSite.closingBrand},
             ${accessSite.closingModel}
      )""".executeUpdate()
      }).sum
  }
}
