/*
 * Turns database rows of pollutant emission statistics into an immutable record, and converts that
 * record to and from JSON. The row parser and the JSON format work on the same fourteen fields but
 * name them differently: column names are used when reading SQL, and the Scala field names are
 * used in JSON. A separate reader takes a single integer identifier from a JSON body.
 */
package fr.belrabex.daeau.installation.domain.territory

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

/**
 * Every field is an Option, so a NULL column becomes None instead of making the row parse fail.
 */
case class TerritoryPollutantsEmissions(source : Option[String],
                                        category : Option[String],
                                        section : Option[String],
                                        activityCode : Option[String],
                                        activity : Option[String],
                                        parameterCode : Option[String],
                                        parameter : Option[String],
                                        nbMeasurementsCouple : Option[Long],
                                        medianDailyFlows : Option[Float],
                                        standardDeviationDailyFlows : Option[Float],
                                        nbMeasurementsCoupleWithNbEmployees : Option[Long],
                                        slopeRegression : Option[Float],
                                        constantRegression : Option[Float],
                                        rSquare : Option[Float])

object TerritoryPollutantsEmissions {

  /**
   * The JSON keys are the Scala field names below, such as medianDailyFlows, not the SQL column
   * names.
   */
  implicit val territoryPollutantsEmissionsFormat : Format[TerritoryPollutantsEmissions] = Jsonx.formatCaseClass[TerritoryPollutantsEmissions]

  val parser: RowParser[TerritoryPollutantsEmissions] = {
    // The combined parser fails if any named column is missing from the result set; Option only
    // covers NULL values. The order of these get calls must match the order of the pattern below,
    // because the ~ chain is positional.
    SqlParser.get[Option[String]]("source") ~
    SqlParser.get[Option[String]]("categorie") ~
    SqlParser.get[Option[String]]("left") ~
    SqlParser.get[Option[String]]("codeactivite") ~
    SqlParser.get[Option[String]]("libelle") ~
    SqlParser.get[Option[String]]("code") ~
    SqlParser.get[Option[String]]("nom") ~
    SqlParser.get[Option[Long]]("nbmesures") ~
    SqlParser.get[Option[Float]]("fluxkgjourentreprise") ~
    SqlParser.get[Option[Float]]("ecarttype") ~
    SqlParser.get[Option[Long]]("nbmesuressurnbemployes") ~
    SqlParser.get[Option[Float]]("penteregressionemploye") ~
    SqlParser.get[Option[Float]]("contreglineaire") ~
    SqlParser.get[Option[Float]]("rcarre") map {
      // The names bound here depend only on their position, so the third value, read from column
      // "left", becomes section.
      case source ~ category ~ section ~ activitycode ~ activity ~ parametercode ~ parameter ~ nbmesurescouple ~
        medianedailyflows ~ standardeviationdailyflows ~ nbmeasurescouplewithnbemployees ~ sloperegression ~
        constantregression ~ rsquare =>
        TerritoryPollutantsEmissions(
          source, category, section, activitycode, activity, parametercode, parameter, nbmesurescouple,
          medianedailyflows, standardeviationdailyflows, nbmeasurescouplewithnbemployees, sloperegression,
          constantregression, rsquare
        )
    }
  }

  /**
   * Yields a JsError when "id" is absent or is not an integer.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
