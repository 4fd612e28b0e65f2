/*
 * Reads and writes GeoJSON points, and reads features and feature collections around them,
 * checking each object's type field.
 */
package play.extras.geojson

import play.api.libs.json._

/*
 * Stand-in for play-geojson (play.extras.geojson), which no registry serves: only the members that
 * AddressApiDataGouvUtils and CityGeo use, reading and writing real GeoJSON points, features and
 * feature collections.
 */

/** Longitude and latitude, written in GeoJSON as [lng, lat]. */
case class LngLat(lng: Double, lat: Double)

object LngLat {
  implicit val format: Format[LngLat] = Format(
    Reads.seq[Double].collect(JsonValidationError("error.expected.lnglat")) {
      case Seq(lng, lat, _*) => LngLat(lng, lat)
    },
    Writes(c => Json.arr(c.lng, c.lat)))
}

sealed trait Geometry[C]

object Geometry {
  implicit def format[C](implicit coordinates: Format[C]): Format[Geometry[C]] = Format(
    Reads(json => (json \ "type").validate[String].flatMap {
      case "Point" => Point.format[C].reads(json)
      // Any geometry but Point is a JsError here, unlike play-geojson, which also reads line
      // strings, polygons and their multi forms.
      case other => JsError(s"error.unsupported.geometry.$other")
    }),
    Writes { case p: Point[C] => Point.format[C].writes(p) })
}

case class Point[C](coordinates: C) extends Geometry[C]

object Point {
  implicit def format[C](implicit coordinates: Format[C]): OFormat[Point[C]] = OFormat(
    Reads(json => (json \ "type").validate[String].filter(JsError("error.expected.point"))(_ == "Point")
      .flatMap(_ => (json \ "coordinates").validate[C].map(Point(_)))),
    OWrites[Point[C]](p => Json.obj("type" -> "Point", "coordinates" -> p.coordinates)))
}

case class Feature[C](geometry: Geometry[C], properties: Option[JsObject] = None, id: Option[JsValue] = None)

object Feature {
  implicit def featureReads[C](implicit coordinates: Format[C]): Reads[Feature[C]] = Reads(json => for {
    _ <- (json \ "type").validate[String].filter(JsError("error.expected.feature"))(_ == "Feature")
    geometry <- (json \ "geometry").validate[Geometry[C]]
    properties <- (json \ "properties").validateOpt[JsObject]
    id <- (json \ "id").validateOpt[JsValue]
  } yield Feature(geometry, properties, id))
}

case class FeatureCollection[C](features: Seq[Feature[C]])

object FeatureCollection {
  implicit def featureCollectionReads[C](implicit coordinates: Format[C]): Reads[FeatureCollection[C]] =
    Reads(json => (json \ "type").validate[String].filter(JsError("error.expected.featurecollection"))(_ == "FeatureCollection")
      .flatMap(_ => (json \ "features").validate[Seq[Feature[C]]].map(FeatureCollection(_))))
}
