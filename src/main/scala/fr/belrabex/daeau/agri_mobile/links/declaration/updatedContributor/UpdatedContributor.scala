/*
 * Turns one database row of contributor details linked to a survey into an immutable record, and
 * converts that record to and from JSON. The row parser reads twenty columns by name and assembles
 * them in field order; the JSON format is derived from the case class fields.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only surveyId is required; every other field is an Option, so a null column becomes None instead
 * of failing the parse.
 */
case class UpdatedContributor(surveyId: Long, idContributor: Option[Long], name: Option[String],
                              postalBox: Option[String], addressComplement: Option[String], road: Option[String],
                              statePlace: Option[String], email: Option[String], phoneTel: Option[String],
                              phoneTelSecond: Option[String], fax: Option[String], mobile: Option[String],
                              cityCode: Option[String], activityStartDate: Option[DateTime],
                              activityEndDate: Option[DateTime], postalCode: Option[String], siret: Option[String],
                              pacage: Option[String], idContributorTemp: Option[Long], contactType: Option[Long])

object UpdatedContributor {
  implicit val parser: RowParser[UpdatedContributor] = {
    // A null enqueteid makes the whole row fail, since it is read as a plain Long.
    get[Long]("enqueteid") ~ get[Option[Long]]("codeintervenant") ~ get[Option[String]]("nom") ~
      get[Option[String]]("boitelettre") ~ get[Option[String]]("complementadresse") ~
      get[Option[String]]("rue") ~ get[Option[String]]("lieudit") ~ get[Option[String]]("email") ~
      get[Option[String]]("telephone") ~ get[Option[String]]("telephone2") ~ get[Option[String]]("fax") ~
      get[Option[String]]("portable") ~ get[Option[String]]("codecommune") ~ get[Option[DateTime]]("datedebutactivite") ~
      get[Option[DateTime]]("datefinactivite") ~ get[Option[String]]("codepostal") ~
      get[Option[String]]("siret") ~ get[Option[String]]("pacage")  ~ get[Option[Long]]("codetemp") ~
      get[Option[Long]]("typecontact") map{
      // The names must follow the same order as the columns above; many neighbours share a type,
      // such as telephone and fax, so a swap would still compile but misplace values.
      case surveyId ~ idContributor ~ name ~ postalBox ~ addressComplement ~ road ~ statePlace ~ email ~ phoneTel ~
        phoneTelSecond ~ fax ~ mobile ~ cityCode ~ activityStartDate ~ activityEndDate ~ postalCode ~ siret ~
        pacage ~ idContributorTemp ~ contactType =>
        // Arguments are positional and must match the case class field order.
        UpdatedContributor(surveyId, idContributor, name, postalBox, addressComplement, road, statePlace, email,
          phoneTel, phoneTelSecond, fax, mobile, cityCode, activityStartDate, activityEndDate, postalCode, siret,
          pacage, idContributorTemp, contactType)
    }
  }

  // Writes leave out fields whose value is JsNull
  implicit val writer: Format[UpdatedContributor] = Jsonx.formatCaseClass[UpdatedContributor]
}
