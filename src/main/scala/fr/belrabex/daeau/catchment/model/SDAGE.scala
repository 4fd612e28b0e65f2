/*
 * Maps catchment SDAGE rows from SQL result sets into an immutable record and provides JSON
 * serialization for it.
 */
package fr.belrabex.daeau.catchment.model

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class SDAGE (id: Int,
                  startDate: Option[DateTime],
                  endDate: Option[DateTime],
                  codeSDAGE: Option[Int],
                  comment: Option[String],
                  contributor: Option[Int])

object SDAGE {
  /**
   * Jsonx builds a full Format, so this implicit serves both JSON reading and writing.
   */
  implicit val operationWrites = Jsonx.formatCaseClass[SDAGE]

  val parser: RowParser[SDAGE] = {
    // The required id comes from the "idcaptage" column; every other column may be null and
    // becomes None.
    get[Int]("idcaptage")~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Int]]("codesdage") ~
      get[Option[String]]("commentaires") ~
      get[Option[Int]]("codeintervenant") map {
      // The pattern must list fields in the same order as the parsers are chained.
      case id ~ startDate ~ endDate ~ codeSDAGE ~ comment ~ contributor =>
        SDAGE(id, startDate, endDate, codeSDAGE , comment, contributor )
    }
  }
}
