/*
 * Reads a database row into a light parameter record and derives its JSON format from the case
 * class fields.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class ParameterLight(code: String, name: String, shortLabel: Option[String] = None, longLabel: Option[String] = None)

object ParameterLight {
  /**
   * Label columns may be NULL and become None, while a NULL code or nom makes the row fail to
   * parse.
   */
  def parser: RowParser[ParameterLight] = {
    get[String]("code") ~
      get[String]("nom") ~
      get[Option[String]]("libellecourt") ~
      get[Option[String]]("libellelong") map {
      case code ~ name ~ shortLabel ~ longLabel =>
        ParameterLight(code, name, shortLabel, longLabel);
    }
  }

  /**
   * This is a full Format, so it reads JSON as well as writing it.
   */
  implicit val writes: Format[ParameterLight] = Jsonx.formatCaseClass[ParameterLight]
}
