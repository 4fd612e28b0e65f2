/*
 * Turns database rows describing an installation, with its administrator and operator, into an
 * InstallationsOutput value and writes that value as JSON. The parser reads 43 named columns into
 * a left-nested chain of anorm ~ pairs, and its map block unpacks that chain in the same order to
 * build the case class. The implicit Writes renders the result for responses, and idRead pulls a
 * single integer id out of incoming JSON.
 */
package fr.belrabex.daeau.installation.domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every field except id is an Option, so a NULL column becomes None rather than a parse failure;
 * only id, read from codeinstallation, must be present.
 */
case class InstallationsOutput(id: Int,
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
                               managementCode: Option[Long],
                               subManagementCode: Option[Long],
                               administratorId: Option[Int],
                               administratorName: Option[String],
                               administratorType: Option[Int],
                               nameAdministratorType: Option[String],
                               operatorId: Option[Int],
                               operatorName: Option[String],
                               operatorType: Option[Int],
                               nameOperatorType: Option[String]
                              )

object InstallationsOutput {
  /**
   * Jsonx builds a Format for this 43-field class, exposed here only as a Writes. JSON keys are
   * the Scala field names such as townCode, not the column names, and a None field is left out of
   * the output.
   */
  implicit val installationOutputWrites: Writes[InstallationsOutput] = Jsonx.formatCaseClass[InstallationsOutput]

  /**
   * Each get reads one column by name with the given type, so a missing column or an incompatible
   * type fails the whole row. Several column names differ from their field names: identifiant goes
   * to code, codemaitreoeuvre to manufacturer, gestionnaire to nameAdministratorType and
   * exploitant to nameOperatorType.
   */
  val parser = get[Int]("codeinstallation") ~ get[Option[String]]("identifiant") ~ get[Option[String]]("nom") ~
    get[Option[Int]]("typeinstallation") ~ get[Option[String]]("descriptif") ~ get[Option[DateTime]]("datecreation") ~
    get[Option[Double]]("x")   ~ get[Option[Double]]("y") ~ get[Option[Double]]("typeprojection") ~
    get[Option[String]]("mnemonique") ~ get[Option[String]]("codecommune") ~ get[Option[String]]("codecommunedeclaration") ~
    get[Option[String]]("adresse") ~ get[Option[Double]]("altitude") ~ get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datedeclaration") ~ get[Option[String]]("numerodeclaration") ~ get[Option[DateTime]]("datefin") ~
    get[Option[String]]("commentairefermeture") ~ get[Option[String]]("loginmaj") ~ get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("confidentiel") ~ get[Option[Int]]("codemodeexecution") ~ get[Option[Int]]("codeetat") ~
    get[Option[Int]]("codeproprietaire") ~ get[Option[String]]("originedonnees") ~ get[Option[Int]]("codeexploitation") ~
    get[Option[Int]]("jobexecutionid") ~ get[Option[Int]]("codemaitreoeuvre") ~ get[Option[String]]("designation") ~
    get[Option[Int]]("statut") ~ get[Option[String]]("loginstatut") ~ get[Option[DateTime]]("datestatut") ~
    get[Option[Long]]("codeuge") ~ get[Option[Long]]("codesousuge") ~ get[Option[Int]]("codegestionnaire") ~ get[Option[String]]("nomgestionnaire") ~
    get[Option[Int]]("typegestionnaire") ~ get[Option[String]]("gestionnaire") ~ get[Option[Int]]("codeexploitant") ~
    get[Option[String]]("nomexploitant") ~ get[Option[Int]]("typeexploitant") ~ get[Option[String]]("exploitant") map {
    // The pattern binds values by position in the ~ chain, not by name, so it must list all 43 in
    // the parser's order. Swapping two neighbours of the same type, for example x and y (both
    // Option[Double]), still compiles but silently stores each value in the other field.
    case id ~ code ~ name ~ installationType ~ descriptive ~ creationDate ~ x ~ y ~ projection ~
      mnemonic ~ townCode ~ declarationTownCode ~ address  ~ altitude ~ comments ~ declarationDate ~ declarationNumber ~
      endDate ~ closeComment ~ updateLogin ~ updateDate ~ confidential ~ executionModeCode ~
      stateCode ~ ownerCode ~ dataOrigin ~ exploitationCode ~ jobExecutionId ~ manufacturer ~ designation ~
      status ~ statusLogin ~statusDate ~ managementCode ~ subManagementCode ~ administratorId ~ administratorName ~
      administratorType ~ nameAdministratorType ~ operatorId ~ operatorName ~operatorType ~ nameOperatorType =>
      // Arguments follow the case class's declaration order. This happens to match the pattern
      // order, so each bound name goes into the field of the same name.
      InstallationsOutput(id, code, name, installationType, descriptive, creationDate, x, y, projection,
        mnemonic, townCode, declarationTownCode, address, altitude, comments, declarationDate, declarationNumber,
        endDate, closeComment, updateLogin, updateDate, confidential, executionModeCode,
        stateCode, ownerCode, dataOrigin, exploitationCode, jobExecutionId, manufacturer, designation, status,
        statusLogin, statusDate, managementCode, subManagementCode, administratorId, administratorName,
        administratorType, nameAdministratorType, operatorId, operatorName, operatorType, nameOperatorType)
  }

  /**
   * Reads the top-level "id" key as an Int. A missing key or a non-numeric value gives a JsError
   * instead of throwing, so callers must handle both outcomes.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
