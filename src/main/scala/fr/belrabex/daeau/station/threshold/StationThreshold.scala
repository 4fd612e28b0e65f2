/*
 * Defines one threshold record and three Anorm row parsers that turn database rows into it, plus a
 * Play JSON format for sending it out. Every field is optional, so SQL NULLs become None instead
 * of failing. The three parsers read the same columns except the station code: codebss for
 * piezoParser, identifiant for pluvioParser and codestation for hydroParser. Because all three
 * yield the same case class, thresholds read through different parsers share one JSON shape.
 */
package fr.belrabex.daeau.station.threshold

import ai.x.play.json.Jsonx.formatCaseClass
import anorm._
import anorm.SqlParser._

/**
 * All 21 fields default to None, so StationThreshold() is a valid empty threshold. The twelve
 * month fields hold one value per calendar month in order, month01 for January through month12.
 * color and stroke are Double, while htmlColor is a separate String.
 */
case class StationThreshold (id: Option[Double] = None, code: Option[String] = None, name: Option[String] = None,
                             value: Option[Double] = None, color: Option[Double] = None, stroke: Option[Double] = None,
                             isOverrunThreshold: Option[String] = None, month01: Option[Double] = None, month02: Option[Double] = None,
                             month03: Option[Double] = None, month04: Option[Double] = None, month05: Option[Double] = None,
                             month06: Option[Double] = None, month07: Option[Double] = None, month08: Option[Double] = None,
                             month09: Option[Double] = None, month10: Option[Double] = None, month11: Option[Double] = None,
                             month12: Option[Double] = None, dataType: Option[String] = None, htmlColor: Option[String] = None)

object StationThreshold {
  /**
   * Derives JSON reads and writes for all 21 fields through Jsonx, with the case class field names
   * as JSON keys rather than the database column names.
   */
  implicit val format = formatCaseClass[StationThreshold]

  /**
   * Reads the station code from the codebss column. Each get[Option[...]] turns a NULL cell into
   * None.
   */
  val piezoParser: RowParser[StationThreshold] = {
    get[Option[Double]]("codeseuil") ~
      get[Option[String]]("codebss") ~
      get[Option[String]]("titre") ~
      get[Option[Double]]("valeur") ~
      get[Option[Double]]("couleur") ~
      get[Option[Double]]("trait") ~
      get[Option[String]]("seuildepassement") ~
      get[Option[Double]]("mois_01") ~
      get[Option[Double]]("mois_02") ~
      get[Option[Double]]("mois_03") ~
      get[Option[Double]]("mois_04") ~
      get[Option[Double]]("mois_05") ~
      get[Option[Double]]("mois_06") ~
      get[Option[Double]]("mois_07") ~
      get[Option[Double]]("mois_08") ~
      get[Option[Double]]("mois_09") ~
      get[Option[Double]]("mois_10") ~
      get[Option[Double]]("mois_11") ~
      get[Option[Double]]("mois_12") ~
      get[Option[String]]("type") ~
      get[Option[String]]("couleurhtml") map {                // Not to confuse with 'couleur'
      // The pattern binds by position along the ~ chain, so its order must match the column list
      // above. Swapping two columns of the same type would still compile but fill the wrong
      // fields, for example mois_01 into month02.
      case  id ~ code ~ name ~ value ~ color ~ stroke ~ isOverrunThreshold ~ month01 ~ month02 ~
        month03 ~ month04 ~ month05 ~ month06 ~ month07 ~ month08 ~ month09 ~ month10 ~ month11 ~
        month12 ~ dataType~ htmlColor=>
        // The constructor is also positional, so its arguments must stay in the case class field
        // order.
        StationThreshold(id, code, name, value, color, stroke, isOverrunThreshold, month01, month02,
          month03, month04, month05, month06, month07, month08, month09, month10, month11, month12,
        dataType, htmlColor)
    }
  }

  /**
   * Same as piezoParser except that the station code comes from the identifiant column. Any column
   * change here likely needs the same change in the other two parsers.
   */
  val pluvioParser: RowParser[StationThreshold] = {
    get[Option[Double]]("codeseuil") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("titre") ~
      get[Option[Double]]("valeur") ~
      get[Option[Double]]("couleur") ~
      get[Option[Double]]("trait") ~
      get[Option[String]]("seuildepassement") ~
      get[Option[Double]]("mois_01") ~
      get[Option[Double]]("mois_02") ~
      get[Option[Double]]("mois_03") ~
      get[Option[Double]]("mois_04") ~
      get[Option[Double]]("mois_05") ~
      get[Option[Double]]("mois_06") ~
      get[Option[Double]]("mois_07") ~
      get[Option[Double]]("mois_08") ~
      get[Option[Double]]("mois_09") ~
      get[Option[Double]]("mois_10") ~
      get[Option[Double]]("mois_11") ~
      get[Option[Double]]("mois_12") ~
      get[Option[String]]("type") ~
      get[Option[String]]("couleurhtml") map {
      // Bound by position, as in piezoParser, so it must follow the column order above.
      case  id ~ code ~ name ~ value ~ color ~ stroke ~ isOverrunThreshold ~ month01 ~ month02 ~
        month03 ~ month04 ~ month05 ~ month06 ~ month07 ~ month08 ~ month09 ~ month10 ~
        month11 ~ month12 ~ dataType ~ htmlColor =>
        StationThreshold(id, code, name, value, color, stroke, isOverrunThreshold, month01, month02,
          month03, month04, month05, month06, month07, month08, month09, month10, month11, month12,
        dataType, htmlColor)
    }
  }

  /**
   * Same as piezoParser except that the station code comes from the codestation column.
   */
  val hydroParser: RowParser[StationThreshold] = {
    get[Option[Double]]("codeseuil") ~
      get[Option[String]]("codestation") ~
      get[Option[String]]("titre") ~
      get[Option[Double]]("valeur") ~
      get[Option[Double]]("couleur") ~
      get[Option[Double]]("trait") ~
      get[Option[String]]("seuildepassement") ~
      get[Option[Double]]("mois_01") ~
      get[Option[Double]]("mois_02") ~
      get[Option[Double]]("mois_03") ~
      get[Option[Double]]("mois_04") ~
      get[Option[Double]]("mois_05") ~
      get[Option[Double]]("mois_06") ~
      get[Option[Double]]("mois_07") ~
      get[Option[Double]]("mois_08") ~
      get[Option[Double]]("mois_09") ~
      get[Option[Double]]("mois_10") ~
      get[Option[Double]]("mois_11") ~
      get[Option[Double]]("mois_12") ~
      get[Option[String]]("type") ~
      get[Option[String]]("couleurhtml") map {
      // Bound by position, so it must follow the column order of this parser's chain.
      case  id ~ code ~ name ~ value ~ color ~ stroke ~ isOverrunThreshold ~ month01 ~ month02 ~
        month03 ~ month04 ~ month05 ~ month06 ~ month07 ~ month08 ~ month09 ~ month10 ~
        month11 ~ month12 ~ dataType ~ htmlColor=>
        StationThreshold(id, code, name, value, color, stroke, isOverrunThreshold, month01, month02,
          month03, month04, month05, month06, month07, month08, month09, month10, month11, month12,
        dataType, htmlColor)
    }
  }
}
