/*
 * Turns database rows that describe a counter into an immutable record, and converts that record
 * to and from JSON. The Anorm parser reads thirteen named columns and builds the case class. The
 * four identifiers are read as Long and the other columns as Options. The Jsonx format then
 * handles the same value as JSON.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedCounter

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser}
import play.api.libs.json.Format
import anorm.~

/**
 * Every optional field defaults to None, so a record can be built from the four identifiers alone.
 */
case class UpdatedCounter(
   idSurvey: Long,
   idExploitation: Long,
   idInstallation: Long,
   id: Long,
   materielType: Option[Long] = None,
   brand: Option[String] = None,
   serialNumber: Option[String] = None,
   readingCoefficient: Option[Double] = None,
   installationYear: Option[Int] = None,
   revisionYear: Option[Int] = None,
   isShared: Option[Boolean] = None,
   comment: Option[String] = None,
   rent: Option[Boolean] = None
)

object UpdatedCounter {

  implicit val parser: RowParser[UpdatedCounter] = {
    // The column names joined with ~ must match the query's select list. A missing column, or a
    // null in any non-Option column, makes the row parse fail.
    SqlParser.get[Long]("enqueteid") ~
      SqlParser.get[Long]("codeexploitation") ~
      SqlParser.get[Long]("codeinstallation") ~
      SqlParser.get[Long]("id") ~
      SqlParser.get[Option[Long]]("typeequipement") ~
      SqlParser.get[Option[String]]("marque") ~
      SqlParser.get[Option[String]]("reference") ~
      SqlParser.get[Option[Double]]("coefficientlecture") ~
      SqlParser.get[Option[Int]]("anneepose") ~
      SqlParser.get[Option[Int]]("anneerevision") ~
      SqlParser.get[Option[Boolean]]("partage") ~
      SqlParser.get[Option[String]]("commentaires") ~
      SqlParser.get[Option[Boolean]]("location") map {
      // The pattern must follow the ~ chain in the same order, because values are matched by
      // position and not by name.
      case idSurvey ~ idExploitation ~ idInstallation ~ id ~ materielType ~ brand ~ serialNumber ~ readingCoefficient ~
        installationYear~ revisionYear ~ isShared ~ comment ~ rent =>
        UpdatedCounter(idSurvey, idExploitation, idInstallation, id, materielType, brand, serialNumber, readingCoefficient,
          installationYear, revisionYear, isShared, comment, rent)
    }
  }

  /**
   * A Format provides both Reads and Writes, so this one value serves both parsing and serialising
   * JSON.
   */
  implicit val writer: Format[UpdatedCounter] = Jsonx.formatCaseClass[UpdatedCounter]
}
