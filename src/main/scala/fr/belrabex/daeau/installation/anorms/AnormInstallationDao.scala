/*
 * Reads and writes installation records in aep_installations through Anorm SQL, together with the
 * link tables that hang off each installation. Most operations come in pairs: a public method
 * opens a connection or transaction from the injected Database and hands it to a WC variant that
 * takes an implicit Connection, so several writes can share one transaction. Reading with links
 * loads the base row, then asks each injected link DAO for its rows on the same connection.
 * Writing with links writes the base row first, then passes each optional link list to its DAO.
 * Delete and merge empty or move the link rows before removing the installation row.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.ExploitationSamplingPointDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sample.InstallationSampleDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.SampleCasingDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankDao
import fr.belrabex.daeau.agri_mobile.survey.domain.InstallationWithGeo
import fr.belrabex.daeau.installation.domain.output.{InstallationJobIdOutput, InstallationsOutput}
import fr.belrabex.daeau.installation.domain.{BoreholeWithLinks, InstallationLinks, InstallationWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationDao
import fr.belrabex.daeau.installation.itf.borehole.InstallationBoreholeDao
import fr.belrabex.daeau.installation.links.accessCasing.InstallationAccessCasingDao
import fr.belrabex.daeau.installation.links.accessSite.InstallationAccessSiteDao
import fr.belrabex.daeau.installation.links.accessType.InstallationAccessTypeDao
import fr.belrabex.daeau.installation.links.building.BuildingDao
import fr.belrabex.daeau.installation.links.elecCom.InstallationElecComDao
import fr.belrabex.daeau.installation.links.equipements.InstallationEquipmentDao
import fr.belrabex.daeau.installation.links.keyPossessor.InstallationKeyPossessorDao
import fr.belrabex.daeau.installation.links.prevention.InstallationPreventionDao
import fr.belrabex.daeau.installation.links.protection.InstallationProtectionDao
import fr.belrabex.daeau.installation.links.staffSafety.InstallationStaffSafetyDao
import fr.belrabex.daeau.installation.model._
import fr.belrabex.daeau.installation.model.borehole.InstallationBorehole
import fr.belrabex.daeau.installation.utils.MergeUtil
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.aquifer.StationAquiferDao
import fr.belrabex.daeau.station.links.arrangements.StationArrangementDao
import fr.belrabex.daeau.station.links.casings.StationCasingDao
import fr.belrabex.daeau.station.links.contributor.{StationContributorDao, StationContributorLink}
import fr.belrabex.daeau.station.links.geo.StationGeoDataDao
import fr.belrabex.daeau.station.links.lithology.StationLithologyDao
import fr.belrabex.daeau.station.links.stationlink.StationLinkDao
import fr.belrabex.daeau.station.links.usages.StationUsageDao
import fr.belrabex.daeau.station.model.StationCode
import fr.belrabex.utils.AnormStationUtilDao.setInstallationUpdateDate
import fr.belrabex.utils.StationTypeUtil._
import fr.belrabex.utils.StringUtil.{inList, normalize}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Implements InstallationDao over the injected Database, which is implicit so helpers needing it
 * resolve it. The station-level DAOs are keyed by a station type (INSTALLATION or BOREHOLE) plus
 * id. The installation-level DAOs are keyed by the installation id alone.
 */
class AnormInstallationDao @Inject()(
      implicit database: Database,
      stationAquiferDao: StationAquiferDao,
      stationArrangementDao: StationArrangementDao,
      stationGeoDataDao: StationGeoDataDao,
      stationCasingDao: StationCasingDao,
      stationContributorDao: StationContributorDao,
      stationLithologyDao: StationLithologyDao,
      stationUsageDao: StationUsageDao,
      stationLinkDao: StationLinkDao,
      installationElecComDao: InstallationElecComDao,
      installationAccessTypeDao: InstallationAccessTypeDao,
      installationAccessCasingDAo: InstallationAccessCasingDao,
      installationAccessSiteDao: InstallationAccessSiteDao,
      installationKeyPossessorDao: InstallationKeyPossessorDao,
      installationProtectionDao: InstallationProtectionDao,
      installationStaffSafetyDao: InstallationStaffSafetyDao,
      installationPreventionDao: InstallationPreventionDao,
      installationBoreholeDao: InstallationBoreholeDao,
      installationEquipmentDao: InstallationEquipmentDao,
      buildingDao: BuildingDao,
      installationSampleDao: InstallationSampleDao,
      sampleCasingDao: SampleCasingDao,
      sampleTankDao: SampleTankDao,
      exploitationSamplingPointDao: ExploitationSamplingPointDao
  ) extends InstallationDao {

  /**
   * Returns installations with one manager and one operator contributor attached, found in
   * lien_installations_intervenants by type code and labelled from codes_sandre. Installations
   * without such a link still appear, with null contributor columns. One with two links of the
   * same type appears once per link. allowedStation is only applied when queryParams is given.
   */
  def getAll(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None, administratorTypeCode: Option[String] = None, operatorTypeCode: Option[String] = None): Seq[InstallationsOutput] = database.withConnection { implicit c =>
    // Type code picking the contributor shown in the gestionnaire columns: 0 when absent, and
    // trimmed before parsing, so " 3 " gives 3. A non-numeric value makes toInt throw
    // NumberFormatException before any query runs.
    val adCode: Int = administratorTypeCode.getOrElse("0").trim.toInt
    // Same parsing for the contributor shown in the exploitant columns, defaulting to 4.
    val opCode: Int = operatorTypeCode.getOrElse("4").trim.toInt
    // The only difference between the branches is the select list, the row filter, the search and
    // the limit. The two contributor joins are identical in all three.
    queryParams match {
      case Some(params) =>
        // Explicit column list, used instead of a.* when filtering, so the projection stays fixed
        // once a search join adds communes columns.
        val allCol = "a.codeinstallation, a.identifiant, a.nom, a.typeinstallation, a.descriptif, a.datecreation, a.x, a.y, a.typeprojection, a.mnemonique, a.codecommune, a.codecommunedeclaration," +
          " a.adresse, a.altitude, a.commentaire, a.datedeclaration, a.numerodeclaration, a.datefin, a.commentairefermeture, a.loginmaj, a.datemaj, a.confidentiel, a.codemodeexecution," +
          " a.codeetat, a.codeproprietaire, a.originedonnees, a.codeexploitation, a.jobexecutionid, a.codemaitreoeuvre, a.designation, a.statut, a.loginstatut, a.datestatut, a.codeuge, a.codesousuge"
        // the search text is embedded in a literal, so its quotes are doubled
        val requestSearch: String = params.search.map(_.replace("'", "''")).map(x => "LEFT JOIN communes t ON a.codecommune = t.codecommune WHERE " +
          normalize("t.nom") + " LIKE " + normalize("'%" + x + "%'") + " OR " +
          normalize("a.nom") + " LIKE " + normalize("'%" + x + "%'") + " OR " +
          "LOWER(a.identifiant) LIKE LOWER('%" + x + "%')" + " OR " +
          "CAST(a.codeinstallation AS VARCHAR) LIKE '%" + x + "%'"
        ).getOrElse("")
        // Spliced as raw text after ORDER BY, e.g. limit Some(50) gives "LIMIT 50", and None adds
        // nothing so every matching row is returned.
        val requestLimit: String = params.limit.map(x => "LIMIT " + x).getOrElse("")
        // The allowed ids are bound as a list parameter ($ids), not spliced, and restrict the base
        // rows before the joins.
        allowedStation match {
          case Some(ids) =>
            // The search clause joins communes as t, since c already names the operator subquery.
            // The clause is substring matching: a search of "12" also matches codes 112 and 1203
            // through the CAST on codeinstallation.
            SQL"""select #$allCol,
                            b.codeintervenant as codegestionnaire,
                            b.nomintervenant as nomgestionnaire,
                            b.typeintervenant as typegestionnaire,
                            b.libelletypeintervenant as gestionnaire,
                            c.codeintervenant as codeexploitant,
                            c.nomintervenant as nomexploitant,
                            c.typeintervenant as typeexploitant,
                            c.libelletypeintervenant as exploitant
                            from (select * from aep_installations WHERE codeinstallation IN ($ids)) a LEFT JOIN (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
                            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
                            lien_installations_intervenants lii, intervenants i, codes_sandre cs
                            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
                            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$adCode) b
                            on (a.codeinstallation = b.codeinstallation)
                            LEFT JOIN
                            (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
                            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
                            lien_installations_intervenants lii, intervenants i, codes_sandre cs
                            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
                            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$opCode) c
                            on (a.codeinstallation = c.codeinstallation)
                            #$requestSearch ORDER BY a.codeinstallation #$requestLimit
                            """.as(InstallationsOutput.parser.*)
          // Same query over every row of aep_installations. Search and limit still apply.
          case None =>
            SQL"""select #$allCol,
                            b.codeintervenant as codegestionnaire,
                            b.nomintervenant as nomgestionnaire,
                            b.typeintervenant as typegestionnaire,
                            b.libelletypeintervenant as gestionnaire,
                            c.codeintervenant as codeexploitant,
                            c.nomintervenant as nomexploitant,
                            c.typeintervenant as typeexploitant,
                            c.libelletypeintervenant as exploitant
                            from aep_installations a LEFT JOIN (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
                            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
                            lien_installations_intervenants lii, intervenants i, codes_sandre cs
                            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
                            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$adCode) b
                            on (a.codeinstallation = b.codeinstallation)
                            LEFT JOIN
                            (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
                            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
                            lien_installations_intervenants lii, intervenants i, codes_sandre cs
                            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
                            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$opCode) c
                            on (a.codeinstallation = c.codeinstallation)
                            #$requestSearch ORDER BY a.codeinstallation #$requestLimit
                            """.as(InstallationsOutput.parser.*)
        }
      // Without query parameters the query selects a.* with no search, no limit and no id filter,
      // ordered by codeinstallation.
      case None =>
        SQL"""select a.*,
                            b.codeintervenant as codegestionnaire,
                            b.nomintervenant as nomgestionnaire,
                            b.typeintervenant as typegestionnaire,
                            b.libelletypeintervenant as gestionnaire,
                            c.codeintervenant as codeexploitant,
                            c.nomintervenant as nomexploitant,
                            c.typeintervenant as typeexploitant,
                            c.libelletypeintervenant as exploitant
                            from aep_installations a LEFT JOIN (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
                            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
                            lien_installations_intervenants lii, intervenants i, codes_sandre cs
                            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
                            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$adCode) b
                            on (a.codeinstallation = b.codeinstallation)
                            LEFT JOIN
                            (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
                            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
                            lien_installations_intervenants lii, intervenants i, codes_sandre cs
                            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
                            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$opCode) c
                            on (a.codeinstallation = c.codeinstallation)
                            ORDER BY a.codeinstallation""".as(InstallationsOutput.parser.*)
    }
  }

  /**
   * Lighter listing with only identity and position columns and no contributor joins, ordered by
   * identifiant when parameters are given.
   */
  override def getAllLight(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[InstallationLight] = database.withConnection { implicit c =>
    queryParams match {
      case Some(params) =>
        // Search below joins communes as c, since this query has no contributor join to clash
        // with.
        val allCol = "inst.codeinstallation, inst.identifiant, inst.nom, inst.typeinstallation, inst.x, inst.y, inst.typeprojection, inst.codecommune"
        // the search text is embedded in a literal, so its quotes are doubled
        val requestSearch: String = params.search.map(_.replace("'", "''")).map(x => "LEFT JOIN communes c ON inst.codecommune = c.codecommune WHERE " +
          normalize("c.nom") + " LIKE " + normalize("'%" + x + "%'") + " OR " +
          normalize("inst.nom") + " LIKE " + normalize("'%" + x + "%'") + " OR " +
          "LOWER(inst.identifiant) LIKE LOWER('%" + x + "%')" + " OR " +
          "CAST(inst.codeinstallation AS VARCHAR) LIKE '%" + x + "%'"
        ).getOrElse("")
        // Raw LIMIT clause, as in getAll; None means no limit.
        val requestLimit: String = params.limit.map(x => "LIMIT " + x).getOrElse("")
        allowedStation match {
          case Some(ids) =>
            // Allowed ids are bound as a list parameter and narrow the rows before the search
            // join.
            SQL"""select #$allCol from (select * from aep_installations WHERE codeinstallation IN ($ids)) inst #$requestSearch ORDER BY inst.identifiant #$requestLimit""".as(InstallationLight.parser.*)
          case None =>
            // The search, when present, matches on town name, installation name, identifiant or a
            // substring of the numeric code.
            SQL"""select #$allCol from aep_installations inst #$requestSearch ORDER BY inst.identifiant #$requestLimit""".as(InstallationLight.parser.*)
        }
      // No parameters: every installation, in no specified order, and allowedStation is not
      // consulted.
      case None => SQL"SELECT codeinstallation, identifiant, nom, typeinstallation, x, y, typeprojection, codecommune from aep_installations".as(InstallationLight.parser.*)

    }
  }

  /**
   * The ids are joined with commas and spliced as literal text, e.g. Seq(3, 8) gives "in (3,8)",
   * rather than bound as parameters.
   */
  override def getAllLight(installationIds: Seq[Int]): Seq[InstallationLight] = database.withConnection { implicit c =>
    SQL"""select codeinstallation, identifiant, nom, typeinstallation, x, y, typeprojection, codecommune from aep_installations where codeinstallation in (#${installationIds.mkString(",")})""".as(InstallationLight.parser.*)
  }

  /**
   * Flat listing with the manager and operator contributor codes only, without names or labels.
   * The type codes default and parse exactly as in getAll, and a non-numeric code throws.
   */
  override def getListSpecific(administratorTypeCode: Option[String] = None, operatorTypeCode: Option[String] = None): Seq[InstallationListSpecific] = database.withConnection { implicit c =>
    val adCode: Int = administratorTypeCode.getOrElse("0").trim.toInt
    val opCode: Int = operatorTypeCode.getOrElse("4").trim.toInt
    // The b and c subqueries skip the intervenants and codes_sandre joins, so a link counts even
    // without a matching label. Several links of one type still duplicate the installation row.
    SQL"""select
                 	a.codeinstallation,
                 	a.identifiant,
                 	a.nom,
                 	a.typeinstallation,
                 	a.x,
                 	a.y,
                 	a.typeprojection,
                 	a.codecommune,
                 	a.originedonnees,
                 	b.codeintervenant as codegestionnaire,
                 	c.codeintervenant as codeexploitant
                 	from aep_installations a LEFT JOIN (
                 		select distinct ai.*, lii.codeintervenant as codeintervenant
                 			from aep_installations ai, lien_installations_intervenants lii
                 				where ai.codeinstallation = lii.codeinstallation and lii.typeintervenant = #$adCode) b
                 					on (a.codeinstallation = b.codeinstallation)
                 	LEFT JOIN
                 		(select distinct ai.*, lii.codeintervenant as codeintervenant
                 		 	from aep_installations ai, lien_installations_intervenants lii
                 				where ai.codeinstallation = lii.codeinstallation and lii.typeintervenant = #$opCode) c
                 					on (a.codeinstallation = c.codeinstallation)
                 	ORDER BY a.codeinstallation""".as(InstallationListSpecific.parser.*)
  }

  /**
   * Coordinates and projection of every installation, unfiltered.
   */
  def getAllWithGeoOutput(): Seq[InstallationGeo] = database.withConnection { implicit c =>
    SQL"select codeinstallation, x, y, typeprojection from aep_installations".as(InstallationGeo.parser.*)
  }

  /**
   * Only rows with a non-null identifiant are kept, so the sequence holds no nulls. Duplicates are
   * not removed.
   */
  def getAllBssCode(): Seq[String] = database.withConnection { implicit c =>
    SQL"select identifiant from aep_installations where identifiant NOTNULL".as(scalar[String].*)
  }

  /**
   * Every installation code in database order, with no sorting.
   */
  override def getIds(): Seq[Int] = database.withConnection { implicit c =>
    SQL"SELECT codeinstallation FROM aep_installations".as(scalar[Int].*)
  }

  /**
   * Code, identifiant and name for the given ids, or for every installation.
   */
  override def getCodes(ids: Option[Seq[Int]]): Seq[StationCode] = database.withConnection { implicit c =>
    // None and Some(empty) both lead to no WHERE clause, so both return every installation. inList
    // renders the ids, and the result is spliced as literal text.
    val idReq = ids.filter(_.nonEmpty)
      .map(list => s"WHERE codeinstallation IN (${inList(list)})")
      .getOrElse("")

    // idReq is either empty or a full WHERE clause, spliced with #$ so it is not bound as a value.
    SQL"SELECT codeinstallation, identifiant, nom from aep_installations #$idReq".as(StationCode.parser.*)
  }

  /**
   * The ids are Doubles bound as a list parameter and compared against codeinstallation.
   */
  override def getAllWithGeoOutputByIds(installationIds: Seq[Double]): Seq[InstallationGeo] = database.withConnection { implicit c =>
    SQL"select codeinstallation, x, y, typeprojection from aep_installations where codeinstallation in ($installationIds)".as(InstallationGeo.parser.*)
  }

  /**
   * Same row shape as getAll, with the manager and operator contributors, limited to the bound ids
   * and in no specified order.
   */
  override def getAllByIds(ids: Seq[Int], administratorTypeCode: Option[String] = None, operatorTypeCode: Option[String] = None): Seq[InstallationsOutput] = database.withConnection { implicit c =>
    val adCode: Int = administratorTypeCode.getOrElse("0").trim.toInt
    val opCode: Int = operatorTypeCode.getOrElse("4").trim.toInt
    SQL"""select a.*,
            b.codeintervenant as codegestionnaire,
            b.nomintervenant as nomgestionnaire,
            b.typeintervenant as typegestionnaire,
            b.libelletypeintervenant as gestionnaire,
            c.codeintervenant as codeexploitant,
            c.nomintervenant as nomexploitant,
            c.typeintervenant as typeexploitant,
            c.libelletypeintervenant as exploitant
            from aep_installations a LEFT JOIN (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
            lien_installations_intervenants lii, intervenants i, codes_sandre cs
            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$adCode) b
            on (a.codeinstallation = b.codeinstallation)
            LEFT JOIN
            (select distinct ai.*, i.codeintervenant as codeintervenant, i.nom as nomintervenant,
            lii.typeintervenant, cs.libelle as libelletypeintervenant from aep_installations ai,
            lien_installations_intervenants lii, intervenants i, codes_sandre cs
            where ai.codeinstallation = lii.codeinstallation and lii.codeintervenant = i.codeintervenant
            and cs.champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and cs.code = lii.typeintervenant and lii.typeintervenant = #$opCode) c
            on (a.codeinstallation = c.codeinstallation)
            where a.codeinstallation in ($ids)
            """.as(InstallationsOutput.parser.*)
  }

  /**
   * Reads the whole aep_installations_types reference table.
   */
  override def getInstallationTypes(): Seq[InstallationType] = database.withConnection { implicit c =>
    SQL"select * from aep_installations_types".as(InstallationType.parser.*)
  }

  /**
   * Replaces the given types by deleting every row whose id is in the list, then inserting each
   * one afresh. The count is deletions plus insertions: for two types of which one already
   * existed, it is 1 + 2 = 3. The transaction rolls back the delete if any insert fails.
   */
  override def updateInstallationTypes(installationTypes: Seq[InstallationType]): Int = database.withTransaction { implicit c =>
    // Ids are spliced as a comma list, so rows of types absent from the argument are left as they
    // are.
    SQL"Delete from aep_installations_types where typeinstallation in (#${installationTypes.map(it => it.id).mkString(",")})".executeUpdate() +
      installationTypes.map(it => {
        // Each insert binds id, name, Sandre code and display flag as parameters. The per-row
        // counts are summed.
        SQL"""INSERT INTO aep_installations_types (typeinstallation, libelle, codesandre, affiche)
                VALUES (
                   ${it.id},
                   ${it.name},
                   ${it.sandreCode},
                   ${it.display}
                )""".executeUpdate()
      }).sum
  }

  /**
   * Code, identifiant, update date and job execution id of every installation.
   */
  override def getAllJobIds(): Seq[InstallationJobIdOutput] = database.withConnection { implicit c =>
    SQL"""select codeinstallation, identifiant, datemaj, jobexecutionid from aep_installations
                """.as(InstallationJobIdOutput.parser.*)
  }

  /**
   * Opens a connection just for this lookup. A missing row gives None.
   */
  override def get(id: Int): Option[Installation] = database.withConnection { implicit c =>
    getWC(id)
  }

  /**
   * singleOpt yields None for no row and throws if more than one row has the code.
   */
  override def getWC(id: Int)(implicit c : Connection): Option[Installation] = {
    SQL"select * from aep_installations where codeinstallation = $id".as(Installation.parser.singleOpt)
  }

  /**
   * Lookup by a text code on its own connection. The resolution order is in getWC.
   */
  override def get(code: String): Option[Installation] = database.withConnection { implicit c =>
    getWC(code)
  }

  // looks up by contributor internal reference first, then by BSS code
  override def getWC(code: String)(implicit c : Connection): Option[Installation] = {
    // The join on contributor links means one installation referenced twice with this code gives
    // two rows, and singleOpt then throws.
    val insta : Option[Installation] = SQL""" select i.* from aep_installations i, lien_installations_intervenants lii
                         where lii.codeinstallation =i.codeinstallation and referenceinterne= ${code} """.as(Installation.parser.singleOpt)
    // The identifiant lookup runs only when no contributor reference matched.
    if(insta.isDefined) { insta }
    else { SQL"select * from aep_installations where identifiant = $code ".as(Installation.parser.singleOpt) }
  }

  /**
   * Runs inside a transaction so the base row and every link list are read on the same connection.
   */
  override def getWithLinks(bss: String): Option[InstallationWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(bss)
  }

  /**
   * Resolves the code through getWC(String), then loads the links; None when no installation
   * matches.
   */
  override def getWithLinksWC(bss: String)(implicit c : Connection): Option[InstallationWithLinks] = {
    getWC(bss).map(getInstallationWithLinks)
  }

  /**
   * Same as the code variant but keyed by the numeric code.
   */
  override def getWithLinks(id: Int): Option[InstallationWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  /**
   * None when no row has this id. Otherwise the links are read on the caller's connection.
   */
  override def getWithLinksWC(id: Int)(implicit c : Connection): Option[InstallationWithLinks] = {
    getWC(id).map(getInstallationWithLinks)
  }

  /**
   * Gathers every link list for one installation on the caller's connection, each wrapped in Some
   * even when it is empty. Contributors, usages, arrangements and geo data are looked up with the
   * INSTALLATION station type. The rest are looked up by installation id alone. The sixth
   * InstallationLinks field is always None here.
   */
  private def getInstallationWithLinks(installation : Installation)(implicit c : Connection): InstallationWithLinks = {
    new InstallationWithLinks(
      installation,
      InstallationLinks(
        installation.id,
        Some(stationContributorDao.getContributorLinksWC(INSTALLATION, installation.id)),
        Some(stationUsageDao.getUsagesWC(INSTALLATION, installation.id)),
        Some(stationArrangementDao.getArrangementsWC(INSTALLATION, installation.id)),
        Some(stationGeoDataDao.getGeoDataWC(INSTALLATION, installation.id)),
        None,
        Some(installationAccessCasingDAo.getAccessCasingsWC(installation.id)),
        Some(installationAccessSiteDao.getAccessSitesWC(installation.id)),
        Some(installationAccessTypeDao.getAccessTypesWC(installation.id)),
        Some(installationElecComDao.getElecComsWC(installation.id)),
        Some(installationKeyPossessorDao.getKeyPossessorsWC(installation.id)),
        Some(installationProtectionDao.getProtectionsWC(installation.id)),
        Some(installationStaffSafetyDao.getStaffSafetiesWC(installation.id)),
        Some(installationPreventionDao.getPreventionsWC(installation.id)),
        Some(installationEquipmentDao.getInstallationEquipmentsWC(installation.id)),
        Some(buildingDao.getBuildingsWC(installation.id)),
        Some(installationSampleDao.getSamplesWC(installation.id)),
        Some(sampleCasingDao.getInstallationCasingsWC(installation.id)),
        Some(sampleTankDao.getInstallationTanksWC(installation.id)),
        Some(exploitationSamplingPointDao.getSamplingPointsByInstWC(installation.id))
      )
    )
  }

  /**
   * True when at least one row has this identifiant. singleOpt with getOrElse(0) turns a missing
   * count row into false.
   */
  override def exists(code: String): Boolean = database.withConnection { implicit c =>
    SQL"select count(*) FROM aep_installations WHERE identifiant = $code"
      .as(scalar[Int].singleOpt).getOrElse(0) >= 1
  }

  /**
   * Opens a plain connection, not a transaction, and returns the (new id, affected row count) pair
   * from insertWC.
   */
  override def insert(installation: InstallationWithLinks): (Int, Int) = database.withConnection { implicit c =>
    insertWC(installation)
  }

  /**
   * Inserts the base row, then writes the links under the new id, and returns (id, base row count
   * plus every link count).
   */
  override def insertWC(installation: InstallationWithLinks)(implicit c: Connection): (Int, Int) = {
    // The new code is the current maximum plus one, or 1 on an empty table through coalesce, e.g.
    // a maximum of 41 gives 42. Any id carried by the argument is ignored.
    val id: Int = SQL"SELECT coalesce(max(codeinstallation)+1, 1) FROM aep_installations"
      .as(scalar[Int].singleOpt).get
    // datemaj is always set to the current time, whatever update date the input carries.
    val updateDate = new DateTime().toDate

    // Every value is a bound parameter. Optional Joda dates go through toDate, so None binds SQL
    // null. The links are written from a copy carrying the new id, so the link rows reference the
    // row just inserted.
    val result = SQL"""INSERT INTO aep_installations (codeinstallation, identifiant, nom, typeinstallation, descriptif, datecreation, x, y, typeprojection,
                mnemonique, codecommune, codecommunedeclaration, adresse, altitude, commentaire, datedeclaration, numerodeclaration, datefin,
                commentairefermeture, loginmaj, datemaj, confidentiel, codemodeexecution, codeetat, codeproprietaire, originedonnees,
                codeexploitation, jobexecutionid, codemaitreoeuvre, designation, statut, loginstatut, datestatut, localisation, codepays,
                datemiseenservice, datereception, codeuge, codesousuge, zoneInondable, idSecteur)
            VALUES (
               $id,
               ${installation.code},
               ${installation.name},
               ${installation.installationType},
               ${installation.descriptive},
               ${installation.creationDate.map(_.toDate)},
               ${installation.x},
               ${installation.y},
               ${installation.projection},
               ${installation.mnemonic},
               ${installation.townCode},
               ${installation.declarationTownCode},
               ${installation.address},
               ${installation.altitude},
               ${installation.comments},
               ${installation.declarationDate.map(_.toDate)},
               ${installation.declarationNumber},
               ${installation.endDate.map(_.toDate)},
               ${installation.closeComment},
               ${installation.updateLogin},
               $updateDate,
               ${installation.confidential},
               ${installation.executionModeCode},
               ${installation.stateCode},
               ${installation.ownerCode},
               ${installation.dataOrigin},
               ${installation.exploitationCode},
               ${installation.jobExecutionId},
               ${installation.manufacturer},
               ${installation.designation},
               ${installation.status},
               ${installation.statusLogin},
               ${installation.statusDate.map(_.toDate)},
               ${installation.location},
               ${installation.countryCode},
               ${installation.prodDate.map(_.toDate)},
               ${installation.effectiveReceiptDate.map(_.toDate)},
               ${installation.managementCode},
               ${installation.subManagementCode},
               ${installation.floodZone},
               ${installation.sectorId}
            )""".executeUpdate() + updateLinksWC(installation.copy(id=Some(id)).getLinks)


    (id, result)
  }

  /**
   * Writes only the base row, on its own connection, with no link tables. Its column list stops at
   * codesousuge, so zoneInondable and idSecteur are left unchanged. It returns the number of rows
   * updated, 0 when the id does not exist.
   */
  override def updateInstallation(installation: Installation): Int = database.withConnection { implicit c =>
    // datemaj becomes the moment of this call, not a value from the argument.
    val majDate = new DateTime().toDate
    SQL"""UPDATE aep_installations SET
                 identifiant= ${installation.code},
                 nom = ${installation.name},
                 typeinstallation = ${installation.installationType},
                 descriptif = ${installation.descriptive},
                 datecreation = ${installation.creationDate.map(_.toDate)},
                 x = ${installation.x},
                 y = ${installation.y},
                 typeprojection = ${installation.projection},
                 mnemonique = ${installation.mnemonic},
                 codecommune = ${installation.townCode},
                 codecommunedeclaration = ${installation.declarationTownCode},
                 adresse = ${installation.address},
                 altitude = ${installation.altitude},
                 commentaire = ${installation.comments},
                 datedeclaration = ${installation.declarationDate.map(_.toDate)},
                 numerodeclaration = ${installation.declarationNumber},
                 datefin = ${installation.endDate.map(_.toDate)},
                 commentairefermeture = ${installation.closeComment},
                 loginmaj = ${installation.updateLogin},
                 datemaj = $majDate,
                 confidentiel = ${installation.confidential},
                 codemodeexecution = ${installation.executionModeCode},
                 codeetat = ${installation.stateCode},
                 codeproprietaire = ${installation.ownerCode},
                 originedonnees = ${installation.dataOrigin},
                 codeexploitation = ${installation.exploitationCode},
                 jobexecutionid = ${installation.jobExecutionId},
                 codemaitreoeuvre = ${installation.manufacturer},
                 designation = ${installation.designation},
                 statut = ${installation.status},
                 loginstatut = ${installation.statusLogin},
                 datestatut = ${installation.statusDate.map(_.toDate)},
                 localisation = ${installation.location},
                 codepays = ${installation.countryCode},
                 datemiseenservice = ${installation.prodDate.map(_.toDate)},
                 datereception = ${installation.effectiveReceiptDate.map(_.toDate)},
                 codeuge = ${installation.managementCode},
                 codesousuge = ${installation.subManagementCode}
            WHERE codeinstallation = ${installation.id}""".executeUpdate()
  }

  /**
   * Wraps updateWC in a transaction so the base row and all link tables commit or roll back
   * together.
   */
  override def update(installation: InstallationWithLinks): Int = database.withTransaction { implicit c =>
    updateWC(installation)
  }

  /**
   * Rewrites every column of the base row, including zoneInondable and idSecteur, then applies the
   * links. The result is base row count plus link counts.
   */
  override def updateWC(installation: InstallationWithLinks)(implicit c: Connection): Int = {
    val majDate = new DateTime().toDate

    // Link rows are keyed by idStation from getLinks, not by the id in this WHERE clause, so the
    // two must agree.
    SQL"""UPDATE aep_installations SET
                 identifiant= ${installation.code},
                 nom = ${installation.name},
                 typeinstallation = ${installation.installationType},
                 descriptif = ${installation.descriptive},
                 datecreation = ${installation.creationDate.map(_.toDate)},
                 x = ${installation.x},
                 y = ${installation.y},
                 typeprojection = ${installation.projection},
                 mnemonique = ${installation.mnemonic},
                 codecommune = ${installation.townCode},
                 codecommunedeclaration = ${installation.declarationTownCode},
                 adresse = ${installation.address},
                 altitude = ${installation.altitude},
                 commentaire = ${installation.comments},
                 datedeclaration = ${installation.declarationDate.map(_.toDate)},
                 numerodeclaration = ${installation.declarationNumber},
                 datefin = ${installation.endDate.map(_.toDate)},
                 commentairefermeture = ${installation.closeComment},
                 loginmaj = ${installation.updateLogin},
                 datemaj = $majDate,
                 confidentiel = ${installation.confidential},
                 codemodeexecution = ${installation.executionModeCode},
                 codeetat = ${installation.stateCode},
                 codeproprietaire = ${installation.ownerCode},
                 originedonnees = ${installation.dataOrigin},
                 codeexploitation = ${installation.exploitationCode},
                 jobexecutionid = ${installation.jobExecutionId},
                 codemaitreoeuvre = ${installation.manufacturer},
                 designation = ${installation.designation},
                 statut = ${installation.status},
                 loginstatut = ${installation.statusLogin},
                 datestatut = ${installation.statusDate.map(_.toDate)},
                 localisation = ${installation.location},
                 codepays = ${installation.countryCode},
                 datemiseenservice = ${installation.prodDate.map(_.toDate)},
                 datereception = ${installation.effectiveReceiptDate.map(_.toDate)},
                 codeuge = ${installation.managementCode},
                 codesousuge = ${installation.subManagementCode},
                 zoneInondable = ${installation.floodZone},
                 idSecteur = ${installation.sectorId}
        WHERE codeinstallation = ${installation.id}""".executeUpdate() +
      updateLinksWC(installation.getLinks)
  }

  /**
   * Transactional wrapper for writing only the link lists, leaving the base row untouched.
   */
  override def updateLinks(installation: InstallationLinks): Int = database.withTransaction { implicit c =>
    updateLinksWC(installation)
  }

  /**
   * Hands each link list to its DAO, keyed by idStation, and sums the counts each returns.
   */
  override def updateLinksWC(installation: InstallationLinks)(implicit c: Connection): Int = {
    // A None list skips its DAO entirely, while Some(empty) is passed on as an empty list. Flatten
    // drops the skipped entries: with only contributors (2) and usages (1) given, the sum is 3.
    // Sampling points are not written here even though getInstallationWithLinks reads them.
    Seq(
      installation.link_contributors.map(x=>stationContributorDao.setContributorLinksWC(INSTALLATION,installation.idStation,x)),
      installation.link_usages.map(x=>stationUsageDao.setUsagesWC(INSTALLATION,installation.idStation,x)),
      installation.link_arrangements.map(x=>stationArrangementDao.setArrangementsWC(INSTALLATION,installation.idStation,x)),
      installation.link_geo.map(x=>stationGeoDataDao.setGeoDataWC(INSTALLATION,installation.idStation,x)),
      installation.link_accessCasings.map(x=>installationAccessCasingDAo.updateAccessCasingsWC(installation.idStation,x)),
      installation.link_accessSites.map(x=>installationAccessSiteDao.updateAccessSitesWC(installation.idStation,x)),
      installation.link_accessTypes.map(x=>installationAccessTypeDao.updateAccessTypesWC(installation.idStation,x)),
      installation.link_elecComs.map(x=>installationElecComDao.updateElecComsWC(installation.idStation,x)),
      installation.link_keyPossessors.map(x=>installationKeyPossessorDao.updateKeyPossessorsWC(installation.idStation,x)),
      installation.link_protections.map(x=>installationProtectionDao.updateProtectionsWC(installation.idStation,x)),
      installation.link_staffSafeties.map(x=>installationStaffSafetyDao.updateStaffSafetiesWC(installation.idStation,x)),
      installation.link_preventions.map(x=>installationPreventionDao.updatePreventionsWC(installation.idStation,x)),
      installation.link_equipments.map(x=>installationEquipmentDao.updateInstallationEquipmentsWC(installation.idStation,x)),
      installation.link_buildings.map(x=>buildingDao.updateBuildingsWC(installation.idStation,x)),
      installation.link_sampleCharacteristics.map(x=>installationSampleDao.updateSamplesPointsWC(installation.idStation,x)),
      installation.link_sampleCasing.map(x=>sampleCasingDao.updateInstallationCasingsWC(installation.idStation,x)),
      installation.link_sampleTanks.map(x=>sampleTankDao.updateInstallationTanksWC(installation.idStation,x))
    ).flatten.sum
  }

  /**
   * Removes an installation in one transaction: every link is emptied first, then the base row
   * goes. The returned count is from the final DELETE only, 0 when the id does not exist.
   */
  override def delete(id: Int): Int = database.withTransaction { implicit c =>
    // Aquifers, lithologies and casings are keyed with BOREHOLE, not INSTALLATION, under the same
    // numeric id.
    stationAquiferDao.setStationAquifersWC(BOREHOLE, id, Seq())
    stationLithologyDao.setLithologiesWC(BOREHOLE, id, Seq())
    stationArrangementDao.setArrangementsWC(INSTALLATION, id, Seq())
    stationGeoDataDao.setGeoDataWC(INSTALLATION, id, Seq())
    stationContributorDao.setContributorLinksWC(INSTALLATION, id, Seq())
    stationUsageDao.setUsagesWC(INSTALLATION, id, Seq())
    stationCasingDao.setCasingsWC(BOREHOLE, id, Seq())
    // Clears the station-to-station links of this installation, passing the type wrapped as a
    // StationTypeCode.
    stationLinkDao.updateWC(Seq(), StationTypeCode(INSTALLATION), id)
    installationElecComDao.updateElecComsWC(id, Seq())
    installationAccessCasingDAo.updateAccessCasingsWC(id, Seq())
    installationAccessSiteDao.updateAccessSitesWC(id, Seq())
    installationAccessTypeDao.updateAccessTypesWC(id, Seq())
    installationKeyPossessorDao.updateKeyPossessorsWC(id, Seq())
    installationProtectionDao.updateProtectionsWC(id, Seq())
    installationStaffSafetyDao.updateStaffSafetiesWC(id, Seq())
    installationPreventionDao.updatePreventionsWC(id, Seq())
    installationEquipmentDao.updateInstallationEquipmentsWC(id, Seq())
    buildingDao.updateBuildingsWC(id, Seq())
    installationSampleDao.updateSamplesPointsWC(id, Seq())
    // The inst_forages row for this id is removed before the base row, like the other dependants.
    installationBoreholeDao.deleteWC(id)
    sampleCasingDao.updateInstallationCasingsWC(id, Seq())
    sampleTankDao.updateInstallationTanksWC(id, Seq())

    // Reached only if every clearing call above returned without throwing. An exception rolls all
    // of them back.
    SQL"DELETE FROM aep_installations WHERE codeinstallation = $id"
      .executeUpdate()
  }

  /**
   * Sets or clears (None binds null) the owner contact. The result is the count from this update
   * alone.
   */
  override def updateContact(user: String, id: Int, contactCode: Option[Int]): Int = database.withConnection { implicit c =>
    val result = SQL"UPDATE aep_installations set codeproprietaire = $contactCode where codeinstallation = $id"
      .executeUpdate()
    // Runs after the update on the same connection, but outside any transaction, so a failure here
    // leaves the owner change in place.
    setInstallationUpdateDate(id, user)
    result
  }

  /**
   * Replaces coordinates and projection together. The returned count is that of the coordinate
   * update.
   */
  override def updateLocalisation(user: String, id: Int, x: Double, y: Double, projection: Double): Int = database.withConnection { implicit c =>
    val result = SQL"""UPDATE aep_installations set
               x = $x,
               y = $y,
               typeprojection = $projection
               where codeinstallation = $id
              """.executeUpdate()
    // Update date and user are stamped by the shared helper after the coordinates change.
    setInstallationUpdateDate(id, user)
    result
  }

  /**
   * Folds one installation into another inside a transaction: it merges the base rows, then the
   * borehole rows, then moves the link tables, and finally deletes the source. The returned count
   * is from deleting the source row.
   */
  override def mergeInstallation(fromInstallationId: Int, toInstallationId: Int, user: String): Int = database.withTransaction { implicit c =>
    // single throws when the source id has no row, which rolls back the whole merge. The same
    // holds for the target below.
    val fromInstallation = SQL"select * from aep_installations where codeinstallation = $fromInstallationId".as(Installation.parser.single)
    val toInstallation = SQL"select * from aep_installations where codeinstallation = $toInstallationId".as(Installation.parser.single)
    // The merged row comes from Installation.mergeInstallation, which receives the user doing the
    // merge.
    val mergedInstallation = Installation.mergeInstallation(fromInstallation, toInstallation, user)
    // Written through updateWC with an InstallationWithLinks built from the merged row alone, so
    // it updates whichever row that row's id names.
    updateWC(new InstallationWithLinks(mergedInstallation))

    // Borehole rows are optional on either side, hence singleOpt.
    val fromBorehole = SQL"select * from inst_forages where codeinstallation = $fromInstallationId".as(InstallationBorehole.parser.singleOpt)
    val toBorehole = SQL"select * from inst_forages where codeinstallation = $toInstallationId".as(InstallationBorehole.parser.singleOpt)
    // mergeBorehole is used only when both sides have a borehole. Any other combination goes to
    // MergeUtil.mergeValue.
    val mergedBorehole =
      if(fromBorehole.isDefined && toBorehole.isDefined) {
        Some(InstallationBorehole.mergeBorehole(fromBorehole.get, toBorehole.get))
      }
      else {
        MergeUtil.mergeValue(fromBorehole, toBorehole)
      }

    // When the merge yields a borehole, it is saved under the target id.
    mergedBorehole.foreach(it => {
      // An update when the target already had a borehole row, otherwise an insert.
      if(toBorehole.isDefined)
        installationBoreholeDao.updateWC(new BoreholeWithLinks(it.copy(id = toInstallationId)))
      else
        installationBoreholeDao.insertWC(new BoreholeWithLinks(it.copy(id = toInstallationId)))
    })

    // Each table goes through mergeBoreholeData on the current connection. The per-table counts
    // are computed but not returned.
    Seq(
      "lien_forages_aquifere",
      "lien_forages_lithologies",
      "lien_installations_amenagements",
      "lien_installations_info_geo",
      "lien_installations_intervenants",
      "lien_installations_usages",
      "tubages_forages",
      "forages_foration",
      "forages_commentaires"
    ).map(tableName => mergeBoreholeData(fromInstallationId, toInstallationId, tableName))

    // The source borehole is removed only after its data rows have been moved or dropped.
    installationBoreholeDao.deleteWC(fromInstallationId)
    SQL"DELETE FROM aep_installations WHERE codeinstallation = $fromInstallationId".executeUpdate()
  }

  // moves the source rows to the target installation when the target has none, then drops the source rows
  def mergeBoreholeData(fromInstallationId: Int, toInstallationId: Int, tableName: String)(implicit c: Connection): Int = {
    // The table name is spliced with #$, since identifiers cannot be bound. The ids are bound.
    // With 3 target rows and 2 source rows, nothing moves and the final delete returns 2.
    val results = SQL"SELECT count(*) from #$tableName where codeinstallation = $toInstallationId".as(scalar[Int].single)
    // When the target has 0 rows and the source has 2, the update moves both, so the delete below
    // finds none and returns 0.
    if(results == 0) {
      val fromResults = SQL"SELECT count(*) from #$tableName where codeinstallation = $fromInstallationId".as(scalar[Int].single)
      if(fromResults > 0)
        SQL"UPDATE #$tableName set codeinstallation = $toInstallationId where codeinstallation = $fromInstallationId".executeUpdate()
    }
    // The return value is only this delete's count, not the number of rows moved.
    SQL"DELETE from #$tableName where codeinstallation = $fromInstallationId".executeUpdate()
  }

  /**
   * Renames an installation's identifiant in one transaction. When the previous code is known, the
   * references that use it are rewritten first. The result is the count from the installation
   * update only.
   */
  override def changeBssCode(installationId: Int, fromCode: Option[String], toCode: String, user: String): Int = database.withTransaction { implicit c =>
    // Favourites are rewritten only for this user's rows with type 7 or a null type. Station links
    // are rewritten on both the station and the linked-station side where the type is 7.
    if(fromCode.isDefined){
      SQL"UPDATE utilisateurs_favoris set identifiant = $toCode where identifiant = $fromCode and login = $user and (typestation = 7 or typestation is null)".executeUpdate()
      SQL"UPDATE lien_stations set idstation = $toCode where idstation = $fromCode and typestation = 7".executeUpdate()
      SQL"UPDATE lien_stations set idstationliee = $toCode where idstationliee = $fromCode and typestationliee = 7".executeUpdate()
      SQL"UPDATE aep_installations set identifiant = $toCode where codeinstallation = $installationId"
        .executeUpdate()
    }
    else{
      // With no previous code, no reference can be rewritten, so only the identifiant changes.
      SQL"UPDATE aep_installations set identifiant = $toCode where codeinstallation = $installationId"
        .executeUpdate()
    }
  }

  /**
   * Every row of aep_aac, unfiltered.
   */
  override def getAllAAC(): Seq[CaptureAlimentationArea] = database.withConnection { implicit c =>
    SQL"select * from aep_aac".as(CaptureAlimentationArea.parser.*)
  }

  /**
   * Every contributor link of every installation, parsed as station contributor links.
   */
  override def getAllContributorLink(): Seq[StationContributorLink] = database.withConnection { implicit c =>
    SQL"select * from lien_installations_intervenants".as(StationContributorLink.parser.*)
  }

  /**
   * One row per installation per matching geo row and sampling row. An installation with two geo
   * rows appears twice, and one with neither keeps null parcel, section and sampling columns.
   */
  override def getAllInstallationWithGeo(): Seq[InstallationWithGeo] = database.withConnection { implicit c =>
    SQL"""select insts.codeinstallation,
                   identifiant,
                   nom,
                   codecommune,
                   adresse,
                   loginmaj,
                   datemaj,
                   codeetat,
                   codemaitreoeuvre,
                   codeuge,
                   codesousuge,
                   localisation,
                   x,
                   y,
                   typeprojection,
                   parcelle,
                   section,
                   prel.typeprelevement,
                   insts.typeinstallation
            from aep_installations as insts
                     left join lien_installations_info_geo as geo on (insts.codeinstallation = geo.codeinstallation)
                     left join agri_prel as prel on (insts.codeinstallation = prel.codeinstallation);""".as(InstallationWithGeo.parser.*)
  }

  /**
   * Same row shape and duplication as getAllInstallationWithGeo, limited to installations whose
   * code appears in agri_exploitations_points_prelevements under the bound exploitation id.
   */
  override def getInstallationWithGeoFromIdExploitation(idExploitation: Long): Seq[InstallationWithGeo] = database.withConnection { implicit c =>
    SQL"""select insts.codeinstallation,
                   identifiant,
                   nom,
                   codecommune,
                   adresse,
                   loginmaj,
                   datemaj,
                   codeetat,
                   codemaitreoeuvre,
                   codeuge,
                   codesousuge,
                   localisation,
                   x,
                   y,
                   typeprojection,
                   parcelle,
                   section,
                   prel.typeprelevement,
                   insts.typeinstallation
            from aep_installations as insts
                     left join lien_installations_info_geo as geo on (insts.codeinstallation = geo.codeinstallation)
                     left join agri_prel as prel on (insts.codeinstallation = prel.codeinstallation)
            where insts.codeinstallation in
                  (select codeinstallation from agri_exploitations_points_prelevements where codeexploitation = $idExploitation);""".as(InstallationWithGeo.parser.*)
  }
}
