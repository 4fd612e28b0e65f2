/*
 * Converts a materiel event to and from JSON through Play JSON and Jsonx, and builds it from a SQL
 * result row through Anorm; both converters are implicits on the companion, so callers receive
 * them without naming them.
 */
package fr.belrabex.daeau.materiel.domain.model.events

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm._
import play.api.libs.json._

/**
 * Materiel event object
 */
case class MaterielEvent (materielType: Option[String],
                          idMateriel: Option[Long],
                          eventNumber: Option[Long],
                          eventDate: Option[DateTime],
                          idType: Option[Long],
                          comment: Option[String],
                          referent: Option[Long],
                          updateLogin: Option[String],
                          updateDate: Option[DateTime],
                          id: Long)

object MaterielEvent {

  // Missing optional fields read as None, all field errors are collected, nulls are left out on write
  implicit val writes: Format[MaterielEvent] = Jsonx.formatCaseClass[MaterielEvent]

  /**
   * Columns are read by position, one through ten, so the query must return them in exactly this
   * order; only the id in column ten is non-optional, so a null there fails the row.
   */
  implicit val parser: RowParser[MaterielEvent] = {
    get[Option[String]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[Long]](5) ~
      get[Option[String]](6) ~
      get[Option[Long]](7) ~
      get[Option[String]](8) ~
      get[Option[DateTime]](9) ~
      get[Long](10) map {
      // The pattern must follow the chain's order, because swapping two fields of the same type,
      // such as idMateriel and eventNumber, still compiles.
      case materielType ~ idMateriel ~ eventNumber ~ eventDate ~ idType ~ comment ~ referent ~
        updateLogin ~ updateDate ~ id =>
        MaterielEvent(materielType, idMateriel, eventNumber, eventDate, idType, comment, referent, updateLogin,
          updateDate, id)
    }
  }
}
