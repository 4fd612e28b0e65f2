/*
 * Models an installation network row, with a JSON format and an Anorm parser that builds the case
 * class from a result row's first six columns.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import play.api.libs.json._

case class InstallationNetwork(id: Option[Long],
                               idStation: Option[Long],
                               typeCode: Option[Long],
                               natureCode: Option[Long],
                               codeMaterial: Option[Long],
                               length: Option[Double])
object InstallationNetwork {
  implicit val format: Format[InstallationNetwork] = Jsonx.formatCaseClass[InstallationNetwork]

  implicit val parser = {
    // Columns are read by 1-based position, not by name, so the query must select id, station,
    // type, nature, material and length in that order; a null column yields None.
    get[Option[Long]](1)  ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[Long]](4) ~
      get[Option[Long]](5) ~
      get[Option[Double]](6) map {
      case id ~ idStation ~ typeCode ~ natureCode ~ codeMaterial ~ length =>
        InstallationNetwork(id, idStation, typeCode, natureCode, codeMaterial, length)
    }
  }
}
