/*
 * Models a borehole comment at a given depth, read from database rows by an Anorm parser and
 * converted to and from JSON by a derived Play format.
 */
package fr.belrabex.daeau.installation.model.borehole

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

object BoreholeComment {
  implicit val boreholeCommentFormat: Format[BoreholeComment] = Jsonx.formatCaseClass[BoreholeComment]

  /**
   * Each column is read as an Option, so a NULL in any of them yields None for that field instead
   * of failing the row.
   */
  val parser: RowParser[BoreholeComment] = get[Option[Int]]("codeinstallation") ~
    get[Option[Int]]("numeroordre") ~
    get[Option[Double]]("profondeur") ~
    get[Option[String]]("commentaireanalyse") map {
    case idStation ~ order ~ depth ~ comment => BoreholeComment(idStation, order, depth, comment)
  }
}

case class BoreholeComment (idStation: Option[Int], order: Option[Int], depth: Option[Double],
                            comment: Option[String])
