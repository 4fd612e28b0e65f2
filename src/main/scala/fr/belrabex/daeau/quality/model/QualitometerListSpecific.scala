/*
 * Models one quality-monitoring station row: an Anorm parser builds it from sixteen SQL columns, a
 * Play JSON format serializes it, and toStringLight renders it as one bracketed, comma-separated
 * line. Rows go from the query result through parser into the case class, then out through format
 * or toStringLight.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import fr.belrabex.utils.StringUtil
import org.joda.time.DateTime
import play.api.libs.json.Format

case class QualitometerListSpecific(id: Double, code: String, name: Option[String], x: Option[Double],
                                    y: Option[Double], projection: Option[Double], townCode: Option[String],
                                    creationDate: Option[DateTime], closeDate: Option[DateTime],
                                    stationType: Option[String] = None, address: Option[String], jobExecutionId: Option[Int],
                                    historyStart: Option[DateTime] = None, historyEnd: Option[DateTime] = None,
                                    operationCount: Option[Long] = None, interalReferences: Option[String] = None) {
  /**
   * Fields appear in constructor order. Absent numeric options print the bare text null, and
   * strings and dates go through the StringUtil helpers. The Double id prints with a decimal, so
   * 12 becomes 12.0.
   */
  def toStringLight: String =
    "[" +
      Seq(
        id,
        StringUtil.stringify(code),
        StringUtil.stringify(name),
        x.getOrElse("null"),
        y.getOrElse("null"),
        projection.getOrElse("null"),
        StringUtil.stringify(townCode),
        StringUtil.stringifyDate(creationDate),
        StringUtil.stringifyDate(closeDate),
        StringUtil.stringify(stationType),
        StringUtil.stringify(address),
        jobExecutionId.getOrElse("null"),
        StringUtil.stringifyDate(historyStart),
        StringUtil.stringifyDate(historyEnd),
        operationCount.getOrElse("null"),
        StringUtil.stringify(interalReferences)).mkString(",") +
      "]"
}
object QualitometerListSpecific {
  /**
   * Derived from the case-class fields, so JSON keys use Scala names such as interalReferences and
   * townCode, not the SQL column names.
   */
  implicit val format: Format[QualitometerListSpecific] = Jsonx.formatCaseClass[QualitometerListSpecific]

  /**
   * Only codequalitometre and codebss are read as non-optional, so a null in either fails the row.
   * The other columns map SQL null to None.
   */
  implicit val parser = {
    get[Double]("codequalitometre") ~
      get[String]("codebss")~
      get[Option[String]]("nom")~
      get[Option[Double]]("x")~
      get[Option[Double]]("y")~
      get[Option[Double]]("typeprojection")~
      get[Option[String]]("codecommune")~
      get[Option[DateTime]]("datecreation")~
      get[Option[DateTime]]("datefermeture")~
      get[Option[String]]("typestation")~
      get[Option[String]]("adresse")~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[DateTime]]("date_debut") ~
      get[Option[DateTime]]("date_fin") ~
      get[Option[Long]]("nb_operation") ~
      get[Option[String]]("internalRef") map {
      // Binding is by position in the ~ chain, so swapping same-typed columns such as x and y
      // would still compile.
      case id ~ code ~ name ~ x ~ y ~ projection ~ townCode ~ creationDate ~ closeDate ~ stationType ~
          address ~ jobExecutionId ~ historyStart ~ historyEnd ~ operationCount ~ interalReferences =>
        QualitometerListSpecific(
          id,
          code,
          name,
          x,
          y,
          projection,
          townCode,
          creationDate,
          closeDate,
          stationType,
          address,
          jobExecutionId,
          historyStart,
          historyEnd,
          operationCount,
          interalReferences)
    }
  }
}
