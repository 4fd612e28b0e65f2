/*
 * Maps a quality state between database rows, read by French column names, and JSON, whose keys
 * follow the English case class field names.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json._

case class QualityState(id: Double, name: Option[String] = None, mnemonic: Option[String] = None,
                        finality: Option[String] = None, principal: Option[String] = None,
                        comment: Option[String] = None, computedStateCode: Option[String] = None,
                        order: Option[Double] = None, isClass: Option[String] = None)

object QualityState {

  /**
   * Generated from the case class, so renaming a field also renames its JSON key.
   */
  implicit val installationFormat: Format[QualityState] = Jsonx.formatCaseClass[QualityState]

  implicit val parser: RowParser[QualityState] = {
    // A NULL codeetat fails the whole row, while NULL in any other column becomes None.
    get[Double]("codeetat") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("finalite") ~
      get[Option[String]]("principal") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("codeetatcalcule") ~
      get[Option[Double]]("ordreetat") ~
      get[Option[String]]("isclasse")  map {
      // Binds values in column order; several fields share a type, so swapped positions would
      // still compile.
      case id ~ name ~ mnemonic ~ finality ~ principal ~ comment ~ computedStateCode ~ order ~ isClass =>
        QualityState(id, name, mnemonic, finality, principal, comment, computedStateCode, order, isClass)
    }
  }
}
