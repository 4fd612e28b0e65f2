/*
 * Models a referential service record read from SQL rows with Anorm and converted to and from JSON
 * with Play. The row parser maps French-named columns onto English-named fields.
 */
package fr.belrabex.daeau.agri_mobile.referencial.service

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every field is an Option, so a row with null columns still parses.
 */
case class Service(idService: Option[Long],
                   technicalId: Option[String],
                   productCode: Option[String],
                   designation: Option[String],
                   startDate: Option[DateTime],
                   endDate: Option[DateTime],
                   updateDate: Option[DateTime],
                   updateLogin: Option[String])

object Service {
  def parser: RowParser[Service] = {
      // Column labels must match the query's result columns; a missing one fails the parse.
      get[Option[Long]]("idService") ~
      get[Option[String]]("identifiantTechnique") ~
      get[Option[String]]("codeProduit") ~
      get[Option[String]]("designation") ~
      get[Option[DateTime]]("dateDebut") ~
      get[Option[DateTime]]("dateFin") ~
      get[Option[DateTime]]("dateMaj") ~
      get[Option[String]]("loginMaj") map {
      // The pattern takes the values in the same order as the getters above.
      case idService ~  technicalId ~ productCode ~ designation ~ startDate ~ endDate ~ updateDate ~
        updateLogin =>
        Service(idService, technicalId, productCode, designation, startDate, endDate, updateDate, updateLogin)
    }
  }

  /**
   * Jsonx derives both reading and writing; JSON keys follow the case-class field names, not the
   * column names.
   */
  implicit val writeTypeIrrigation: Format[Service] = Jsonx.formatCaseClass[Service]
}
