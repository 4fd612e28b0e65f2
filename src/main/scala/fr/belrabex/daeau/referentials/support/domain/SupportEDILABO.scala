/*
 * Turns database rows into SupportEDILABO values and serialises those values to and from JSON.
 */
package fr.belrabex.daeau.referentials.support.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * SupportEDILABO domain representation
 */
case class SupportEDILABO(
    code                         : String,
    name                         : String
)

/**
 * Companion object of SupportEDILABO
 */
object SupportEDILABO {
  implicit val parser : RowParser[SupportEDILABO] = {
    // Reads the nom column into the name field; get[String] fails the row parse if either column
    // is null.
    get[String]("code") ~
    get[String]("nom") map {
      case code ~ name =>
        SupportEDILABO(code, name)
    }
  }
  implicit val format: Format[SupportEDILABO] = Jsonx.formatCaseClass[SupportEDILABO]
}
