package fr.belrabex.daeau.agri_mobile.referencial.tank

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import anorm.RowParser
import org.joda.time.DateTime
import play.api.libs.json._

/**
  * Agri tanks type object
  *
  * @param id tanks type id
  * @param name tanks type name
  * @param eligibility tanks eligibility
  * @param percent tanks percent
  * @param updateDate tanks update date
  * @param updateLogin tanks update login
  */
case class AgriTanksType(id: Long, name: Option[String], eligibility: Option[Boolean], percent: Option[Double],
                         updateDate: Option[DateTime], updateLogin: Option[String])

object AgriTanksType {
  // columns are read by position, in declaration order
  implicit val parser: RowParser[AgriTanksType] = {
      // Anorm column positions start at 1, so the query must select id first and it must not be
      // null, or parsing the row fails.
      get[Long](1) ~
      get[Option[String]](2) ~
      get[Option[Boolean]](3) ~
      get[Option[Double]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[String]](6) map {
      case id ~ name ~ eligibility ~ percent ~ updateDate ~ updateLogin =>
        AgriTanksType(id, name, eligibility, percent, updateDate, updateLogin)
    }
  }

  /**
   * This Format both reads and writes JSON, with keys named after the case class fields.
   */
  implicit val accessibilitesWrites: Format[AgriTanksType] = Jsonx.formatCaseClass[AgriTanksType]
}
