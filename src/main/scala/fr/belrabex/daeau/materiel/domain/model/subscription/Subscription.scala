package fr.belrabex.daeau.materiel.domain.model.subscription

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.SubscriptionInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
  * Subscription entity
  * @param idSubscription
  * @param managerCode code of the manager
  * @param networkCode code of the network
  * @param numLine number of the line
  * @param numPath number of the path
  * @param operatorCode code of the operator
  * @param subscriptionType code of the type of subscription
  * @param openingDate date of opening  the subscription
  * @param closingDate date of closing  the subscription
  * @param comment comment bu user
  * @param jobExecutionId Id of the job if subscription created/impacted by the job
  * @param updateDate date of update
  * @param updateLogin login of the user who updated
  */
case class Subscription(idSubscription: Int,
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
                        volumetransmission : Option[Int] = None
                       )
object Subscription {
  val parser : RowParser[Subscription] = {
    // Each getter reads a column by its database name, not the Scala field name. Option columns
    // turn SQL NULL into None, while a NULL or missing idAbonnement fails the row. The
    // volumetransmission column must be in every query's result set, even though the field
    // defaults to None.
    get[Int]("idAbonnement") ~
      get[Option[Int]]("codeGestionnaire") ~
      get[Option[Int]]("codeReseau") ~
      get[Option[String]]("noLigne") ~
      get[Option[String]]("noVoie") ~
      get[Option[Int]]("codeOperateur") ~
      get[Option[Int]]("typeAbonnement") ~
      get[Option[DateTime]]("dateOuverture") ~
      get[Option[DateTime]]("dateFermeture") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("jobExecutionId") ~
      get[Option[DateTime]]("dateMaj") ~
      get[Option[String]]("loginMaj") ~
      get[Option[Int]]("volumetransmission") map {
        // The pattern binds by position, so it must keep the same order as the getters above and
        // the constructor arguments.
        case idSubscription~managerCode~networkCode~numLine~numPath~operatorCode~subscriptionType~openingDate~closingDate~
          comment~jobExecutionId~updateDate~updateLogin~volumetransmission =>
          Subscription(idSubscription, managerCode, networkCode, numLine, numPath, operatorCode, subscriptionType,
            openingDate, closingDate, comment, jobExecutionId, updateDate, updateLogin, volumetransmission)
    }
  }

  def toSubscription(id : Int, subscriptionInput: SubscriptionInput): Subscription = {
    // The id comes from the caller and not from the input. Arguments are positional, so reordering
    // fields in either type breaks this mapping.
    val sim = Subscription.apply(id, subscriptionInput.managerCode, subscriptionInput.networkCode,
      subscriptionInput.numLine, subscriptionInput.numPath, subscriptionInput.operatorCode,
      subscriptionInput.subscriptionType, subscriptionInput.openingDate,
      subscriptionInput.closingDate, subscriptionInput.comment, subscriptionInput.jobExecutionId,
      subscriptionInput.updateDate, subscriptionInput.updateLogin, subscriptionInput.volumetransmission)
    sim
  }

  /**
   * JSON keys are the Scala field names, such as managerCode, not the column names.
   */
  implicit val subscriptionFormat = Jsonx.formatCaseClass[Subscription]
  /**
   * All three keys are required. The subscription value must parse as a SubscriptionInput, or the
   * whole read fails.
   */
  val subscriptionInputRead: Reads[(Int, String, SubscriptionInput)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "subscription").read[SubscriptionInput]
    ).tupled

  val subscriptionRead : Reads[(Int)]= { (JsPath \ "idSubscription").read[Int] }
}
