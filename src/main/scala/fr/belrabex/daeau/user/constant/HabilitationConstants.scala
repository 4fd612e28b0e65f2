/*
 * Holds the fixed strings for the authorisation model, as one flat set of `String` values with no
 * behaviour. Station-type codes come first, then module codes. Next come habilitation names, most
 * paired with a camel-case `_LABEL` string, then per-module `FORBIDEN` markers. Last are the three
 * generic levels `FORBIDEN`, `ALL` and `SOME`. Every value other than the station types and the
 * labels is spelled exactly like its identifier. Callers compare these strings by value, so
 * changing a value changes what stored or received data it matches.
 */
package fr.belrabex.daeau.user.constant

object HabilitationConstants {
  /**
   * Station-type codes; each value equals the module code of the same name further down
   * (`TYPE_STATION_PIEZO` and `PIEZO` are both "PIEZO"), so a station type can be compared
   * directly with a module code.
   */
  val TYPE_STATION_PIEZO = "PIEZO"
  val TYPE_STATION_QUALITO = "QUALITO"
  val TYPE_STATION_PLUVIO = "PLUVIO"
  val TYPE_STATION_HYDRO = "HYDRO"
  val TYPE_STATION_INSTALLATION = "INSTALLATION"
  val TYPE_STATION_DISTRIBUTION = "DISTRIBUTION"
  val TYPE_STATION_PRODUCTION = "PRODUCTION"
  val TYPE_STATION_RESOURCE = "RESOURCE"

  /**
   * Module codes. `CARTO`, `MAT`, `SITUATION` and `OBSERVATORY` have no station-type twin above,
   * while the other eight match one.
   */
  val CARTO = "CARTO"
  val DISTRIBUTION = "DISTRIBUTION"
  val HYDRO = "HYDRO"
  val INSTALLATION = "INSTALLATION"
  val MAT = "MAT"
  val PIEZO = "PIEZO"
  val PLUVIO = "PLUVIO"
  val PRODUCTION = "PRODUCTION"
  val QUALITO = "QUALITO"
  val SITUATION = "SITUATION"
  val RESOURCE = "RESOURCE"
  /**
   * No habilitation name in this object starts with "OBSERVATORY_", unlike every other module code
   * here.
   */
  val OBSERVATORY = "OBSERVATORY"

  //Nom habilitations
  val CARTO_HYDRO = "CARTO_HYDRO"
  /**
   * From here each habilitation name begins with its module code and an underscore. For example,
   * `CARTO_HYDRO` begins with "CARTO_" even though it also names the hydro module. Most names are
   * followed by a `_LABEL` in lower camel case built from the same words.
   */
  val CARTO_HYDRO_LABEL = "cartoHydro"

  val CARTO_HYDRO_HTML = "CARTO_HYDRO_HTML"
  val CARTO_HYDRO_HTML_LABEL = "cartoHydroHtml"

  val CARTO_PIEZO = "CARTO_PIEZO"
  val CARTO_PIEZO_LABEL = "cartoPiezo"

  val CARTO_PIEZO_HTML = "CARTO_PIEZO_HTML"
  val CARTO_PIEZO_HTML_LABEL = "cartoPiezoHtml"

  val CARTO_PIEZO_SIT = "CARTO_PIEZO_SIT"
  val CARTO_PIEZO_SIT_LABEL = "cartoPiezoSituation"

  /**
   * The label spells the words out in full ("cartoPiezoSituationMoyenne") instead of copying the
   * `SIT_MOY` abbreviation, so a label cannot be derived mechanically from its name.
   */
  val CARTO_PIEZO_SIT_MOY = "CARTO_PIEZO_SIT_MOY"
  val CARTO_PIEZO_SIT_MOY_LABEL = "cartoPiezoSituationMoyenne"

  val CARTO_PLUVIO = "CARTO_PLUVIO"
  val CARTO_PLUVIO_LABEL = "cartoPluvio"

  val CARTO_PLUVIO_HTML = "CARTO_PLUVIO_HTML"
  val CARTO_PLUVIO_HTML_LABEL = "cartoPluvioHtml"

  val CARTO_PLUVIO_SIT = "CARTO_PLUVIO_SIT"
  val CARTO_PLUVIO_SIT_LABEL = "cartoPluvioSituation"

  val CARTO_QUALITO = "CARTO_QUALITO"
  val CARTO_QUALITO_LABEL = "cartoQualito"

  val CARTO_QUALITO_HTML = "CARTO_QUALITO_HTML"
  val CARTO_QUALITO_HTML_LABEL = "cartoQualitoHtml"

  val CARTO_QUALITO_SIT = "CARTO_QUALITO_SIT"
  val CARTO_QUALITO_SIT_LABEL = "cartoQualitoSituation"

  /**
   * The `_ALL` names, such as `DISTRIBUTION_ALL`, have no paired label, unlike the feature-level
   * names around them.
   */
  val DISTRIBUTION_ALL = "DISTRIBUTION_ALL"

  val HYDRO_ALL = "HYDRO_ALL"

  val HYDRO_BULLETINS = "HYDRO_BULLETINS"
  val HYDRO_BULLETINS_LABEL = "hydroBulletins"

  val HYDRO_DATA_CONSULT = "HYDRO_DATA_CONSULT"
  val HYDRO_DATA_CONSULT_LABEL = "hydroDataConsult"

  val HYDRO_DATA_MODIF = "HYDRO_DATA_MODIF"
  val HYDRO_DATA_MODIF_LABEL = "hydroDataModif"

  val HYDRO_FICHE_EDITION = "HYDRO_FICHE_EDITION"
  val HYDRO_FICHE_EDITION_LABEL = "hydroFicheEdition"

  val HYDRO_FICHE_EVENEMENT = "HYDRO_FICHE_EVENEMENT"
  val HYDRO_FICHE_EVENEMENT_LABEL = "hydroFicheEvenement"

  val HYDRO_FICHE_MODIF = "HYDRO_FICHE_MODIF"
  val HYDRO_FICHE_MODIF_LABEL = "hydroFicheModif"

  val HYDRO_FICHE_SUPPR = "HYDRO_FICHE_SUPPR"
  /**
   * This label is not the camel-case form of its name ("HydroFicheSupress" for
   * `HYDRO_FICHE_SUPPR`), and it is compared as written.
   */
  val HYDRO_FICHE_SUPPR_LABEL = "HydroFicheSupress"

  val HYDRO_IMPORT = "HYDRO_IMPORT"
  val HYDRO_IMPORT_LABEL = "hydroImport"

  val HYDRO_JOURNAUX = "HYDRO_JOURNAUX"
  val HYDRO_JOURNAUX_LABEL = "hydroJournaux"

  val HYDRO_POMPAGES = "HYDRO_POMPAGES"
  val HYDRO_POMPAGES_LABEL = "hydroPompages"

  val HYDRO_SITUATIONS = "HYDRO_SITUATIONS"
  val HYDRO_SITUATIONS_LABEL = "hydroSituation"

  val HYDRO_SUPERPOSITION = "HYDRO_SUPERPOSITION"
  val HYDRO_SUPERPOSITION_LABEL = "hydroSuperposition"

  val HYDRO_GESTION_MODELE = "HYDRO_GESTION_MODELE"
  val HYDRO_GESTION_MODELE_LABEL = "hydroGestionModel"

  /**
   * `INSTALLATION_ALL` is the only installation habilitation here, so the installation module has
   * no feature-level names or labels.
   */
  val INSTALLATION_ALL = "INSTALLATION_ALL"

  /**
   * The equipment labels are single English words ("powerSupply", "sensor", "key"), not camel-case
   * forms of the French names. Mapping between name and label has to go through these pairs, not
   * through string transformation.
   */
  val MAT_BATTERIES = "MAT_BATTERIES"
  val MAT_BATTERIES_LABEL = "powerSupply"

  val MAT_CAPTEURS = "MAT_CAPTEURS"
  val MAT_CAPTEURS_LABEL = "sensor"

  val MAT_CENTRALES = "MAT_CENTRALES"
  val MAT_CENTRALES_LABEL = "central"

  val MAT_TELECOMS = "MAT_TELECOMS"
  val MAT_TELECOMS_LABEL = "telecom"

  val MAT_SIMS = "MAT_SIMS"
  val MAT_SIMS_LABEL = "sims"

  val MAT_CLES = "MAT_CLES"
  val MAT_CLES_LABEL = "key"

  val MAT_DIVERS = "MAT_DIVERS"
  val MAT_DIVERS_LABEL = "variousMateriel"

  val MAT_FOURNISSEURS = "MAT_FOURNISSEURS"
  val MAT_FOURNISSEURS_LABEL = "contributors"

  val MAT_MODEMS = "MAT_MODEMS"
  val MAT_MODEMS_LABEL = "modem"

  /**
   * Piezometry has the largest feature set in this object. As with the other modules, its `_ALL`
   * name comes first and has no label.
   */
  val PIEZO_ALL = "PIEZO_ALL"

  val PIEZO_AEP = "PIEZO_AEP"
  val PIEZO_AEP_LABEL = "piezoAep"

  val PIEZO_BANCARISATION = "PIEZO_BANCARISATION"
  val PIEZO_BANCARISATION_LABEL = "piezoBancarisation"

  val PIEZO_BULLETINS = "PIEZO_BULLETINS"
  val PIEZO_BULLETINS_LABEL = "piezoBulletins"

  val PIEZO_COURBES_REF = "PIEZO_COURBES_REF"
  val PIEZO_COURBES_REF_LABEL = "piezoCourbeRef"

  val PIEZO_DATA_CONSULT = "PIEZO_DATA_CONSULT"
  val PIEZO_DATA_CONSULT_LABEL = "piezoDataConsult"

  val PIEZO_DATA_MODIF = "PIEZO_DATA_MODIF"
  val PIEZO_DATA_MODIF_LABEL = "piezoDataModif"

  val PIEZO_DATA_TRAVAIL = "PIEZO_DATA_TRAVAIL"
  val PIEZO_DATA_TRAVAIL_LABEL = "piezoDataTravail"

  val PIEZO_EXPORT = "PIEZO_EXPORT"
  val PIEZO_EXPORT_LABEL = "piezoExport"

  val PIEZO_FICHE_EDITION = "PIEZO_FICHE_EDITION"
  val PIEZO_FICHE_EDITION_LABEL = "piezoFicheEdition"

  val PIEZO_FICHE_EVENEMENT = "PIEZO_FICHE_EVENEMENT"
  val PIEZO_FICHE_EVENEMENT_LABEL = "piezoFicheEvenement"

  val PIEZO_FICHE_MODIF = "PIEZO_FICHE_MODIF"
  val PIEZO_FICHE_MODIF_LABEL = "piezoFicheModif"

  val PIEZO_FICHE_SUPPR = "PIEZO_FICHE_SUPPR"
  val PIEZO_FICHE_SUPPR_LABEL = "piezoFicheSuppr"

  val PIEZO_IMPORT = "PIEZO_IMPORT"
  val PIEZO_IMPORT_LABEL = "piezoImport"

  val PIEZO_JOURNAUX = "PIEZO_JOURNAUX"
  val PIEZO_JOURNAUX_LABEL = "piezoJournaux"

  val PIEZO_RAPPORT = "PIEZO_RAPPORT"
  val PIEZO_RAPPORT_LABEL = "piezoRapport"

  val PIEZO_SITUATIONS = "PIEZO_SITUATIONS"
  val PIEZO_SITUATIONS_LABEL = "piezoSituations"

  val PIEZO_SUPERPOSITION = "PIEZO_SUPERPOSITION"
  val PIEZO_SUPERPOSITION_LABEL = "piezoSuperposition"

  val PIEZO_VALIDATION = "PIEZO_VALIDATION"
  val PIEZO_VALIDATION_LABEL = "piezoValidation"

  /**
   * The rainfall set mirrors the piezometry one except that it has no "AEP" or "DATA_TRAVAIL"
   * entries.
   */
  val PLUVIO_ALL = "PLUVIO_ALL"

  val PLUVIO_BANCARISATION = "PLUVIO_BANCARISATION"
  val PLUVIO_BANCARISATION_LABEL = "pluvioBancarisation"

  val PLUVIO_BULLETINS = "PLUVIO_BULLETINS"
  val PLUVIO_BULLETINS_LABEL = "pluvioBulletins"

  val PLUVIO_COURBES_REF = "PLUVIO_COURBES_REF"
  val PLUVIO_COURBES_REF_LABEL = "pluvioCourbeRef"

  val PLUVIO_DATA_CONSULT = "PLUVIO_DATA_CONSULT"
  val PLUVIO_DATA_CONSULT_LABEL = "pluvioDataConsult"

  val PLUVIO_DATA_MODIF = "PLUVIO_DATA_MODIF"
  val PLUVIO_DATA_MODIF_LABEL = "pluvioDataModif"

  val PLUVIO_EXPORT = "PLUVIO_EXPORT"
  val PLUVIO_EXPORT_LABEL = "pluvioExport"

  val PLUVIO_FICHE_EDITION = "PLUVIO_FICHE_EDITION"
  val PLUVIO_FICHE_EDITION_LABEL = "pluvioFicheEdition"

  val PLUVIO_FICHE_EVENEMENT = "PLUVIO_FICHE_EVENEMENT"
  val PLUVIO_FICHE_EVENEMENT_LABEL = "pluvioFicheEvenement"

  val PLUVIO_FICHE_MODIF = "PLUVIO_FICHE_MODIF"
  val PLUVIO_FICHE_MODIF_LABEL = "pluvioFicheModif"

  val PLUVIO_FICHE_SUPPR = "PLUVIO_FICHE_SUPPR"
  val PLUVIO_FICHE_SUPPR_LABEL = "pluvioFicheSuppr"

  val PLUVIO_IMPORT = "PLUVIO_IMPORT"
  val PLUVIO_IMPORT_LABEL = "pluvioImport"

  val PLUVIO_JOURNAUX = "PLUVIO_JOURNAUX"
  val PLUVIO_JOURNAUX_LABEL = "pluvioJournaux"

  val PLUVIO_RAPPORT = "PLUVIO_RAPPORT"
  val PLUVIO_RAPPORT_LABEL = "pluvioRapport"

  val PLUVIO_SITUATIONS = "PLUVIO_SITUATIONS"
  val PLUVIO_SITUATIONS_LABEL = "pluvioSituation"

  val PLUVIO_SUPERPOSITION = "PLUVIO_SUPERPOSITION"
  val PLUVIO_SUPERPOSITION_LABEL = "pluvioSuperposition"

  val PLUVIO_VALIDATION = "PLUVIO_VALIDATION"
  val PLUVIO_VALIDATION_LABEL = "pluvioValidation"

  /**
   * `PRODUCTION_ALL` and `RESOURCE_ALL` are the only habilitations for their modules, with no
   * feature-level names or labels.
   */
  val PRODUCTION_ALL = "PRODUCTION_ALL"

  val RESOURCE_ALL = "RESOURCE_ALL"

  /**
   * The water-quality set adds entries found in no other module: demands, preselection, searches,
   * networks and thresholds.
   */
  val QUALITO_ALL = "QUALITO_ALL"

  val QUALITO_BANCARISATION = "QUALITO_BANCARISATION"
  val QUALITO_BANCARISATION_LABEL = "qualitoBancarisation"

  val QUALITO_BULLETINS = "QUALITO_BULLETINS"
  val QUALITO_BULLETINS_LABEL = "qualitoBulletins"

  val QUALITO_COURBES_REF = "QUALITO_COURBES_REF"
  val QUALITO_COURBES_REF_LABEL = "qualitoCourbesRef"

  val QUALITO_DATA_CONSULT = "QUALITO_DATA_CONSULT"
  val QUALITO_DATA_CONSULT_LABEL = "qualitoDataConsult"

  val QUALITO_DATA_MODIF = "QUALITO_DATA_MODIF"
  val QUALITO_DATA_MODIF_LABEL = "qualitoDataModif"

  val QUALITO_DEMANDES = "QUALITO_DEMANDES"
  val QUALITO_DEMANDES_LABEL = "qualitoDemandes"

  val QUALITO_EXPORT = "QUALITO_EXPORT"
  val QUALITO_EXPORT_LABEL = "qualitoExport"

  val QUALITO_FICHE_EDITION = "QUALITO_FICHE_EDITION"
  val QUALITO_FICHE_EDITION_LABEL = "qualitoFicheEdition"

  val QUALITO_FICHE_EVENEMENT = "QUALITO_FICHE_EVENEMENT"
  val QUALITO_FICHE_EVENEMENT_LABEL = "qualitoFicheEvenement"

  val QUALITO_FICHE_MODIF = "QUALITO_FICHE_MODIF"
  val QUALITO_FICHE_MODIF_LABEL = "qualitoFicheModif"

  val QUALITO_FICHE_SUPPR = "QUALITO_FICHE_SUPPR"
  val QUALITO_FICHE_SUPPR_LABEL = "qualitoFicheSuppr"

  val QUALITO_IMPORT = "QUALITO_IMPORT"
  val QUALITO_IMPORT_LABEL = "qualitoImport"

  val QUALITO_JOURNAUX = "QUALITO_JOURNAUX"
  val QUALITO_JOURNAUX_LABEL = "qualitoJournaux"

  val QUALITO_PRESELECTION = "QUALITO_PRESELECTION"
  val QUALITO_PRESELECTION_LABEL = "qualitoPreselection"

  val QUALITO_RAPPORT = "QUALITO_RAPPORT"
  val QUALITO_RAPPORT_LABEL = "qualitoRapport"

  val QUALITO_RECHERCHES = "QUALITO_RECHERCHES"
  val QUALITO_RECHERCHES_LABEL = "qualitoRecherches"

  val QUALITO_RESEAUX = "QUALITO_RESEAUX"
  val QUALITO_RESEAUX_LABEL = "qualitoReseaux"

  val QUALITO_SEUILS = "QUALITO_SEUILS"
  val QUALITO_SEUILS_LABEL = "qualitoSeuils"

  val QUALITO_SITUATIONS = "QUALITO_SITUATIONS"
  val QUALITO_SITUATIONS_LABEL = "qualitoSituation"

  val QUALITO_SUPERPOSITION = "QUALITO_SUPERPOSITION"
  val QUALITO_SUPERPOSITION_LABEL = "qualitoSuperposition"

  val QUALITO_VALIDATION = "QUALITO_VALIDATION"
  val QUALITO_VALIDATION_LABEL = "qualitoValidation"

  /**
   * The situation habilitations all use the `SITUATION` module prefix and each carries a
   * camel-case label. As in every module group, `SITUATION_ALL` has none.
   */
  val SITUATION_ALL = "SITUATION_ALL"

  val SITUATION_MONITORING = "SITUATION_MONITORING"
  val SITUATION_MONITORING_LABEL = "situationMonitoring"

  val SITUATION_MANAGEMENT = "SITUATION_MANAGEMENT"
  val SITUATION_MANAGEMENT_LABEL = "situationManagement"

  val SITUATION_POLLUTION = "SITUATION_POLLUTION"
  val SITUATION_POLLUTION_LABEL = "situationPollution"

  val SITUATION_FLOOD = "SITUATION_FLOOD"
  val SITUATION_FLOOD_LABEL = "situationFlood"

  val SITUATION_DIAGNOSTIC_FORAGE = "SITUATION_DIAGNOSTIC_FORAGE"
  val SITUATION_DIAGNOSTIC_FORAGE_LABEL = "situationDiagnosticForage"

  /**
   * One `_FORBIDEN` marker exists per module code except `CARTO` and `OBSERVATORY`. Each is built
   * as module code plus "_FORBIDEN", spelled with a single D as written here, so any code matching
   * these strings must use the same spelling.
   */
  val PIEZO_FORBIDEN = "PIEZO_FORBIDEN"
  val QUALITO_FORBIDEN = "QUALITO_FORBIDEN"
  val PLUVIO_FORBIDEN = "PLUVIO_FORBIDEN"
  val HYDRO_FORBIDEN = "HYDRO_FORBIDEN"
  val INSTALLATION_FORBIDEN = "INSTALLATION_FORBIDEN"
  val DISTRIBUTION_FORBIDEN = "DISTRIBUTION_FORBIDEN"
  val PRODUCTION_FORBIDEN = "PRODUCTION_FORBIDEN"
  val MAT_FORBIDEN = "MAT_FORBIDEN"
  val SITUATION_FORBIDEN = "SITUATION_FORBIDEN"
  val RESOURCE_FORBIDEN = "RESOURCE_FORBIDEN"

  /**
   * Generic levels without a module prefix. The `FORBIDEN` value is the same suffix used by the
   * per-module markers above, so a test for the suffix would match both.
   */
  val FORBIDEN = "FORBIDEN"
  val ALL = "ALL"
  val SOME = "SOME"
}
