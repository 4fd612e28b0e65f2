/*
 * Models a pluviometer record and converts it between a database row and JSON. The Anorm parser in
 * the companion reads one row by column name into the case class. The Reads and Writes map it to
 * and from JSON objects under English keys. All three converters list the twenty fields in
 * constructor order, so a new field must be added at the same position in each of them.
 */
package fr.belrabex.daeau.pluviometry.model

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

/**
 * Only id is required; every other field defaults to None, so Pluviometer(7, None) is a valid
 * instance with all other data absent.
 */
case class Pluviometer(id: Int, name: Option[String], creationDate: Option[DateTime] = None,
                       closeDate: Option[DateTime] = None, x: Option[Double] = None, y: Option[Double] = None,
                       projectionType: Option[Int] = None, altitude: Option[Double] = None,
                       measureExpression: Option[Int] = None, comment: Option[String] = None,
                       townCode: Option[String] = None, contactCode: Option[Int] = None,
                       code: Option[String] = None, address: Option[String] = None,
                       countryCode: Option[String] = None, contributorCode: Option[String] = None,
                       jobId: Option[Int] = None, updateLogin: Option[String] = None,
                       updateDate: Option[DateTime] = None, cityCodeDeclaration: Option[String] = None)

object Pluviometer {
  /**
   * The type is inferred from the chain below as a RowParser of Pluviometer. Being implicit, it
   * can be picked up wherever a row parser for this type is expected in scope.
   */
  implicit val parser = {
    // The id column is read as a plain Int, so a row where it is null or absent fails to parse.
    // Every other column is read as an Option and yields None for SQL null.
    get[Int]("codepluviometre") ~
      get[Option[String]]("nom") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datefermeture") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Int]]("typeprojection") ~
      get[Option[Double]]("altitude") ~
      get[Option[Int]]("expressionmesure") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("codecommune") ~
      get[Option[Int]]("codecontact") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("adresse") ~
      get[Option[String]]("codepays") ~
      get[Option[String]]("codequalitointer") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("codecommunedeclaration") map {
      // The pattern takes the ~ pairs apart in the order the columns were chained. Column names
      // differ from field names, so the mapping is by position only: "nom" becomes name and
      // "identifiant" becomes code.
      case id ~ name ~ creationDate ~ closeDate ~ x ~ y ~ projectionType ~ altitude ~ measureExpression ~
        comment ~ townCode ~ contactCode ~ code ~ address ~ countryCode ~ contributorCode ~ jobId ~
        updateLogin ~ updateDate ~ cityCodeDeclaration =>
        Pluviometer(id, name, creationDate, closeDate, x, y, projectionType, altitude, measureExpression,
          comment, townCode, contactCode, code, address, countryCode, contributorCode,
          jobId, updateLogin, updateDate, cityCodeDeclaration)
    }
  }

  /**
   * writeNullable omits a key whose value is None, so Pluviometer(7, Some("A")) serializes to
   * {"id":7,"name":"A"} with no other keys.
   */
  implicit val pluviometerWrites: Writes[Pluviometer] = (
    (JsPath \ "id").write[Int] and
      (JsPath \ "name").writeNullable[String] and
      (JsPath \ "creationDate").writeNullable[DateTime] and
      (JsPath \ "closeDate").writeNullable[DateTime] and
      (JsPath \ "x").writeNullable[Double] and
      (JsPath \ "y").writeNullable[Double] and
      (JsPath \ "projectionType").writeNullable[Int] and
      (JsPath \ "altitude").writeNullable[Double] and
      (JsPath \ "measureExpression").writeNullable[Int] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "townCode").writeNullable[String] and
      (JsPath \ "contactCode").writeNullable[Int] and
      (JsPath \ "code").writeNullable[String] and
      (JsPath \ "address").writeNullable[String] and
      (JsPath \ "countryCode").writeNullable[String] and
      (JsPath \ "contributorCode").writeNullable[String] and
      (JsPath \ "jobId").writeNullable[Int] and
      (JsPath \ "updateLogin").writeNullable[String] and
      (JsPath \ "updateDate").writeNullable[DateTime] and
      (JsPath \ "cityCodeDeclaration").writeNullable[String]
    )(unlift(Pluviometer.unapply))

  /**
   * Uses the same keys as the Writes, so its output reads back. A missing id gives a JsError,
   * while a missing or null optional key reads as None, so {"id":7} yields Pluviometer(7, None).
   */
  implicit val pluviometerReads: Reads[Pluviometer] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "name").readNullable[String] and
      (JsPath \ "creationDate").readNullable[DateTime] and
      (JsPath \ "closeDate").readNullable[DateTime] and
      (JsPath \ "x").readNullable[Double] and
      (JsPath \ "y").readNullable[Double] and
      (JsPath \ "projectionType").readNullable[Int] and
      (JsPath \ "altitude").readNullable[Double] and
      (JsPath \ "measureExpression").readNullable[Int] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "townCode").readNullable[String] and
      (JsPath \ "contactCode").readNullable[Int] and
      (JsPath \ "code").readNullable[String] and
      (JsPath \ "address").readNullable[String] and
      (JsPath \ "countryCode").readNullable[String] and
      (JsPath \ "contributorCode").readNullable[String] and
      (JsPath \ "jobId").readNullable[Int] and
      (JsPath \ "updateLogin").readNullable[String] and
      (JsPath \ "updateDate").readNullable[DateTime] and
      (JsPath \ "cityCodeDeclaration").readNullable[String]
    )(Pluviometer.apply _)
}
