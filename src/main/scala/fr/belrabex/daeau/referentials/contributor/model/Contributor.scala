/*
 * Maps one contributor between a database row and JSON. The row parser reads 44 named columns in
 * the order of the case class fields and builds a Contributor from them. The JSON format takes its
 * keys from the field names, so JSON keys and column names differ for the same data. Only id is
 * required: every other field is an Option defaulting to None, so Contributor(5) is a valid value.
 * Adding or moving a field means changing the case class, the column chain and both positional
 * lists in the parser together.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A contributor (intervenant), keyed by its id (codeintervenant).
 */
case class Contributor(id: Int,
                       name: Option[String] = None,
                       siret: Option[String] = None,
                       sandre: Option[String] = None,
                       creationDate: Option[DateTime] = None,
                       status: Option[String] = None,
                       updateDate: Option[DateTime] = None,
                       auteur: Option[String] = None,
                       mnemonique: Option[String] = None,
                       postalBox: Option[String] = None,
                       addressComplement: Option[String] = None,
                       road: Option[String] = None,
                       statePlace: Option[String] = None,
                       city: Option[String] = None,
                       department: Option[String] = None,
                       comments: Option[String] = None,
                       domain: Option[Int] = None,
                       email: Option[String] = None,
                       phoneTel: Option[String] = None,
                       phoneTelSecond: Option[String] = None,
                       fax: Option[String] = None,
                       mobile: Option[String] = None,
                       cityCode: Option[String] = None,
                       cedexCode: Option[Double] = None,
                       otherReference: Option[String] = None,
                       activityStartDate: Option[DateTime] = None,
                       activityEndDate: Option[DateTime] = None,
                       legalRepresentative: Option[Long] = None,
                       noNewsLetterDate: Option[DateTime] = None,
                       noNewsLetterLogin: Option[String] = None,
                       internalIdentifier: Option[String] = None,
                       cedex: Option[String] = None,
                       structureType: Option[Long] = None,
                       postalCode: Option[String] = None,
                       jobExecutionId: Option[Long] = None,
                       loginmaj: Option[String] = None,
                       datemaj: Option[DateTime] = None,
                       countryCode: Option[String] = None,
                       x: Option[Double] = None,
                       y: Option[Double] = None,
                       projection: Option[Long] = None,
                       contributorCode: Option[Int] = None,
                       publicSchedule: Option[String] = None,
                       schedule: Option[String] = None)

/**
 * Companion holding the implicit JSON format and row parser, so both are found through implicit
 * scope wherever a Format[Contributor] or RowParser[Contributor] is expected, without an import.
 */
object Contributor {
  /**
   * Jsonx's macro is used because the case class has 44 fields, more than the 22 that Play's own
   * Json.format macro accepts.
   */
  implicit val format: Format[Contributor] = Jsonx.formatCaseClass[Contributor]

  /**
   * A NULL codeintervenant makes the row fail to parse, since id is read as a plain Int, while
   * NULL in any of the other 43 columns simply gives None.
   */
  implicit val parser: RowParser[Contributor] = {
    // Each ~ pairs the result so far with the next column, building a left-nested chain of 44
    // values; map, being an alphanumeric infix word, binds looser than ~ and so applies to the
    // whole chain rather than to the last get only.
    get[Int]("codeintervenant") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("codesandre") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[String]]("statut") ~
      get[Option[DateTime]]("datemiseajour") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("boitepostale") ~
      get[Option[String]]("complementadresse") ~
      get[Option[String]]("rue") ~
      get[Option[String]]("lieudit") ~
      get[Option[String]]("ville") ~
      get[Option[String]]("departement") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("domaines") ~
      get[Option[String]]("email") ~
      get[Option[String]]("telephone") ~
      get[Option[String]]("telephone2") ~
      get[Option[String]]("fax") ~
      get[Option[String]]("portable") ~
      get[Option[String]]("codecommune") ~
      get[Option[Double]]("codecedex") ~
      get[Option[String]]("autrereference") ~
      get[Option[DateTime]]("datedebutactivite") ~
      get[Option[DateTime]]("datefinactivite") ~
      get[Option[Long]]("representantlegal") ~
      get[Option[DateTime]]("refusnewsletterdate") ~
      get[Option[String]]("refusnewsletterlogin") ~
      get[Option[String]]("identifiantinterne") ~
      get[Option[String]]("cedex") ~
      get[Option[Long]]("typestructure") ~
      get[Option[String]]("codepostal") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("codepays") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Long]]("typeprojection") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[String]]("horairespublic") ~
      get[Option[String]]("horaires") map {
      // The pattern takes the chain apart by position, not by name: the bound names only have to
      // line up with the column order above. Two columns of the same type swapped here, say siret
      // and sandre, would still compile and fill the wrong fields.
      case id ~ name ~ siret ~ sandre ~ creationDate ~ status ~ updateDate ~ auteur ~ mnemonique ~ postalBox ~
        addressComplement ~ road ~ statePlace ~ city ~ department ~ comments ~ domain ~ email ~ phoneTel ~
        phoneTelSecond ~ fax ~ mobile ~ cityCode ~ cedexCode ~ otherReference ~ activityStartDate ~ activityEndDate ~
        legalRepresentative ~ noNewsLetterDate ~ noNewsLetterLogin ~ internalIdentifier ~ cedex ~ structureType ~
        postalCode ~ jobExecutionId ~ loginmaj ~ datemaj ~ countryCode ~ x ~ y ~ projection ~ contributorCode ~
        publicSchedule ~ schedule =>
        // Arguments are passed positionally in the case class's field order, so this list, the
        // pattern above and the field list must all keep the same order.
        Contributor(id, name, siret, sandre, creationDate, status, updateDate, auteur, mnemonique, postalBox,
          addressComplement, road, statePlace, city, department, comments, domain, email, phoneTel,
          phoneTelSecond, fax, mobile, cityCode, cedexCode, otherReference, activityStartDate, activityEndDate,
          legalRepresentative, noNewsLetterDate, noNewsLetterLogin, internalIdentifier, cedex, structureType,
          postalCode, jobExecutionId, loginmaj, datemaj, countryCode, x, y, projection, contributorCode,
          publicSchedule, schedule)
    }
  }
}
