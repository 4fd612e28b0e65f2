/*
 * Turns a seven-column SQL result row into a collection basin record whose fields are all
 * optional, using an Anorm row parser, and converts that record to and from JSON through a
 * generated Play format.
 */
package fr.belrabex.daeau.installation.links.STEP.collectionBasins

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class STEPCollectionBasin(
  idInstallation: Option[Long],
  idBasin: Option[Long],
  basinIdentifier: Option[String],
  basinName: Option[String],
  connectionDate: Option[DateTime],
  countLinkEstablishment: Option[Long],
  countLinkSub: Option[Long]
)

object STEPCollectionBasin {

  // Columns are read by position (1 to 7), in field order
  implicit val parser: RowParser[STEPCollectionBasin] = {
    // Each column is read as an Option, so a SQL NULL becomes None instead of making the row fail
    // to parse.
    SqlParser.get[Option[Long]](1) ~
      SqlParser.get[Option[Long]](2) ~
      SqlParser.get[Option[String]](3) ~
      SqlParser.get[Option[String]](4) ~
      SqlParser.get[Option[DateTime]](5) ~
      SqlParser.get[Option[Long]](6) ~
      SqlParser.get[Option[Long]](7) map {
      case idInstallation ~ idBasin ~ basinIdentifier ~ basinName ~ connectionDate ~ countLinkEstablishment ~ countLinkSub =>
        STEPCollectionBasin(idInstallation, idBasin, basinIdentifier, basinName, connectionDate,
          countLinkEstablishment, countLinkSub)
    }
  }

  /**
   * Despite its name, this Format both reads and writes, and takes its JSON keys from the case
   * class field names.
   */
  implicit val accessibilitesWrites: Format[STEPCollectionBasin] = Jsonx.formatCaseClass[STEPCollectionBasin]

}
