/*
 * Converts tank operator equipment records from database rows and to and from JSON, with the row
 * parser and the derived JSON format sharing one case class.
 */
package fr.belrabex.daeau.installation.links.tank.operatorEquipment

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import play.api.libs.json._

/**
 * Every field except idStation is an Option, so a NULL column parses to None rather than failing
 * the row.
 */
case class TankOperatorEquipment (idStation: Long,
                                  equipment: Option[String],
                                  fixingState: Option[Boolean],
                                  sealingState: Option[Boolean],
                                  ductPassageState: Option[Boolean],
                                  implantationState: Option[Boolean],
                                  comment: Option[String])

object TankOperatorEquipment{
  implicit val parser: RowParser[TankOperatorEquipment] = {
    // Columns are read by position, so the query must select idStation first and comment seventh.
    get[Long](1) ~
      get[Option[String]](2) ~
      get[Option[Boolean]](3) ~
      get[Option[Boolean]](4) ~
      get[Option[Boolean]](5) ~
      get[Option[Boolean]](6) ~
      get[Option[String]](7) map {
      // The pattern unpacks the nested ~ chain in the same order as the get calls.
      case idStation ~ equipment ~ fixingState ~ sealingState ~ ductPassageState ~ implantationState ~ comment =>
        TankOperatorEquipment(idStation, equipment, fixingState, sealingState, ductPassageState, implantationState, comment)
    }
  }

  // Reads accumulate field errors; writes drop fields whose value is JsNull
  implicit val writer: Format[TankOperatorEquipment] = Jsonx.formatCaseClass[TankOperatorEquipment]
}
