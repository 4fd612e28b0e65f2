package fr.belrabex.daeau.production_unit.model

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
  * Production Unit object
  *
  * @param id production unit ID
  * @param code code of the production unit
  * @param name name of the production unit (title)
  * @param productionUnitType type of the installation
  * @param directUsage 1st category of the installation
  * @param waterNature nature of the water
  * @param controlFrequency frequency of the control
  * @param realisedFrequency frequency realised
  * @param decretFrequency frequency authorized in the decree
  * @param description description of the production unit
  * @param startDate start of production
  * @param authorizedFlow value of the authorised flow
  * @param annualWaterAmountExploited season volume
  * @param perimeter perimeter of the production unit
  * @param nbStationInService number of stations in service
  * @param comments comments of the production unit
  * @param contextType type of hydrological context
  * @param hydrogeologicalEntity hydrological entity (water mass)
  * @param captive is captive
  * @param aquiferType aquifer type
  * @param watershedArea area of the watershed
  * @param watermass water mass ID
  * @param hydrographicZone hydrological zone
  * @param hydrographicContextDescription description of the hydrological context
  * @param owner owner ID
  * @param exploitationCode exploitation code
  * @param x x coordinate
  * @param y y coordinate
  * @param projection projection type
  * @param mnemonic abbreviation of the production unit
  * @param townCode INSEE code of the town
  * @param declarationTownCode INSEE code of the declaration town
  * @param prefectoralArrestDate date of the prefectural decree to stop
  * @param arrestDuration duration of the arret
  * @param volumeAllowDay value of the volume allowed per day
  * @param statusCode status given through an ID
  * @param max3hCapacity value of the volume during 3 hours
  * @param dataOrigin data origin
  * @param status status of the production unit
  * @param statusLogin login of the user who had changed from status
  * @param statusDate date when the status was changed
  */
case class ProductionUnit (id: Int, code: Option[String], name: Option[String], productionUnitType: Option[Int],
                           directUsage: Option[Int], waterNature: Option[Int], controlFrequency: Option[Int],
                           realisedFrequency: Option[Int], decretFrequency: Option[Int], description: Option[String],
                           startDate: Option[DateTime], authorizedFlow: Option[Double], annualWaterAmountExploited: Option[Double],
                           perimeter: Option[String], nbStationInService: Option[Int], comments: Option[String],
                           contextType: Option[Int], hydrogeologicalEntity: Option[Int], captive: Option[String],
                           aquiferType: Option[Int], watershedArea: Option[Double], watermass: Option[Int],
                           hydrographicZone: Option[String], hydrographicContextDescription: Option[String], owner: Option[Double],
                           exploitationCode: Option[Double], x: Option[Double], y: Option[Double],
                           projection: Option[Double], mnemonic: Option[String], townCode: Option[String],
                           declarationTownCode: Option[String], prefectoralArrestDate: Option[DateTime], arrestDuration: Option[Int],
                           volumeAllowDay: Option[Double], statusCode: Option[Int], max3hCapacity: Option[Double],
                           dataOrigin: Option[String], status: Option[Int], statusLogin: Option[String],
                           statusDate: Option[DateTime])

/**
 * Database row parser and JSON codec for ProductionUnit.
 */
object ProductionUnit {
  /**
   * Reads one database row into a ProductionUnit by column label. Every column listed must be
   * present in the result set or the row fails to parse. Only codeinstallation is read as a plain
   * Int, so a NULL there is a parse error, while NULL in any other column becomes None. Database
   * column names differ from the field names (codeinstallation feeds id, identifiant feeds code,
   * debutautorise feeds authorizedFlow), so renaming a field here does not change the SQL
   * contract.
   */
  val parser: RowParser[ProductionUnit] = {
    (SqlParser.get[Int]("codeinstallation") ~
      SqlParser.get[Option[String]]("identifiant") ~
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[Int]]("typeinstallationprod") ~
      SqlParser.get[Option[Int]]("codeusagedirect") ~
      SqlParser.get[Option[Int]]("codenatureeau") ~
      SqlParser.get[Option[Int]]("frequencecontrole") ~
      SqlParser.get[Option[Int]]("frequencerealisee") ~
      SqlParser.get[Option[Int]]("frequencedecret") ~
      SqlParser.get[Option[String]]("descriptif") ~
      SqlParser.get[Option[DateTime]]("datecreation") ~
      SqlParser.get[Option[Double]]("debutautorise") ~
      SqlParser.get[Option[Double]]("volumeannuelexploit") ~
      SqlParser.get[Option[String]]("perimetre") ~
      SqlParser.get[Option[Int]]("nbouvragesenservice") ~
      SqlParser.get[Option[String]]("commentaires") ~
      SqlParser.get[Option[Int]]("codetypecontexte") ~
      SqlParser.get[Option[Int]]("codeentitehydro") ~
      SqlParser.get[Option[String]]("captif") ~
      SqlParser.get[Option[Int]]("codetypeaquifere") ~
      SqlParser.get[Option[Double]]("superficiebassin") ~
      SqlParser.get[Option[Int]]("codemasseeau") ~
      SqlParser.get[Option[String]]("zonehydrographique") ~
      SqlParser.get[Option[String]]("descriptifcontexthydro") ~
      SqlParser.get[Option[Double]]("codeproprietaire") ~
      SqlParser.get[Option[Double]]("codeexploitation") ~
      SqlParser.get[Option[Double]]("x") ~
      SqlParser.get[Option[Double]]("y") ~
      SqlParser.get[Option[Double]]("typeprojection") ~
      SqlParser.get[Option[String]]("mnemonique") ~
      SqlParser.get[Option[String]]("codecommune") ~
      SqlParser.get[Option[String]]("codecommunedeclaration") ~
      SqlParser.get[Option[DateTime]]("datearreteprefectoral") ~
      SqlParser.get[Option[Int]]("dureearrete") ~
      SqlParser.get[Option[Double]]("volumejourautorise") ~
      SqlParser.get[Option[Int]]("codeetat") ~
      SqlParser.get[Option[Double]]("capacitem3h") ~
      SqlParser.get[Option[String]]("originedonnees") ~
      SqlParser.get[Option[Int]]("statut") ~
      SqlParser.get[Option[String]]("loginstatut") ~
      SqlParser.get[Option[DateTime]]("datestatut")).map {
      // Binding is by position only: the pattern names differ from the field names, so the order
      // of this chain must match both the parser chain above and the constructor's parameter
      // order. Swapping two columns of the same type, for example x and y, still compiles but
      // silently puts values in the wrong fields.
      case codeInstallation ~ identifier ~ name ~ typeInstallationProd ~ directUsage ~ natureOfWater ~ frequencyOfControl ~
         frequencyOfControlAchieved ~ frequencyByMaterialInstallation ~ descriptif ~ startDate ~ debitAuthorized ~ annualWatervolume ~
         perimeter ~ numberOfWorkingStructures ~ comment ~ codeTypeContext ~ codeHydrologicalEntity ~ captive ~ codeAquiferType ~ watershedSurface ~
         codeWaterMaster ~ hydrographicZone ~ hydrographicContextDescription ~ codeOwner ~ codeExploitation ~ x ~ y ~ typeProjection ~
         mnemonique ~ codeCommune ~ codeCommuneDeclaration ~ datePrefecturalOrder ~ preFecturalOrderDuration ~ volumeAllowedDay ~ codeStatut ~
         max3hVolume ~ dataSource ~ status ~ statusLogin ~ statusDate  => ProductionUnit(codeInstallation, identifier, name, typeInstallationProd,
        directUsage, natureOfWater, frequencyOfControl, frequencyOfControlAchieved, frequencyByMaterialInstallation, descriptif, startDate,
        debitAuthorized, annualWatervolume, perimeter, numberOfWorkingStructures, comment, codeTypeContext, codeHydrologicalEntity, captive,
        codeAquiferType, watershedSurface, codeWaterMaster, hydrographicZone, hydrographicContextDescription, codeOwner, codeExploitation,
        x, y, typeProjection, mnemonique, codeCommune, codeCommuneDeclaration, datePrefecturalOrder, preFecturalOrderDuration,
        volumeAllowedDay, codeStatut, max3hVolume, dataSource, status, statusLogin, statusDate)
    }
  }

  /**
   * Extracts only the "id" key from a JSON body and yields a JsError when it is absent or not an
   * integer. Other keys are ignored.
   */
  val idRead : Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Jsonx is used instead of the Play macro because the case class has 41 fields, beyond the
   * 22-field limit of the standard Json.format. JSON keys follow the Scala field names (id, code,
   * productionUnitType), not the SQL column names, so renaming a field changes the JSON contract.
   */
  implicit val productionUnitFormat: Format[ProductionUnit] = Jsonx.formatCaseClass[ProductionUnit]
}
