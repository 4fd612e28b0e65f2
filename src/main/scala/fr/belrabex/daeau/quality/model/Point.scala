/*
 * Models a measuring point that is read from database rows and exchanged as JSON. The companion
 * supplies a Jsonx-derived JSON Format and an Anorm RowParser that maps columns onto the fields in
 * order.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Point(idQualitometer: Double, idPoint: Option[Double], code: Option[String], identifiant: Option[String],
                 name: Option[String], startDate: Option[DateTime], endDate: Option[DateTime], x: Option[Double],
                 y: Option[Double], projection: Option[Double], codeSupport: Option[Float])

object Point {
  implicit val format: Format[Point] = Jsonx.formatCaseClass[Point]

  implicit val parser: RowParser[Point] = {
      // Only codequalitometre is read as a required value, so a null there fails the row, while
      // nulls in the other columns become None.
      get[Double]("codequalitometre") ~
      get[Option[Double]]("codepoint") ~
      get[Option[String]]("code") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("nom") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[Float]]("codesupportdefaut") map {
      // The pattern takes apart the nested ~ chain in column order, so a new column must go at the
      // same position in both chains.
      case idQualitometer ~ idPoint ~ code ~ identifiant ~ name ~ startDate ~ endDate ~ x ~ y ~ projection ~
        codeSupport => Point(idQualitometer, idPoint, code, identifiant, name, startDate, endDate, x, y, projection,
        codeSupport)
    }
  }
}
