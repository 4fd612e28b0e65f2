/*
 * Turns a seven-column result row into a Protection record, and lets the same record be read from
 * and written to JSON through implicit values.
 */
package fr.belrabex.daeau.installation.links.protection

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

/**
 * Only the station id must be present; every other field stays None when its column is null.
 */
case class Protection(idStation: Long,
                      system: Option[Long],
                      protectionType: Option[Long],
                      deconnexion: Option[Long],
                      unlockMode: Option[Long],
                      placing: Option[Long],
                      comment: Option[String])

object Protection {
  // Columns are read by position
  implicit val parser = {
      // Anorm positions start at one, so the station id is the first column.
      get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[Long]](4) ~
      get[Option[Long]](5) ~
      get[Option[Long]](6) ~
      get[Option[String]](7) map {
      case id_station ~ system_id ~ type_id ~ conn_id ~ unlock_id ~ placing_id ~ comment =>
        new Protection(id_station, system_id, type_id, conn_id, unlock_id, placing_id, comment)
    }
  }

  /**
   * Derives both reading and writing, using the case class field names as JSON keys.
   */
  implicit val accessibilitesWrites: Format[Protection] = Jsonx.formatCaseClass[Protection]
}
