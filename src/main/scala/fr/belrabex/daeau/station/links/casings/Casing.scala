/*
 * Models one casing record of a station and converts it from database rows and to and from JSON.
 * The anorm parser reads thirteen positional columns into the case class, and the Jsonx format
 * derives JSON for the same fields.
 */
package fr.belrabex.daeau.station.links.casings

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.RowParser
import anorm.~
import play.api.libs.json.Format

/**
 * Only idStation is required; every other field defaults to None, so a casing can be built from a
 * station id alone.
 */
case class Casing(idStation: Int,
                  order: Option[Int] = None,
                  startDepth: Option[Double] = None,
                  endDepth: Option[Double] = None,
                  aquiferCode: Option[Int] = None,
                  aquiferRoof: Option[Double] = None,
                  aquiferFloor: Option[Double] = None,
                  internalCasingDiameter: Option[Double] = None,
                  externalCasingDiameter: Option[Double] = None,
                  strainers: Option[Boolean] = None,
                  materialCode: Option[Int] = None,
                  cementing: Option[Boolean] = None,
                  column: Option[Int] = None)

object Casing {

  // Columns are read by position, in field order
  implicit val parser: RowParser[Casing] = {
      // Anorm column indices start at 1; a null here makes the row parse fail, unlike the Option
      // columns after it.
      get[Int](1) ~
      get[Option[Int]](2) ~
      get[Option[Double]](3) ~
      get[Option[Double]](4) ~
      get[Option[Int]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[Double]](9) ~
      get[Option[Boolean]](10) ~
      get[Option[Int]](11) ~
      get[Option[Boolean]](12) ~
      get[Option[Int]](13) map {
        // The ~ chain is unpacked left to right, so the query's column order must match this
        // order. Swapping startDepth and endDepth in the query would still parse, since both are
        // Option[Double], but would silently exchange the values.
        case idStation ~ order ~ startDepth ~endDepth ~aquiferCode ~aquiferRoof~aquiferFloor~internalCasingDiameter~
          externalCasingDiameter ~strainers~materialCode ~ cementing ~ column =>
            Casing(idStation, order, startDepth, endDepth, aquiferCode, aquiferRoof,
              aquiferFloor, internalCasingDiameter, externalCasingDiameter, strainers, materialCode,
              cementing, column)
      }
  }

  /**
   * Reads and writes are derived from the case class fields, so a new field is picked up here
   * without hand-written JSON code.
   */
  implicit val format: Format[Casing] = Jsonx.formatCaseClass[Casing]
}
