/*
 * Holds a city's code and optional name, with a JSON format and an Anorm row parser reading both
 * by column position.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._

case class CityLight(code :String, name: Option[String] = None)

object CityLight {
	implicit val format = Jsonx.formatCaseClass[CityLight]
	// columns read by position: 1 = code, 2 = name
	implicit val parser: RowParser[CityLight] = {
		get[String](1) ~
			get[Option[String]](2) map
			{ case id ~name => CityLight(id, name)}
	}
}
