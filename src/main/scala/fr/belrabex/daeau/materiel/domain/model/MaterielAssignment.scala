/*
 * Turns one database row about a materiel assignment into a case class, taking the id and
 * materiel-id column names from a MaterielAttachment while the other columns have fixed names. The
 * case class is written to JSON, and a separate reader pulls a (materielType, id) pair out of
 * incoming JSON.
 */
package fr.belrabex.daeau.materiel.domain.model

import anorm.{RowParser, ~}
import anorm.SqlParser._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class MaterielAssignment(id: Int, stationId: Option[Int], stationType: Option[Int], stationAdress: Option[String], materielId: Int, stateCode: Int,
  comment: Option[String], startDate: DateTime, endDate: Option[DateTime])

object MaterielAssignment {
  implicit val materielAssignmentWrites: Writes[MaterielAssignment] = Jsonx.formatCaseClass[MaterielAssignment]
  /**
   * This reader is not implicit, so callers must pass it explicitly. It fails unless both fields
   * are present as integers.
   */
  val materielAssignmentRead: Reads[(Int, Int)] =
    ((JsPath \ "materielType").read[Int] and
      (JsPath \ "id").read[Int]).tupled

  def parser(att: MaterielAttachment): RowParser[MaterielAssignment] = {
      get[Int](att.idName)~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Int](att.idMaterielName) ~
      get[Int]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[DateTime]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") map {
      // The order of the bindings must match the order of the parser chain.
      case id ~ stationId ~ stationType ~ stationAdress ~ materielId ~ stateCode ~ comment ~ startDate ~ endDate =>
      MaterielAssignment(id, stationId, stationType, stationAdress, materielId, stateCode, comment, startDate, endDate)
    }
  }
}
