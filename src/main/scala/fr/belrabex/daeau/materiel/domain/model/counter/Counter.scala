/*
 * Maps a database row to a Counter and a Counter to and from JSON. The row parser reads the id as
 * a plain Int and every other column as an optional value, so a NULL becomes None. The JSON Format
 * uses the field names as keys.
 */
package fr.belrabex.daeau.materiel.domain.model.counter

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * The counter of a various materiel (mat_comptages), keyed by the materiel's id (codeinstallation).
 */
case class Counter(id: Int,
                   counterType: Option[Int],
                   brand: Option[String],
                   readingCoefficient: Option[Double],
                   installationYear: Option[Int],
                   revisionYear: Option[Int],
                   informative: Option[Boolean])

object Counter {
  /**
   * A NULL or missing codeinstallation fails the row, since only it is read without Option. The
   * columns are chained with ~ in this order and taken apart by the same pattern below, so adding
   * a column means changing both.
   */
  implicit val parser: RowParser[Counter] = {
    get[Int]("codeinstallation") ~
      get[Option[Int]]("type") ~
      get[Option[String]]("marque") ~
      get[Option[Double]]("coefflecture") ~
      get[Option[Int]]("anneepose") ~
      get[Option[Int]]("anneerevision") ~
      get[Option[Boolean]]("informatif") map {
      case id ~ counterType ~ brand ~ readingCoefficient ~ installationYear ~ revisionYear ~ informative =>
        Counter(id, counterType, brand, readingCoefficient, installationYear, revisionYear, informative)
    }
  }

  implicit val format: Format[Counter] = Jsonx.formatCaseClass[Counter]
}
