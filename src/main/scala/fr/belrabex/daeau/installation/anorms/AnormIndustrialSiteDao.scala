package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.itf.IndustrialSiteDao
import fr.belrabex.daeau.installation.model.industrialSite.{IndustrialSite, InstallationIndusSite}
import javax.inject.Inject
import play.api.db.Database

/**
  * Anorm implementation for IndustrialSiteDao
  */
class AnormIndustrialSiteDao @Inject()(implicit database: Database) extends IndustrialSiteDao {

  /**
    * Get all Industrial Sites
    * @return Industrial Sites
    */
  override def getAll(): Seq[IndustrialSite] = database.withConnection { implicit c =>
    // The parser reads columns by name, so SELECT * relies on the table keeping those names.
    SQL"""SELECT * from inst_sites_indus""".as(IndustrialSite.parser.*)
  }

  /**
    * Get on industrial site thanks to its id
    *
    * @param installationId the id of the installation
    */
  override def get(installationId: Int): Option[IndustrialSite] = database.withConnection { implicit c =>
    // singleOpt gives None when no row matches and fails if several rows share the code.
    SQL"""SELECT * from inst_sites_indus WHERE codeinstallation=$installationId""".as(IndustrialSite.parser.singleOpt)
  }

  /**
    * Get all installations of type 1 with their industrial site data, if any
    */
  override def getAllInstallationIndusSites(): Seq[InstallationIndusSite] = database.withConnection { implicit c =>
    // Left join keeps type 1 installations that have no industrial site row, so every indus column
    // can be null for them. The installation code is taken from inst because the site table's copy
    // is null on those rows.
    SQL"""SELECT inst.codeinstallation, identifiant, typeinstallation, nom, codecommune,
                   originedonnees, indus.statutactivite, indus.codeactivite, indus.codeactivite2, indus.codeactivite3,
                   indus.codeactivite4, indus.personnel, indus.trancheeffectif, indus.siret, indus.categorieactivite,
                   indus.icpe, indus.conventiondeversement, indus.datedebutconvention, indus.datefinconvention
            from aep_installations as inst
                     left join inst_sites_indus as indus on(inst.codeinstallation = indus.codeinstallation)
            where inst.typeinstallation = 1""".as(InstallationIndusSite.parser.*)
  }

  /**
    * Update an industrial Site
    *
    * @param industrialSite the modified industrial Site
    * @return 1 if the industrial site has been updated, 0 else.
    */
  override def updateIndustrialSite(industrialSite: IndustrialSite): Int = database.withConnection { implicit c =>
    // Opens its own connection. Callers already holding a connection, such as inside a
    // transaction, should use updateWCIndustrialSite instead.
    updateWCIndustrialSite(industrialSite)
  }

  /**
    * Update an industrial Site
    *
    * @param industrialSite the modified industrial Site
    * @return 1 if the industrial site has been updated, 0 else.
    */
  override def updateWCIndustrialSite(industrialSite: IndustrialSite)(implicit c: Connection): Int =
    // Every column is overwritten, so a None field writes NULL rather than keeping the stored
    // value. The row is matched on industrialSite.id. When no row has that code, nothing is
    // inserted and 0 is returned.
    SQL"""UPDATE inst_sites_indus SET
                statutactivite = ${industrialSite.activityStatus},
                codeactivite = ${industrialSite.activityCode},
                codeactivite2 = ${industrialSite.activityCode2},
                codeactivite3 = ${industrialSite.activityCode3},
                codeactivite4 = ${industrialSite.activityCode4},
                siteredeveloppe = ${industrialSite.redevelopedSite},
                siteremisaneuf = ${industrialSite.refurbishedSite},
                personnel = ${industrialSite.staff},
                trancheeffectif = ${industrialSite.effectiveTranche},
                siret = ${industrialSite.siret},
                categorieactivite = ${industrialSite.categoryActivity},
                icpe = ${industrialSite.icpe},
                conventiondeversement = ${industrialSite.dischargeAgreement},
                datedebutconvention = ${industrialSite.agreementStartDate.map(_.toDate)},
                datefinconvention = ${industrialSite.agreementEndDate.map(_.toDate)}
        WHERE codeinstallation = ${industrialSite.id}""".executeUpdate()

  /**
    * Create an Industrial Site
    * @param industrialSite the industrial Site to create
    * @return 1 if the industrial site has been created, 0 else.
    */
  override def createIndustrialSite(industrialSite: IndustrialSite, id: Int): Int = database.withConnection { implicit c =>
    // Opens its own connection. Use createWCIndustrialSite to insert on a caller's connection or
    // transaction.
    createWCIndustrialSite(industrialSite, id)
  }

  /**
    * Create an Industrial Site
    * @param industrialSite the industrial Site to create
    * @return 1 if the industrial site has been created, 0 else.
    */
  override def createWCIndustrialSite(industrialSite: IndustrialSite, id: Int)(implicit c: Connection): Int =
    // The codeinstallation comes from the id argument, not from industrialSite.id. Date options
    // map to NULL when empty.
    SQL"""INSERT INTO inst_sites_indus (codeinstallation, statutactivite, codeactivite, codeactivite2,
                                           codeactivite3, codeactivite4, siteredeveloppe, siteremisaneuf,
                                           personnel, trancheeffectif, siret, categorieactivite, icpe, conventiondeversement,
                                           datedebutconvention, datefinconvention)
              VALUES (
              $id,
              ${industrialSite.activityStatus},
              ${industrialSite.activityCode},
              ${industrialSite.activityCode2},
              ${industrialSite.activityCode3},
              ${industrialSite.activityCode4},
              ${industrialSite.redevelopedSite},
              ${industrialSite.refurbishedSite},
              ${industrialSite.staff},
              ${industrialSite.effectiveTranche},
              ${industrialSite.siret},
              ${industrialSite.categoryActivity},
              ${industrialSite.icpe},
              ${industrialSite.dischargeAgreement},
              ${industrialSite.agreementStartDate.map(_.toDate)},
              ${industrialSite.agreementEndDate.map(_.toDate)}
              )""".executeUpdate()
}
