/*
 * Holds an installation's optional x/y coordinates and projection type, built from a SQL row by
 * the Anorm parser and converted to and from JSON by a Play Format.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class InstallationGeo (id: Long,
                            x: Option[Double] = None,
                            y: Option[Double] = None,
                            typeprojection: Option[Double] = None)

object InstallationGeo {
  implicit val hydrologicalStationCodeFormat: Format[InstallationGeo] = Jsonx.formatCaseClass[InstallationGeo]

  implicit val parser: RowParser[InstallationGeo] = {
    // The "codeinstallation" column fills id; the x, y and typeprojection columns are read as
    // Option, so a SQL NULL becomes None rather than failing the row.
    SqlParser.get[Long]("codeinstallation") ~
      SqlParser.get[Option[Double]]("x") ~
      SqlParser.get[Option[Double]]("y") ~
      SqlParser.get[Option[Double]]("typeprojection")  map {
      case id ~ x ~ y ~ typeprojection =>
        InstallationGeo(id, x, y, typeprojection)
    }
  }
}
