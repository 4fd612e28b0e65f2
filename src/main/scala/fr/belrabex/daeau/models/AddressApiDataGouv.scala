/*
 * Models a postal address as fourteen optional text fields and offers three ways to read it from
 * JSON. The implicit format uses the case class field names as keys. reads(suffix) reads French
 * snake_case keys with a caller-chosen suffix. reads2 reads the same keys unsuffixed but builds
 * the city code from two separate fields and leaves the foreign fields empty. LANE_TYPE_MAP turns
 * lane type abbreviations into display labels.
 */
package fr.belrabex.daeau.models

import ai.x.play.json.Jsonx
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

/**
 * Both readers pass their values to apply positionally, so their combinator order must match this
 * parameter order. Since every field is an Option[String], reordering fields would still compile
 * but would put values in the wrong fields.
 */
case class AddressApiDataGouv(additionalAddress : Option[String] , laneNumber : Option[String] , repeatIndex : Option[String] , laneType : Option[String] , laneLabel : Option[String] , postalCode : Option[String] , cityName : Option[String] , specialDistribution : Option[String] , cityCode : Option[String] , cedexCode : Option[String] , cedexLabel : Option[String] , foreignCityName : Option[String] , foreignCountryCode : Option[String] , foreignCountryLabel : Option[String])

object AddressApiDataGouv{
  /**
   * This is only an alias, so values pass between the two names with no conversion.
   */
  type A6BO_Address = AddressApiDataGouv

  /**
   * The keys are the English field names such as laneNumber, not the French keys used by reads and
   * reads2. Because this is the implicit instance, plain Json lookups pick it up, while the other
   * readers must be passed explicitly.
   */
  implicit val format = Jsonx.formatCaseClass[AddressApiDataGouv]

  /**
   * The suffix is appended to every key: with suffix "_2", postal code comes from "code_postal_2",
   * and an empty suffix reads the plain keys. A missing or null key gives None, but a key holding
   * a non-string value makes the whole read fail.
   */
  def reads(suffix: String): Reads[AddressApiDataGouv] = (
      (JsPath \ ("complement_adresse" + suffix)).readNullable[String] and
      (JsPath \ ("numero_voie" + suffix)).readNullable[String] and
      (JsPath \ ("indice_repetition" + suffix)).readNullable[String] and
      (JsPath \ ("type_voie" + suffix)).readNullable[String] and
      (JsPath \ ("libelle_voie" + suffix)).readNullable[String] and
      (JsPath \ ("code_postal" + suffix)).readNullable[String] and
      (JsPath \ ("libelle_commune" + suffix)).readNullable[String] and
      (JsPath \ ("distribution_speciale" + suffix)).readNullable[String] and
      (JsPath \ ("code_commune" + suffix)).readNullable[String] and
      (JsPath \ ("code_cedex" + suffix)).readNullable[String] and
      (JsPath \ ("libelle_cedex" + suffix)).readNullable[String] and
      (JsPath \ ("libelle_commune_etranger" + suffix)).readNullable[String] and
      (JsPath \ ("code_pays_etranger" + suffix)).readNullable[String] and
      (JsPath \ ("libelle_pays_etranger" + suffix)).readNullable[String]
    )(AddressApiDataGouv.apply _)

  // City code is the department code followed by the commune code, only when both are present
  private val cityCodeReads: Reads[Option[String]] = (
    (JsPath \ "departement").readNullable[String] and
    (JsPath \ "commune").readNullable[String]
  ).tupled.map({
    // For example, departement "75" and commune "056" give cityCode "75056", joined with no
    // separator.
    case (Some(dep), Some(city)) => Some(dep + city)
    // A city code is never built from half the parts, and any code_commune key in the input is
    // ignored here.
    case _ => None
  })

  // Foreign address fields are not provided by this format and are always empty
  def reads2(): Reads[AddressApiDataGouv] = (
      (JsPath \ "complement_adresse").readNullable[String] and
      (JsPath \ "numero_voie").readNullable[String] and
      (JsPath \ "indice_repetition").readNullable[String] and
      (JsPath \ "type_voie").readNullable[String] and
      (JsPath \ "libelle_voie").readNullable[String] and
      (JsPath \ "code_postal").readNullable[String] and
      (JsPath \ "libelle_commune").readNullable[String] and
      (JsPath \ "distribution_speciale").readNullable[String] and
      cityCodeReads and
      (JsPath \ "code_cedex").readNullable[String] and
      (JsPath \ "libelle_cedex").readNullable[String] and
      Reads[Option[String]](_ => play.api.libs.json.JsSuccess(None)) and
      Reads[Option[String]](_ => play.api.libs.json.JsSuccess(None)) and
      Reads[Option[String]](_ => play.api.libs.json.JsSuccess(None))
    )(AddressApiDataGouv.apply _)

  /**
   * Lookup is exact and case-sensitive on the upper-case abbreviations. apply throws on an unknown
   * code, so use get when the input may hold codes not listed here.
   */
  val LANE_TYPE_MAP: Map[String, String] = Map(
    "AIRE" -> "Aire",
    "ALL" -> "Allée",
    "AV" -> "Avenue",
    "BASE" -> "Base",
    "BD" -> "Boulevard",
    "CAMI" -> "Cami",
    "CAR" -> "Carrefour",
    "CHE" -> "Chemin",
    "CHEM" -> "Cheminement",
    "CHS" -> "Chaussée",
    "CITE" -> "Cité",
    "CLOS" -> "Clos",
    "COIN" -> "Coin",
    "COR" -> "Corniche",
    "COTE" -> "Cote",
    "COUR" -> "Cour",
    "CRS" -> "Cours",
    "DOM" -> "Domaine",
    "DSC" -> "Descente",
    "ECA" -> "Ecart",
    "ESP" -> "Esplanade",
    "FG" -> "Faubourg",
    "GARE" -> "Gare",
    "GR" -> "Grande Rue",
    "HAM" -> "Hameau",
    "HLE" -> "Halle",
    "ILOT" -> "Ilôt",
    "IMP" -> "Impasse",
    "LD" -> "Lieu dit",
    "LOT" -> "Lotissement",
    "MAR" -> "Marché",
    "MTE" -> "Montée",
    "PARC" -> "Parc",
    "PAS" -> "Passage",
    "PL" -> "Place",
    "PLAN" -> "Plan",
    "PLN" -> "Plaine",
    "PLT" -> "Plateau",
    "PONT" -> "Pont",
    "PORT" -> "Port",
    "PRO" -> "Promenade",
    "PRV" -> "Parvis",
    "QUA" -> "Quartier",
    "QUAI" -> "Quai",
    "RES" -> "Résidence",
    "RLE" -> "Ruelle",
    "ROC" -> "Rocade",
    "RPT" -> "Rond Point",
    "RTE" -> "Route",
    "RUE" -> "Rue",
    "SEN" -> "Sentier",
    "SQ" -> "Square",
    "TOUR" -> "Tour",
    "TPL" -> "Terre-plein",
    "TRA" -> "Traverse",
    "VLA" -> "Villa",
    "VLGE" -> "Village",
    "VOIE" -> "Voie",
    "ZA" -> "Zone artisanale",
    "ZAC" -> "Zone d'aménagement concerté",
    "ZAD" -> "Zone d'aménagement différé",
    "ZI" -> "Zone industrielle",
    "ZONE" -> "Zone"
  )
}
