/*
 * Models an installation record and the JSON and SQL mappings around it. The case class is
 * serialised to and from JSON through a generated format, and is built from database rows by an
 * anorm parser that maps the French column names onto its fields. The companion also holds small
 * Reads that decode request bodies into tuples: contact, localisation, update, id, merge and code
 * change. mergeInstallation combines two records field by field through the imported MergeUtil
 * helper.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.installation.utils.MergeUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Holds 41 fields, where only id is required and the other 40 are options. The parser and
 * mergeInstallation both build this class by position, so adding, removing or reordering a field
 * means changing both of them in the same order.
 */
case class Installation (id: Int,
                         code: Option[String],
                         name: Option[String],
                         installationType: Option[Int],
                         descriptive: Option[String],
                         creationDate: Option[DateTime],
                         x: Option[Double],
                         y: Option[Double],
                         projection: Option[Double],
                         mnemonic: Option[String],
                         townCode: Option[String],
                         declarationTownCode: Option[String],
                         address: Option[String],
                         altitude: Option[Double],
                         comments: Option[String],
                         declarationDate: Option[DateTime],
                         declarationNumber: Option[String],
                         endDate: Option[DateTime],
                         closeComment: Option[String],
                         updateLogin: Option[String],
                         updateDate: Option[DateTime],
                         confidential: Option[String],
                         executionModeCode: Option[Int],
                         stateCode: Option[Int],
                         ownerCode: Option[Int],
                         dataOrigin: Option[String],
                         exploitationCode: Option[Int],
                         jobExecutionId: Option[Int],
                         manufacturer: Option[Int],
                         designation: Option[String],
                         status: Option[Int],
                         statusLogin: Option[String],
                         statusDate: Option[DateTime],
                         location: Option[String],
                         countryCode: Option[String],
                         prodDate: Option[DateTime],
                         effectiveReceiptDate: Option[DateTime],
                         managementCode: Option[Long],
                         subManagementCode: Option[Long],
                         floodZone: Option[Boolean],
                         sectorId: Option[Long]
                        )
/**
 * Every Reads below except installationFormat and updateInstallationRead is a plain val, so
 * callers must pass it explicitly, for example to validate a request body.
 */
object Installation {
  // more than 22 fields: the standard Json.format macro cannot handle this case class
  implicit val installationFormat: Format[Installation] = Jsonx.formatCaseClass[Installation]

  /**
   * Decodes (user, id, contactCode). A missing contactCode gives None, while a missing user or id
   * makes the JsResult fail; {"user":"u","id":3} gives ("u", 3, None).
   */
  val installationContactReads: Reads[(String, Int, Option[Int])] = (
    (__ \ "user").read[String] and
      (__ \ "id").read[Int] and
      (__ \ "contactCode").readNullable[Int]).tupled

  /**
   * All five keys are required, and x, y and projection must be JSON numbers, or the read fails;
   * the result keeps the order user, id, x, y, projection.
   */
  val installationLocalisationReads: Reads[(String, Int, Double, Double, Double)] = (
    (__ \ "user").read[String] and
      (__ \ "id").read[Int] and
      (__ \ "x").read[Double] and
      (__ \ "y").read[Double] and
      (__ \ "projection").read[Double]).tupled

  /**
   * The nested "installation" object is read through the implicit installationFormat. That val
   * must stay declared above this one, because object vals are initialised top to bottom and an
   * earlier read would capture a null format.
   */
  implicit val updateInstallationRead: Reads[(String, Installation)] = (
    (__ \ "user").read[String] and
      (__ \ "installation").read[Installation]).tupled

  /**
   * Reads columns by name, not by position. An Option column that is SQL NULL becomes None, while
   * a NULL or absent codeinstallation makes the row fail to parse.
   */
  val parser: RowParser[Installation] = {

      // The 41 getters are chained with ~ into one nested result, whose order must match the
      // pattern in the map below.
      get[Int]("codeinstallation") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("nom") ~
      get[Option[Int]]("typeinstallation") ~
      get[Option[String]]("descriptif") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("codecommune") ~
      get[Option[String]]("codecommunedeclaration") ~
      get[Option[String]]("adresse") ~
      get[Option[Double]]("altitude") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datedeclaration") ~
      get[Option[String]]("numerodeclaration") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("commentairefermeture") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("confidentiel") ~
      get[Option[Int]]("codemodeexecution") ~
      get[Option[Int]]("codeetat") ~
      get[Option[Int]]("codeproprietaire") ~
      get[Option[String]]("originedonnees") ~
      get[Option[Int]]("codeexploitation") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[Int]]("codemaitreoeuvre") ~
      get[Option[String]]("designation") ~
      get[Option[Int]]("statut") ~
      get[Option[String]]("loginstatut") ~
      get[Option[DateTime]]("datestatut") ~
      get[Option[String]]("localisation") ~
      get[Option[String]]("codepays") ~
      get[Option[DateTime]]("datemiseenservice") ~
      get[Option[DateTime]]("datereception") ~
      get[Option[Long]]("codeuge") ~
      get[Option[Long]]("codesousuge") ~
      get[Option[Boolean]]("zoneInondable") ~
      get[Option[Long]]("idSecteur") map {
      // Takes the nested ~ result apart by position. Two neighbouring columns of the same type,
      // such as x and y, could be swapped here and still compile, so keep this list aligned with
      // the getters above.
      case id ~ code ~ name ~ installationType ~ descriptive ~ creationDate ~ x ~ y ~
        projection ~ mnemonic ~ townCode ~ declarationTownCode ~ address ~ altitude ~ comments ~
        declarationDate ~ declarationNumber ~ endDate ~ closeComment ~ updateLogin ~ updateDate ~
        confidential ~ executionModeCode ~ stateCode ~ ownerCode ~ dataOrigin ~ exploitationCode ~ jobExecutionId ~
        manufacturer ~ designation ~ status ~ statusLogin ~ statusDate ~ location ~ countryCode ~ prodDate ~
        effectiveReceiptDate ~ managementCode ~ subManagementCode ~ floodZone ~ sectorId =>
        // Passes the values on in case-class order; it mirrors the pattern above one for one.
        Installation(id, code, name, installationType, descriptive, creationDate, x, y,
          projection, mnemonic, townCode, declarationTownCode, address, altitude, comments,
          declarationDate, declarationNumber, endDate, closeComment, updateLogin, updateDate,
          confidential, executionModeCode, stateCode, ownerCode, dataOrigin, exploitationCode, jobExecutionId,
          manufacturer, designation, status, statusLogin, statusDate, location, countryCode,
          prodDate, effectiveReceiptDate, managementCode, subManagementCode, floodZone, sectorId)

    }
  }

  /**
   * Reads only the "id" key and ignores any other content of the body.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
  /**
   * Unlike the contact and localisation reads, the tuple puts id first and user second.
   */
  val idAndUserRead: Reads[(Int, String)] = ((__ \ "id").read[Int] and (__ \ "user").read[String]).tupled
  /**
   * Decodes (fromInstallationId, toInstallationId, user), which are the inputs mergeInstallation's
   * caller needs to load both records and the login.
   */
  val mergeRead: Reads[(Int, Int, String)] = (
    (__ \ "fromInstallationId").read[Int] and
      (__ \ "toInstallationId").read[Int] and
      (__ \ "user").read[String]).tupled

  /**
   * Only fromCode may be absent or null, and then gives None; id, toCode and user are required,
   * and the tuple is (id, fromCode, toCode, user).
   */
  val changeCodeRead: Reads[(Int, Option[String], String, String)] = (
    (__ \ "id").read[Int] and
    (__ \ "fromCode").readNullable[String] and
      (__ \ "toCode").read[String] and
      (__ \ "user").read[String]).tupled

  /**
   * Builds the merged record rather than changing either input. It keeps to.id, sets updateLogin
   * to the given login and clears jobExecutionId to None. The other 38 fields go through
   * mergeValue with the from value first and the to value second. updateDate is merged like the
   * others rather than stamped with the current time.
   */
  def mergeInstallation(from: Installation, to: Installation, login: String): Installation = {
    // Arguments are positional, so each line must stay in the field order of the case class; the
    // literal Some(login) and None sit where updateLogin and jobExecutionId belong.
    Installation(
      to.id,
      mergeValue(from.code, to.code),
      mergeValue(from.name, to.name),
      mergeValue(from.installationType, to.installationType),
      mergeValue(from.descriptive, to.descriptive),
      mergeValue(from.creationDate, to.creationDate),
      mergeValue(from.x, to.x),
      mergeValue(from.y, to.y),
      mergeValue(from.projection, to.projection),
      mergeValue(from.mnemonic, to.mnemonic),
      mergeValue(from.townCode, to.townCode),
      mergeValue(from.declarationTownCode, to.declarationTownCode),
      mergeValue(from.address, to.address),
      mergeValue(from.altitude, to.altitude),
      mergeValue(from.comments, to.comments),
      mergeValue(from.declarationDate, to.declarationDate),
      mergeValue(from.declarationNumber, to.declarationNumber),
      mergeValue(from.endDate, to.endDate),
      mergeValue(from.closeComment, to.closeComment),
      Some(login),
      mergeValue(from.updateDate, to.updateDate),
      mergeValue(from.confidential, to.confidential),
      mergeValue(from.executionModeCode, to.executionModeCode),
      mergeValue(from.stateCode, to.stateCode),
      mergeValue(from.ownerCode, to.ownerCode),
      mergeValue(from.dataOrigin, to.dataOrigin),
      mergeValue(from.exploitationCode, to.exploitationCode),
      None,
      mergeValue(from.manufacturer, to.manufacturer),
      mergeValue(from.designation, to.designation),
      mergeValue(from.status, to.status),
      mergeValue(from.statusLogin, to.statusLogin),
      mergeValue(from.statusDate, to.statusDate),
      mergeValue(from.location, to.location),
      mergeValue(from.countryCode, to.countryCode),
      mergeValue(from.prodDate, to.prodDate),
      mergeValue(from.effectiveReceiptDate, to.effectiveReceiptDate),
      mergeValue(from.managementCode, to.managementCode),
      mergeValue(from.subManagementCode, to.subManagementCode),
      mergeValue(from.floodZone, to.floodZone),
      mergeValue(from.sectorId, to.sectorId)
    )
  }
}
