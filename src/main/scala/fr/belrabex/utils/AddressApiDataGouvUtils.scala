/*
 * Builds search URLs for an address geocoding HTTP API, fetches GeoJSON results synchronously and
 * narrows them by their citycode and type properties. get turns the query and optional filters
 * into a URL through buildQuery, blocks for the response, parses the body as a FeatureCollection,
 * and then re-checks each feature with filter. coordinates extracts point positions from the
 * features. The second buildQuery assembles free text from a structured address, expanding
 * lane-type codes through LANE_TYPE_MAP.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.models.AddressApiDataGouv
import play.api.libs.json.{JsError, JsSuccess}
import play.api.libs.ws.WSClient
import play.extras.geojson.{Feature, FeatureCollection, LngLat, Point}

import java.net.URLEncoder

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try

object AddressApiDataGouvUtils {
  /**
   * The environment variable overrides the default. Whichever value is used must end so that the
   * encoded query can be appended directly, as the default does with "q=".
   */
  val URL = Option(System.getenv("ADDRESS_API_URL")).getOrElse("https://api-adresse.data.gouv.fr/search/?limit=10&q=")

  def buildQuery(query: String, cityCode: Option[String], `type`: Option[String]): String = {
    // Each part is URL-encoded on its own, and a filter becomes a parameter only when present. For
    // example, "8 rue x" with Some("75056") gives ...q=8+rue+x&citycode=75056.
    URL + URLEncoder.encode(query, "UTF-8") +
      cityCode.map(c => "&citycode=" + URLEncoder.encode(c, "UTF-8")).getOrElse("") +
      `type`.map(t => "&type=" + URLEncoder.encode(t, "UTF-8")).getOrElse("")
  }

  def get(query: String, cityCode: Option[String] = None, `type`: Option[String] = None)
         (implicit ws: WSClient)
  : Try[Seq[Feature[LngLat]]] = {
    val future = ws.url(buildQuery(query, cityCode, `type`)).get()
    // A timeout, a connection error, a non-200 status or invalid JSON (from .get) all throw inside
    // Try or map, so each ends up as a Failure rather than escaping.
    Try(Await.result(future, 5 minutes)).map { response =>
      response.status match {
        case 200 =>
          val result = (response.json.validate(FeatureCollection.featureCollectionReads[LngLat]).get
            .features)
          (cityCode, `type`) match {
            case (Some(c), Some(t)) => result.filter(filter(_, "citycode", c))
              .filter(filter(_, "type", t))
            case (Some(c), None) => result.filter(filter(_, "citycode", c))
            case (None, Some(t)) => result.filter(filter(_, "type", t))
            case (None, None) => result
          }
        case _ => throw new Exception(s"${response.status} : ${response.statusText}")
      }
    }
  }

  /**
   * Returns false when the feature has no properties, lacks the key, or its value cannot be read
   * as T.
   */
  def filter[T](feature: Feature[LngLat], filter: String, value: T)(implicit reads: play.api.libs.json.Reads[T]): Boolean = {
    feature.properties match {
      case Some(properties) => properties.value.get(filter) match {
        case Some(prop) => prop.validate[T] match {
          case JsSuccess(propT, _) => propT == value
          case JsError(_) => false
        }
        case None => false
      }
      case None => false
    }
  }

  def coordinates(feature: Feature[LngLat]): Option[(Double, Double)] = {
    feature.geometry match {
      // The pair is ordered longitude first, then latitude; any non-Point geometry gives None.
      case p: Point[LngLat] => Some(p.coordinates.lng, p.coordinates.lat)
      case _ => None
    }
  }

  /**
   * Missing parts become empty strings, so inner gaps leave double spaces and only the ends are
   * trimmed. Unknown lane-type codes are dropped, and an address with every part empty gives None.
   */
  def buildQuery(addr: AddressApiDataGouv): Option[String] = {
    val s = (addr.laneNumber.getOrElse("") + " " +
      addr.repeatIndex.getOrElse("") + " " +
      addr.laneType.flatMap(LANE_TYPE_MAP.get).getOrElse("") + " " +
      addr.laneLabel.getOrElse("") + " " +
      addr.cityCode.getOrElse("")).trim
    if(s == "") None else Some(s)
  }

  /**
   * Lookup is exact and case-sensitive on the uppercase codes.
   */
  val LANE_TYPE_MAP: Map[String, String] = Map(
    "AIRE" -> "Aire",
    "ALL" -> "Allée",
    "AV" -> "Avenue",
    "BASE" -> "Base",
    "BD" -> "Boulevard",
    "CAMI" -> "Cami",
    "CAR"	-> "Carrefour",
    "CHE"	-> "Chemin",
    "CHEM"	-> "Cheminement",
    "CHS"	-> "Chaussée",
    "CITE"	-> "Cité",
    "CLOS"	-> "Clos",
    "COIN"	-> "Coin",
    "COR"	-> "Corniche",
    "COTE"	-> "Cote",
    "COUR"	-> "Cour",
    "CRS"	-> "Cours",
    "DOM"	-> "Domaine",
    "DSC"	-> "Descente",
    "ECA"	-> "Ecart",
    "ESP"	-> "Esplanade",
    "FG"	-> "Faubourg",
    "GARE"	-> "Gare",
    "GR"	-> "Grande Rue",
    "HAM"	-> "Hameau",
    "HLE"	-> "Halle",
    "ILOT"	-> "Ilôt",
    "IMP"	-> "Impasse",
    "LD"	-> "Lieu dit",
    "LOT"	-> "Lotissement",
    "MAR"	-> "Marché",
    "MTE"	-> "Montée",
    "PARC"	-> "Parc",
    "PAS"	-> "Passage",
    "PL"	-> "Place",
    "PLAN"	-> "Plan",
    "PLN"	-> "Plaine",
    "PLT"	-> "Plateau",
    "PONT"	-> "Pont",
    "PORT"	-> "Port",
    "PRO"	-> "Promenade",
    "PRV"	-> "Parvis",
    "QUA"	-> "Quartier",
    "QUAI"	-> "Quai",
    "RES"	-> "Résidence",
    "RLE"	-> "Ruelle",
    "ROC"	-> "Rocade",
    "RPT"	-> "Rond Point",
    "RTE"	-> "Route",
    "RUE"	-> "Rue",
    "SEN"	-> "Sentier",
    "SQ"	-> "Square",
    "TOUR"	-> "Tour",
    "TPL"	-> "Terre-plein",
    "TRA"	-> "Traverse",
    "VLA"	-> "Villa",
    "VLGE"	-> "Village",
    "VOIE"	-> "Voie",
    "ZA"	-> "Zone artisanale",
    "ZAC"	-> "Zone d'aménagement concerté",
    "ZAD"	-> "Zone d'aménagement différé",
    "ZI"	-> "Zone industrielle",
    "ZONE"	-> "Zone"
  )
}
