/*
 * Maps a subscription row from SQL to a record of seventeen optional fields and converts that
 * record to and from JSON. The Anorm parser reads each column by name and destructures the values
 * by position into the constructor. The JSON format uses the Scala field names, not the column
 * names.
 */
package fr.belrabex.daeau.materiel.domain.model.subscription

import anorm.SqlParser.get
import anorm.~
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every field is an Option because every column is read as nullable; the volumetransmission
 * default applies only when building in code, since the parser always passes it.
 */
case class SubscriptionAssignated(
  id : Option[Int],
  managerCode : Option[Int],
  networkCode : Option[Int],
  numLine : Option[String],
  numPath : Option[String],
  operatorCode : Option[Int],
  subscriptionType : Option[Int],
  openingDate : Option[DateTime],
  closingDate : Option[DateTime],
  comment : Option[String],
  jobExecutionId : Option[Int],
  updateDate : Option[DateTime],
  updateLogin : Option[String],
  volumetransmission : Option[Int] = None,
  siteCode : Option[Int],
  situationDate : Option[DateTime],
  situationEndDate : Option[DateTime]
)

object SubscriptionAssignated {
  implicit val simAssignatedFormat = Jsonx.formatCaseClass[SubscriptionAssignated]

  val parser = {
    // A SQL NULL becomes None, but a column missing from the query result fails the whole row.
    get[Option[Int]]("idabonnement") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[Int]]("codereseau") ~
      get[Option[String]]("noligne") ~
      get[Option[String]]("novoie") ~
      get[Option[Int]]("codeoperateur") ~
      get[Option[Int]]("typeabonnement") ~
      get[Option[DateTime]]("dateouverture") ~
      get[Option[DateTime]]("datefermeture") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("jobexecutionId") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Int]]("volumetransmission") ~
      get[Option[Int]]("codesite") ~
      get[Option[DateTime]]("datesituation")~
      get[Option[DateTime]]("datefinsituation") map {
      // Binding is by position: these names must keep the order of the get calls and constructor
      // arguments, or same-typed values would silently swap.
      case id ~ managerCode ~ networkCode ~ numLine ~ numPath ~ operatorCode ~ subscriptionType ~ openingDate ~
        closingDate ~ comment ~ jobExecutionId ~ updateDate ~ updateLogin ~ volumetransmission~ siteCode ~ situationDate~ situationEndDate =>
        SubscriptionAssignated(id, managerCode, networkCode, numLine, numPath, operatorCode, subscriptionType,
          openingDate, closingDate, comment, jobExecutionId, updateDate, updateLogin, volumetransmission, siteCode, situationDate, situationEndDate)
    }
  }
}
