/*
 * Describes one pluviometer row joined with three current-status figures (campaign, comments,
 * monitoring). It can be read from a SQL result through an Anorm row parser and written as JSON
 * through a Play format. The parser maps database column names onto the case class fields in
 * declaration order.
 */
package fr.belrabex.daeau.pluviometry.domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the identifier is mandatory; every other column is nullable and arrives as an Option.
 */
case class PluviometerWithCampaignsAndEventsOutput
(
  id: Int,
  name: Option[String],
  creationDate: Option[DateTime],
  closeDate: Option[DateTime],
  x: Option[Double],
  y: Option[Double],
  projectionType: Option[Int],
  altitude: Option[Double],
  measureExpression: Option[Int],
  comment: Option[String],
  townCode: Option[String],
  contactCode: Option[Int],
  code: Option[String],
  address: Option[String],
  countryCode: Option[String],
  contributorCode: Option[String],
  jobId: Option[Int],
  updateLogin: Option[String],
  updateDate: Option[DateTime],
  cityCodeDeclaration: Option[String],
  currentCampaign: Option[Double],
  currentComments: Option[Double],
  currentMonitoring: Option[Double]
)

object PluviometerWithCampaignsAndEventsOutput {
  /**
   * Each get reads a column by name, and a SQL NULL in an Option column becomes None. A NULL in
   * codepluviometre makes the whole row fail, because it is read as a plain Int.
   */
  implicit val parser: RowParser[PluviometerWithCampaignsAndEventsOutput] = {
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
      get[Option[String]]("codecommunedeclaration") ~
      get[Option[Double]]("campagne_encours") ~
      get[Option[Double]]("commentaires_encours")~
      get[Option[Double]]("surveillance_encours") map {
      // Binding is positional over the left-nested ~ chain, so the pattern must follow the get
      // order exactly. Swapping the x and y gets would still compile, since both are
      // Option[Double], but would silently swap the coordinates.
      case id ~ name ~ creationDate ~ closeDate ~ x ~ y ~ projectionType ~
        altitude ~ measureExpression ~ comment ~ townCode ~ contactCode ~ code ~
        address ~ countryCode  ~ contributorCode ~ jobId ~ updateLogin ~ updateDate ~
        cityCodeDeclaration ~ currentCampaign ~ currentComments ~ currentMonitoring => PluviometerWithCampaignsAndEventsOutput(
        id, name, creationDate, closeDate,x , y, projectionType, altitude, measureExpression, comment, townCode,
        contactCode, code, address, countryCode, contributorCode, jobId, updateLogin, updateDate,
        cityCodeDeclaration, currentCampaign, currentComments, currentMonitoring
      )
    }
  }
  /**
   * The class has 23 fields, one past the 22-field limit of Play JSON's tuple-based builders, so
   * the format comes from Jsonx. JSON keys are the Scala field names, not the SQL column names.
   */
  implicit val format: Format[PluviometerWithCampaignsAndEventsOutput] = Jsonx.formatCaseClass[PluviometerWithCampaignsAndEventsOutput]
}
