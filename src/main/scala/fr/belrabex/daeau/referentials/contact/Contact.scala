/*
 * Holds a contact record in which only the id is required and every other field is optional. It
 * moves that record between JSON, through a Jsonx-built format, and database rows, through an
 * Anorm row parser that maps the stored column names onto the case-class fields. Two small JSON
 * readers pull out a bare id, or an id paired with a replaceId.
 */
package fr.belrabex.daeau.referentials.contact

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{Reads, Format, __}
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx

/**
 * Has 29 fields; all except id default to None, so a Contact can be built from an id alone.
 */
case class Contact (id : Int, name : Option[String] = None, address : Option[String] = None, postalBox : Option[String] = None,
                    cityCode : Option[String] = None, phoneTel : Option[String] = None, fax : Option[String] = None,
                    bankCode : Option[String] = None, desktopTel : Option[String] = None, mobile : Option[String] = None,
                    email : Option[String] = None, socialReason : Option[String] = None, title : Option[String] = None,
                    phoneTelSecond : Option[String] = None, comment : Option[String] = None, cedexCode : Option[Double] = None,
                    contributor : Option[Int] = None, birthdate : Option[DateTime] = None, contactFunction : Option[Long] = None,
                    noNewsLetterDate : Option[DateTime] = None, noNewLetterLogin : Option[String] = None, cedex : Option[String] = None,
                    additionalAddress : Option[String] = None, civility : Option[Long] = None, identifier : Option[String] = None,
                    countryCode : Option[String] = None,
                    x: Option[Double] = None, y: Option[Double] = None,
                    projection: Option[Long] = None)

object Contact {
  /**
   * Jsonx derives the reader and writer from the case-class fields, so JSON keys use these field
   * names and not the database column names.
   */
  implicit val format: Format[Contact] = Jsonx.formatCaseClass[Contact]
  implicit val parser: RowParser[Contact] = {
    // Each named column must exist in the result set; the Option parsers turn SQL NULL into None,
    // while a NULL codecontact makes the row fail to parse.
    get[Int]("codecontact") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("adresse") ~
      get[Option[String]]("codepostal") ~
      get[Option[String]]("codecommune") ~
      get[Option[String]]("telephone") ~
      get[Option[String]]("fax") ~
      get[Option[String]]("comptebancaire") ~
      get[Option[String]]("telbureau") ~
      get[Option[String]]("telportable") ~
      get[Option[String]]("email") ~
      get[Option[String]]("raisonsocial") ~
      get[Option[String]]("titre") ~
      get[Option[String]]("telephone2") ~
      get[Option[String]]("commentaire") ~
      get[Option[Double]]("codecedex") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[DateTime]]("datenaissance") ~
      get[Option[Long]]("fonction") ~
      get[Option[DateTime]]("refusnewsletterdate") ~
      get[Option[String]]("refusnewsletterlogin") ~
      get[Option[String]]("cedex") ~
      get[Option[String]]("complementadresse") ~
      get[Option[Long]]("civilite") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("codepays") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Long]]("typeprojection") map {
      // The pattern binds values by position in the chain above, not by name, so reordering a
      // parser without its binding would swap values silently, for example x and y, which are both
      // Double.
      case id ~ name ~ address ~ postalBox ~ cityCode ~ phoneTel ~ fax ~ bankCode ~ desktopTel ~ mobile ~
        email ~ socialReason ~ title ~ phoneTelSecond ~ comment ~ cedexCode ~ contributor ~ birthdate ~ contactFunction ~
        noNewsLetterDate ~ noNewLetterLogin ~ cedex ~ additionalAddress ~ civility ~ identifier ~ countryCode ~ x ~ y ~
        projection =>
        Contact(id, name, address, postalBox, cityCode, phoneTel, fax, bankCode, desktopTel, mobile,
          email, socialReason, title, phoneTelSecond, comment, cedexCode, contributor, birthdate, contactFunction,
          noNewsLetterDate, noNewLetterLogin, cedex, additionalAddress, civility, identifier, countryCode, x, y,
          projection)
    }
  }

  /**
   * Yields a JsError when "id" is missing or not an integer.
   */
  val idRead = (__ \ "id").read[Int]
  /**
   * Both keys are required; {"id": 4, "replaceId": 9} reads as (4, 9).
   */
  val replaceIdsRead: Reads[(Int, Int)] =
    ((__ \ "id").read[Int] and (__ \ "replaceId").read[Int]).tupled
}
