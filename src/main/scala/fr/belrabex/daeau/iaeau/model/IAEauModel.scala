/*
 * Maps a station model record between SQL rows and JSON: the case class holds four required keys
 * and twenty optional attributes, the Anorm parser fills it from a result row by column position,
 * and the Play format serialises it. The parser's column order, the pattern's binding order and
 * the constructor's parameter order must all agree.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the first four fields are required; every other field defaults to None, so callers can
 * build partial instances by name.
 */
case class IAEauModel(idStation: Int, idModel: Int, typeModel: String, typeId: Int, name: Option[String] = None,
                      statusCode: Option[Int] = None, calculAuto: Option[Boolean] = None, creationDate: Option[DateTime] = None,
                      updateDate: Option[DateTime] = None, updateLogin: Option[String] = None, params: Option[String] = None,
                      objective: Option[Int] = None, horizon: Option[Int] = None, confidenceIndicator: Option[Double] = None,
                      calculationDate: Option[DateTime] = None, color: Option[String] = None, default: Option[Boolean] = None,
                      idScenario: Option[Int] = None, yearScenario: Option[Int] = None, displayDashboard: Option[Boolean] = None,
                      displaySituation: Option[Boolean] = None, displayAlert: Option[Boolean] = None,
                      jobExecutionId: Option[Long] = None, chainCode: Option[String] = None)

object IAEauModel {
  implicit val parser: RowParser[IAEauModel] = {
    // Columns are read by 1-based position, not by name, so the query's SELECT order must match,
    // for example column 3 gives typeModel. A NULL in columns 1 to 4 makes the row fail to parse,
    // since those columns are not read as Option.
    SqlParser.get[Int](1) ~
      SqlParser.get[Int](2) ~
      SqlParser.get[String](3) ~
      SqlParser.get[Int](4) ~
      SqlParser.get[Option[String]](5) ~
      SqlParser.get[Option[Int]](6) ~
      SqlParser.get[Option[Boolean]](7) ~
      SqlParser.get[Option[DateTime]](8) ~
      SqlParser.get[Option[DateTime]](9) ~
      SqlParser.get[Option[String]](10) ~
      SqlParser.get[Option[String]](11) ~
      SqlParser.get[Option[Int]](12) ~
      SqlParser.get[Option[Int]](13) ~
      SqlParser.get[Option[Double]](14) ~
      SqlParser.get[Option[DateTime]](15) ~
      SqlParser.get[Option[String]](16) ~
      SqlParser.get[Option[Boolean]](17) ~
      SqlParser.get[Option[Int]](18) ~
      SqlParser.get[Option[Int]](19) ~
      SqlParser.get[Option[Boolean]](20) ~
      SqlParser.get[Option[Boolean]](21) ~
      SqlParser.get[Option[Boolean]](22) ~
      SqlParser.get[Option[Long]](23) ~
      SqlParser.get[Option[String]](24) map {

      // The `~` chain nests to the left, so this pattern binds all 24 values in the same order as
      // the columns above.
      case idStation ~ idModel ~ typeModel ~ typeId ~ name ~ statusCode ~ calculAuto ~ creationDate ~ updateDate ~
        updateLogin ~ params ~ objective ~ horizon ~ confidenceIndicator ~ calculationDate ~ color ~ default ~
        idScenario ~ yearScenario ~ displayDashboard ~ displaySituation ~ displayAlert ~ jobExecutionId ~ chainCode
      =>
        // Arguments are passed by position, so swapping two same-typed values, such as
        // displayDashboard and displaySituation, would still compile but store each in the wrong
        // field.
        IAEauModel(idStation, idModel, typeModel, typeId, name, statusCode, calculAuto, creationDate,
          updateDate, updateLogin, params, objective, horizon, confidenceIndicator, calculationDate, color,
          default, idScenario, yearScenario, displayDashboard, displaySituation, displayAlert, jobExecutionId,
          chainCode)
    }
  }

  // Generated format; null-valued fields are left out on write
  implicit val format: Format[IAEauModel] = Jsonx.formatCaseClass[IAEauModel]
}
