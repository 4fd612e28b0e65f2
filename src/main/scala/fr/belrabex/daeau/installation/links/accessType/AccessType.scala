/*
 * Turns a four-column database row into an AccessType record and converts that record to and from
 * JSON.
 */
package fr.belrabex.daeau.installation.links.accessType

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class AccessType (idStation : Long, typeAccess : Option[Long], nature : Option[Long], amount : Option[Int]) {
}

object AccessType {
    /**
     * Columns are read by position, so the query must select them in this order; only the first
     * column must be non-null.
     */
    implicit val parser: RowParser[AccessType] = { get[Long](1) ~
        get[Option[Long]](2) ~
        get[Option[Long]](3) ~
        get[Option[Int]](4) map {
                case idStation ~ typeAccess ~ nature ~ amount =>
                    AccessType(idStation, typeAccess, nature, amount)
            }
    }
    /**
     * Field names become the JSON keys.
     */
    implicit val accessibilitesWrites: Format[AccessType] = Jsonx.formatCaseClass[AccessType]
}
