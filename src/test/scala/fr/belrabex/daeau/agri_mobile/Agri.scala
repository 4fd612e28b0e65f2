package fr.belrabex.daeau.agri_mobile

import java.sql.Connection

import fr.belrabex.Start
import play.api.db.Database

/** Database access for the agri-mobile tests (ids 904000 to 904999). */
object Agri {
  def withConnection[T](block: Connection => T): T = Start.instanceOf[Database].withConnection(block)

  /** Runs the test, then deletes the rows each (table, column) holds with one of the ids. */
  def cleaning(ids: Seq[Long], tables: (String, String)*)(test: => Unit): Unit =
    try test finally withConnection { implicit c =>
      tables.foreach { case (table, column) =>
        anorm.SQL(s"DELETE FROM $table WHERE $column IN (${ids.mkString(",")})").executeUpdate()
      }
    }
}
