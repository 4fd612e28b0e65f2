/*
 * Models one piezometer chronic measurement and converts it both ways to JSON and from a database
 * row. The companion object exposes an implicit JSON format and an Anorm row parser that reads
 * French-named columns into the English-named fields, in the same order as the constructor.
 */
package fr.belrabex.daeau.piezometry.model.measure

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the piezometer, type, grouping, and date are required. Every other field is an Option, so a
 * null column or a missing JSON key becomes None.
 */
case class PiezometerChronicMeasure(piezoId: Int, dataType: Int, groupingType: Int, date: DateTime, value: Option[Double],
                                    NGF: Option[Double], cote: Option[Double], sensorDepth: Option[Double], measureMode: Option[Int],
                                    status: Option[Int], qualification: Option[Int], nature: Option[String], obtentionMode: Option[Int],
                                    initialPoint: Option[Int], refAlti: Option[Double], landmark: Option[Double], validator: Option[Int],
                                    manager: Option[Int], producer: Option[Int], jobExecutionId: Option[Int], importDate: Option[DateTime],
                                    updateDate: Option[DateTime], updateLogin: Option[String])

object PiezometerChronicMeasure {
  /**
   * Jsonx derives the format from all 23 fields of the case class.
   */
  implicit val format: Format[PiezometerChronicMeasure] = Jsonx.formatCaseClass[PiezometerChronicMeasure]
  val parser: RowParser[PiezometerChronicMeasure] = {
      // Columns are read by name. A null or absent value in one of the four non-Option columns
      // makes the whole row fail to parse.
      get[Int]("codepiezometre") ~
      get[Int]("typeid") ~
      get[Int]("typecumul") ~
      get[DateTime]("datemesure") ~
      get[Option[Double]]("valeurmesure") ~
      get[Option[Double]]("valeurngf") ~
      get[Option[Double]]("cotechronique") ~
      get[Option[Double]]("profondeurcapteur") ~
      get[Option[Int]]("modemesure") ~
      get[Option[Int]]("statutmesure") ~
      get[Option[Int]]("qualificationmesure") ~
      get[Option[String]]("naturemesure") ~
      get[Option[Int]]("modeobtention") ~
      get[Option[Int]]("pointinitial") ~
      get[Option[Double]]("referencealtimetrique") ~
      get[Option[Double]]("repere") ~
      get[Option[Int]]("coderesponsablevalidation") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[Int]]("codeproducteur") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") map {
      // Bindings are positional, so their order must match the chain above. Swapping two
      // same-typed columns, such as repere and referencealtimetrique, would still compile but fill
      // the wrong fields.
      case piezoId ~ dataType ~ cumulType ~ dateMes ~ valueMes ~ ngfMes ~ coteChro ~ sensorDepth ~ modeMes ~
        statutMes ~ qualiMes ~ natureMesure ~ obtentionMode ~ pointInitial ~ referenceAlti ~ repere ~ coderesponsablevalidation ~
        codegestionnaire ~ codeproducteur ~ jobExecutionId ~ importDate ~ updateDate ~ updateLogin =>
        // The typecumul value lands in groupingType.
        PiezometerChronicMeasure(piezoId, dataType, cumulType, dateMes, valueMes, ngfMes, coteChro, sensorDepth, modeMes,
          statutMes, qualiMes, natureMesure, obtentionMode, pointInitial, referenceAlti, repere, coderesponsablevalidation,
          codegestionnaire, codeproducteur, jobExecutionId, importDate, updateDate, updateLogin)
    }
  }
}
