package fr.belrabex.daeau.piezometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}
import org.joda.time.{DateTime, DateTimeComparator}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
  * Piezometer Model
  *
  * @param code piezometer code
  * @param name piezometer name
  * @param nature nature of piezometer
  * @param creation creation date
  * @param close close date if the piezometer as been remove
  * @param x x coordinate
  * @param y y coordinate
  * @param projection projection information
  * @param altitude height of X,Y spot
  * @param cote cote
  * @param fieldMode measure mode
  * @param comment some comments about the piezometer
  * @param townCode town code
  * @param contactCode contact code link with the piezometer
  * @param designation some designation which could help find the piezometer
  * @param waterSourceType type of the piezometer watersource
  * @param watershedCode watershed code
  * @param address piezometer address
  * @param localization where the piezometer is
  * @param countryCode country code
  * @param qualitointerCode qualito inter code
  * @param jobExecutionId job execution id
  * @param stateCode state code
  * @param updateLogin update login
  * @param updateDate update date
  * @param previsionalVisitNumber visit number planded
  * @param declarationTownCode declaration town code
  * @param jobexecutionid job execution id
  */
case class Piezometer(
  id: Int,
  var code: String,
  name: Option[String] = None,
  nature: Option[Int] = None,
  creation: Option[DateTime] = None,
  close: Option[DateTime] = None,
  x: Option[Double] = None,
  y: Option[Double] = None,
  projection: Option[Int] = None,
  altitude: Option[Double] = None,
  cote: Option[Int] = None,
  fieldMode: Option[Int] = None,
  comment: Option[String] = None,
  townCode: Option[String] = None,
  contactCode: Option[Int] = None,
  designation: Option[String] = None,
  waterSourceType: Option[String] = None,
  watershedCode: Option[Double] = None,
  address: Option[String] = None,
  localization: Option[String] = None,
  countryCode: Option[String] = None,
  qualitointerCode: Option[String] = None,
  jobExecutionId: Option[Int] = None,
  stateCode: Option[Double] = None,
  updateLogin: Option[String] = None,
  updateDate: Option[DateTime] = None,
  previsionalVisitNumber: Option[Int] = None,
  declarationTownCode: Option[String] = None,
  jobexecutionid: Option[Int] = None
) {
  // Runs on every construction, including the row parser, JSON reads and copy, so codes differing
  // only in case build equal instances. A later assignment to the var is not uppercased and
  // changes equality and hashCode.
  code = code.toUpperCase
}

object Piezometer {
  /**
   * Joda's DateTime is Comparable only as ReadableInstant, so Scala derives no Ordering[DateTime]
   * and sorting by a date needs this one. It is not in DateTime's implicit scope, so callers must
   * import it. It compares by instant, ignoring time zone.
   */
  implicit val ordering = new Ordering[DateTime] {
    val dtComparer = DateTimeComparator.getInstance()
    override def compare(x: DateTime, y: DateTime) = dtComparer.compare(x,y)
  }

  private val dateFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")

  /**
   * Fails with a JsError when watershedCode is absent or not a number.
   */
  val piezometerWaterShedReads: Reads[Double] = (JsPath \ "watershedCode").read[Double]
  /**
   * Yields (user, id, contactCode). A missing or null contactCode gives None, while user and id
   * are required.
   */
  val piezometerContactReads: Reads[(String, Int, Option[Int])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "contactCode").readNullable[Int]
    ).tupled
  /**
   * All five fields are required. Any one missing fails the whole read.
   */
  val piezometerLocalisationReads: Reads[(String, Int, Double, Double, Int)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "x").read[Double] and
      (JsPath \ "y").read[Double] and
      (JsPath \ "projection").read[Int]
    ).tupled

  implicit val parser: RowParser[Piezometer] = {
    // Columns are positional and must follow the constructor order. A null codebss fails the row,
    // since code is not optional.
    get[Int]("codepiezometre") ~
      get[String]("codebss") ~
      get[Option[String]]("nom") ~
      get[Option[Int]]("codenature") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datefermeture") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Int]]("typeprojection") ~
      get[Option[Double]]("altitude") ~
      get[Option[Int]]("expressioncote") ~
      get[Option[Int]]("modegisement") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("codecommune") ~
      get[Option[Int]]("codecontact") ~
      get[Option[String]]("designation") ~
      get[Option[String]]("typepointeau") ~
      get[Option[Double]]("codebassinversant") ~
      get[Option[String]]("adresse") ~
      get[Option[String]]("localisation") ~
      get[Option[String]]("codepays") ~
      get[Option[String]]("codequalitointer") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[Double]]("codeetat") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Int]]("nbtournees") ~
      get[Option[String]]("codecommunedeclaration") ~
      get[Option[Int]]("jobexecutionid") map {
      // The column jobexecutionid is read twice, so jobExecutionId and jobexecutionid always hold
      // the same value.
      case id ~ code ~ name ~ nature ~ creation ~ close ~ x ~ y ~ projection ~ altitude ~ cote ~ fieldMode ~
        comment ~ townCode ~ contactCode ~ designation ~ waterSourceType ~ watershedCode ~ address ~ localization ~
        countryCode ~ qualitointerCode ~ jobExecutionId ~ stateCode ~ updateLogin ~ updateDate ~
        previsionalVisitNumber ~ declarationTownCode ~ jobexecutionid =>
        Piezometer(id, code, name, nature, creation, close, x, y, projection, altitude, cote, fieldMode, comment,
          townCode, contactCode, designation, waterSourceType, watershedCode, address, localization, countryCode,
          qualitointerCode, jobExecutionId, stateCode, updateLogin, updateDate, previsionalVisitNumber,
          declarationTownCode, jobexecutionid)
    }
  }

  // Case class format for more than 22 fields; null values are left out when writing
  implicit val piezometerWrites: Format[Piezometer] = Jsonx.formatCaseClass[Piezometer]
}
