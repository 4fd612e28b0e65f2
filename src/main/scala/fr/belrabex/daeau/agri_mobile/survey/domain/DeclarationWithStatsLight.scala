/*
 * Maps one flat result row about a declaration to an immutable record, and that record to and from
 * JSON. The record holds two required identifiers plus optional status, audit, survey, volume,
 * point-count and year fields. The companion's JSON format is macro-derived from the field names,
 * while the row parser reads columns by index. Row parsing and JSON are independent, so the same
 * instance can be read from a query and sent on as JSON.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every field except the two ids defaults to None, so code can build an instance from the ids
 * alone.
 */
case class DeclarationWithStatsLight(idDeclaration: Long, idContributor: Long, statusCode: Option[Int] = None,
                                     updateDate: Option[DateTime] = None, updateLogin: Option[String] = None,
                                     comment: Option[String] = None, lastStep: Option[Int] = None,
                                     idSurvey: Option[Long] = None, idExploitation: Option[Long] = None,
                                     attributionComment: Option[String] = None, realVolume: Option[Double] = None,
                                     prevVolume: Option[Double] = None, nbPtReal: Option[Long] = None,
                                     nbPtPrevi: Option[Long] = None, nbPts: Option[Long] = None, year: Option[Int] = None)

object DeclarationWithStatsLight {
  implicit val format: Format[DeclarationWithStatsLight] = Jsonx.formatCaseClass[DeclarationWithStatsLight]

  // Columns are read by position in the result row
  implicit val parser: RowParser[DeclarationWithStatsLight] = {
    // Anorm counts from 1, so the query's select list must follow the field order exactly; a null
    // in column 1 or 2 fails the row.
    get[Long](1) ~
    get[Long](2) ~
    get[Option[Int]](3) ~
    get[Option[DateTime]](4) ~
    get[Option[String]](5) ~
    get[Option[String]](6) ~
    get[Option[Int]](7) ~
    get[Option[Long]](8) ~
    get[Option[Long]](9) ~
    get[Option[String]](10) ~
    get[Option[Double]](11) ~
    get[Option[Double]](12) ~
    get[Option[Long]](13) ~
    get[Option[Long]](14) ~
    get[Option[Long]](15) ~
    get[Option[Int]](16) map {
      // The ~ chain is matched left to right, so the names here line up with column indices 1
      // through 16.
      case idDeclaration ~ idContributor ~ statusCode ~ updateDate ~ updateLogin ~ comment ~ lastStep ~ idSurvey ~
          idExploitation ~ attributionComment ~ realVolume ~ prevVolume ~ nbPtReal ~ nbPtPrevi ~ nbPts ~ year =>
        DeclarationWithStatsLight( idDeclaration, idContributor, statusCode, updateDate, updateLogin, comment, lastStep,
          idSurvey, idExploitation, attributionComment, realVolume, prevVolume, nbPtReal, nbPtPrevi, nbPts, year )
    }
  }
}
