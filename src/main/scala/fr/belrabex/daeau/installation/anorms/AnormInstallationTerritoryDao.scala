/*
 * Reads territory-level reporting data on industrial installations from a Play database through
 * Anorm. Each method borrows its own connection with withConnection, runs one SQL query and maps
 * every row through the parser of the matching domain type. The counting queries first stack the
 * four activity-code columns of inst_sites_indus into one derived table. Readable labels for coded
 * values come from codes_sandre, filtered by its champ column. No state is kept between calls, so
 * the methods can be called in any order.
 */
package fr.belrabex.daeau.installation.anorms

import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.installation.domain.territory._
import fr.belrabex.daeau.installation.itf.InstallationTerritoryDao
import play.api.db.Database

/**
 * The Database arrives as an injected implicit constructor parameter; each method borrows a
 * connection only for the duration of its block, and that connection is handed back when the block
 * ends.
 */
class AnormInstallationTerritoryDao @Inject() (implicit database : Database) extends InstallationTerritoryDao {
  /**
   * Each activity code is paired with its section, the inst_activites row whose code equals the
   * first character of that code, so 'C10' falls under section 'C'. Left joins keep codes that
   * have no inst_activites entry, with null labels. Rows are grouped and sorted by section code,
   * section label, activity code and activity label.
   */
  override def getTerritoryActivities(): Seq[TerritoryActivity] = database.withConnection { implicit c =>
    SQL"""select sections.codeactivite section, sections.libelle nom_section, inst_activites.codeactivite, inst_activites.libelle activite, count(*) nb_etablissements
                 from (
                 select 'A1', codeactivite from inst_sites_indus where codeactivite is not null
                 union
                 select 'A2', codeactivite2 from inst_sites_indus where codeactivite2 is not null
                 union
                 select 'A3', codeactivite3 from inst_sites_indus where codeactivite3 is not null
                 union
                 select 'A4', codeactivite4 from inst_sites_indus where codeactivite4 is not null) as tb_activites
                 left join inst_activites on (tb_activites.codeactivite=inst_activites.codeactivite)
                 left join inst_activites sections on (left(tb_activites.codeactivite,1)=sections.codeactivite)
                 group by sections.codeactivite, sections.libelle, inst_activites.codeactivite, inst_activites.libelle
                 order by 1,2,3,4
                 """.as(TerritoryActivity.parser.*)
  }

  /**
   * tb_param_activites counts rows per parameter and activity, and tb_activites_site counts sites
   * per activity; both are summed per parameter. The inner join keeps only parameters linked to at
   * least one activity. The left join keeps activities with no site, whose null count the sum
   * skips, so a parameter with no matching site at all gets a null nbEtablissements.
   */
  override def getTerritoryPollutants(): Seq[TerritoryPollutants] = database.withConnection { implicit c =>
    SQL"""select analyses_parametres.code, nom, sum(nb_activites) as nbActivites, sum(nb_etablissements) as nbEtablissements
                  from  analyses_parametres 
                 inner join (select codeparametre, codeactivite, count(*) as nb_activites from analyses_parametres_activites group by codeparametre, codeactivite) as tb_param_activites on (analyses_parametres.code=tb_param_activites.codeparametre)
                 left join (
                 select inst_activites.codeactivite, count(*) as nb_etablissements
                 from (
                 select 'A1', codeactivite from inst_sites_indus where codeactivite is not null 
                 union
                 select 'A2', codeactivite2 from inst_sites_indus where codeactivite2 is not null
                 union
                 select 'A3', codeactivite3 from inst_sites_indus where codeactivite3 is not null
                 union
                 select 'A4', codeactivite4 from inst_sites_indus where codeactivite4 is not null) as tb_activites 
                 left join inst_activites on (tb_activites.codeactivite=inst_activites.codeactivite)
                 group by inst_activites.codeactivite) as tb_activites_site on (tb_param_activites.codeactivite=tb_activites_site.codeactivite)
                 group by analyses_parametres.code, nom
                 """.as(TerritoryPollutants.parser.*)
  }

  /**
   * The inner joins drop any emission row whose source or category code has no codes_sandre label
   * under the expected champ, or whose activity or parameter is unknown. The third column is the
   * first three characters of the activity code, returned without an alias. Rows sort by source
   * label, category label, raw source code, activity and parameter.
   */
  override def getTerritoryPollutantsEmissions(): Seq[TerritoryPollutantsEmissions] = database.withConnection { implicit c =>
    SQL"""select lex_sources.libelle as source, lex_categories.libelle as categorie, left(inst_activites.codeActivite,3), inst_activites.codeActivite, inst_activites.libelle, analyses_parametres.code, analyses_parametres.nom,
                 nbMesures, fluxKgJourEntreprise, ecartType, nbMesuresSurNbEmployes, penteRegressionEmploye, contRegLineaire,Rcarre
                 from inst_activites_emissions 
                 inner join codes_sandre as lex_sources on (inst_activites_emissions.sourceDonnees=lex_sources.code and lex_sources.champ='POLLUANTS.SOURCE')
                 inner join codes_sandre as lex_categories on (inst_activites_emissions.categorieActivite=lex_categories.code and lex_categories.champ='ACTIVITES.CATEGORIE')
                 inner join inst_activites on (inst_activites_emissions.codeActivite=inst_activites.codeActivite)
                 inner join analyses_parametres on (inst_activites_emissions.codeparametre=analyses_parametres.code)
                 order by source,categorie,inst_activites_emissions.sourceDonnees,codeactivite,codeparametre
                 """.as(TerritoryPollutantsEmissions.parser.*)
  }

  /**
   * Both branches run the same query; the Some branch adds a filter on the numeric category. The
   * interpolated values are sent to the database as bound parameters. For example, Some("2") keeps
   * only category 2, and None returns every category for the activity. A category string that is
   * not an integer makes toInt throw NumberFormatException before the query runs.
   */
  override def getEmissionsByActivity(activityCode: String, categoryActivity: Option[String]): Seq[EmissionByActivity] = database.withConnection { implicit c =>
    categoryActivity match {
      case Some(category) =>
        SQL"""select LEX_source.libelle as sourceDonnees, LEX_categorie.libelle as categorieactivite, codeparametre, nom, fluxkgjourentreprise, fluxkgjouremploye
                 from inst_activites_emissions
                 inner join analyses_parametres on (inst_activites_emissions.codeparametre=analyses_parametres.code)
                 inner join codes_sandre LEX_source on (inst_activites_emissions.sourcedonnees=LEX_source.code and LEX_source.champ='POLLUANTS.SOURCE')
                 inner join codes_sandre LEX_categorie on (inst_activites_emissions.categorieactivite=LEX_categorie.code and LEX_categorie.champ='ACTIVITES.CATEGORIE')
                 where codeactivite = $activityCode and inst_activites_emissions.categorieactivite = ${category.toInt}
                 order by codeparametre asc
                 """.as(EmissionByActivity.parser.*)
      case None =>
        SQL"""select LEX_source.libelle as sourceDonnees, LEX_categorie.libelle as categorieactivite, codeparametre, nom, fluxkgjourentreprise, fluxkgjouremploye
                 from inst_activites_emissions
                 inner join analyses_parametres on (inst_activites_emissions.codeparametre=analyses_parametres.code)
                 inner join codes_sandre LEX_source on (inst_activites_emissions.sourcedonnees=LEX_source.code and LEX_source.champ='POLLUANTS.SOURCE')
                 inner join codes_sandre LEX_categorie on (inst_activites_emissions.categorieactivite=LEX_categorie.code and LEX_categorie.champ='ACTIVITES.CATEGORIE')
                 where codeactivite = $activityCode
                 order by codeparametre asc
                 """.as(EmissionByActivity.parser.*)
    }
  }

  /**
   * The left join keeps declarations whose milieu code has no label, returning a null libelle for
   * them. No order by is given, so rows come back in whatever order the database returns them.
   */
  override def getEmissionsDeclarations (codeInstallation : Long): Seq[EmissionDeclaration] = database.withConnection { implicit c =>
      SQL"""select anneedeclaration, LEX_Milieu.libelle, polluant, quantite, unite 
                 from inst_activites_declarations
                 left join codes_sandre LEX_Milieu on (inst_activites_declarations.milieu=LEX_milieu.code and LEX_milieu.champ='POLLUANTS.MILIEU')
                 where codeinstallation=$codeInstallation
                 """.as(EmissionDeclaration.parser.*)
  }

  /**
   * Two row sets are combined. The first holds installations of type 1 with their industrial
   * details; each is linked through lien_stations (both types 7) to a station of type 2. The
   * second holds type-21 installations labelled 'Domestique', with null industrial columns, linked
   * with typestationliee 8. An installation linked to several stations yields one row per link.
   * The union drops identical rows, and the result is sorted by category label, commune name and
   * installation name.
   */
  override def getEstablishmentWithDischarges(): Seq[EstablishmentsDischarges] = database.withConnection { implicit connection =>
    SQL"""select LEX_Categories.libelle as libelle_categorie, communes.nom as nom_commune, aep_installations.nom, aep_installations.identifiant, siret, communes.codecommune , inst_sites_indus.codeactivite, inst_activites.libelle as activite, conventionDeversement, LEX_Effectifs.libelle as effectif, icpe, aep_installations.x, aep_installations.y,
                        idstation, step.nom as nom_etape
                 from aep_installations left join inst_sites_indus on (aep_installations.codeinstallation=inst_sites_indus.codeinstallation)
                                        left join communes on (aep_installations.codecommune=communes.codecommune)
                                        left join inst_activites on (inst_sites_indus.codeactivite=inst_activites.codeactivite)
                                        left join codes_sandre LEX_Categories on (inst_sites_indus.categorieActivite=LEX_Categories.code and (LEX_Categories.champ='ACTIVITES.CATEGORIE' or LEX_Categories.champ is null))
                                        left join codes_sandre LEX_Effectifs on (inst_sites_indus.trancheeffectif=LEX_Effectifs.code and (LEX_Effectifs.champ='SITE_INDUS.EFFECTIF' or LEX_Effectifs.champ is null))
                                        left join lien_stations on (lien_stations.idstationliee=aep_installations.identifiant and typestation=7 and typestationliee=7)
                                        left join aep_installations step on (idstation=step.identifiant and step.typeinstallation=2)
                 where aep_installations.typeinstallation=1
                 union
                 select 'Domestique', communes.nom as nom_commune, aep_installations.nom, aep_installations.identifiant, null siret, communes.codecommune , null codeactivite, null activite, null conventionDeversement, null effectif, null icpe, aep_installations.x, aep_installations.y,
                        idstation, step.nom as nom_etape
                 from aep_installations
                          left join communes on (aep_installations.codecommune=communes.codecommune)
                          left join lien_stations on (lien_stations.idstationliee=aep_installations.identifiant and typestation=7 and typestationliee=8)
                          left join aep_installations step on (idstation=step.identifiant and step.typeinstallation=2)
                 where aep_installations.typeinstallation=21
                 order by 1,2,3""".as(EstablishmentsDischarges.parser.*)
  }
}
