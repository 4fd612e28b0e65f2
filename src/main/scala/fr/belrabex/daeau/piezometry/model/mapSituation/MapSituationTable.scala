/*
 * Holds one stored map-situation row: the companion's parser builds it from a SQL result by column
 * position, its JSON format serializes every field, and toMapSituation turns it into a
 * MapSituation without the startDate and endDate fields.
 */
package fr.belrabex.daeau.piezometry.model.mapSituation

import ai.x.play.json.Jsonx
import anorm.~
import anorm.SqlParser._
import anorm.RowParser
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only id is required. Every other field defaults to None, so a row or JSON object missing those
 * values still builds an instance.
 */
case class MapSituationTable(id: Int,
                             name: Option[String] = None,
                             date: Option[DateTime] = None,
                             updateLogin: Option[String] = None,
                             updateDate: Option[DateTime] = None,
                             nbValues: Option[Int] = None,
                             status: Option[Int] = None,
                             params: Option[String] = None,
                             progress: Option[Double] = None,
                             indicatorType: Option[Int] = None,
                             calculType: Option[String] = None,
                             startPeriod: Option[DateTime] = None,
                             endPeriod: Option[DateTime] = None,
                             recurrence: Option[String] = None,
                             typeId: Option[Int] = None,
                             sheduled: Option[Boolean] = None,
                             accessRight: Option[String] = None,
                             default: Option[Boolean] = None,
                             usePredict: Option[Boolean] = None,
                             startDate: Option[DateTime] = None,
                             endDate: Option[DateTime] = None) {
  /**
   * Passes the first nineteen fields positionally, so their order here must match MapSituation's
   * parameter order. startDate and endDate are dropped.
   */
  def toMapSituation: MapSituation = {
    MapSituation(id, name, date, updateLogin, updateDate, nbValues, status, params,
      progress, indicatorType, calculType, startPeriod, endPeriod, recurrence,
      typeId, sheduled, accessRight, default, usePredict)
  }

}

object  MapSituationTable {
  /**
   * Columns are read by position, 1 through 21, not by name, so the query's select list must keep
   * exactly this order. Column 1 is read as a non-optional Int, so a null id makes the row fail to
   * parse.
   */
  implicit val parser: RowParser[MapSituationTable] = {
    get[Int](1)~
    get[Option[String]](2)~
    get[Option[DateTime]](3)~
    get[Option[String]](4)~
    get[Option[DateTime]](5)~
    get[Option[Int]](6)~
    get[Option[Int]](7)~
    get[Option[String]](8)~
    get[Option[Double]](9)~
    get[Option[Int]](10)~
    get[Option[String]](11)~
    get[Option[DateTime]](12)~
    get[Option[DateTime]](13)~
    get[Option[String]](14)~
    get[Option[Int]](15)~
    get[Option[Boolean]](16)~
    get[Option[String]](17)~
    get[Option[Boolean]](18)~
    get[Option[Boolean]](19)~
    get[Option[DateTime]](20)~
    get[Option[DateTime]](21) map {
          // The ~ chain nests to the left, so this pattern binds the values in column order, from
          // id at column 1 to endDate at column 21.
          case id~name~date~updateLogin~updateDate~nbValues~status~params~progress~
            indicatorType~calculType~startPeriod~endPeriod~recurrence~typeId~sheduled~accessRight~
            default~usePredict~startDate~endDate =>
      MapSituationTable(id, name, date, updateLogin, updateDate, nbValues, status, params, progress,
        indicatorType, calculType, startPeriod, endPeriod, recurrence,
        typeId, sheduled, accessRight, default, usePredict, startDate, endDate
      )
    }
  }

  /**
   * Unlike toMapSituation, this format covers all 21 fields, including startDate and endDate.
   */
  implicit val format: Format[MapSituationTable] = Jsonx.formatCaseClass[MapSituationTable]
}
