/*
 * Models a distribution unit and moves it between a database row, JSON and a richer output object.
 * The parser reads one row column by column and rebuilds the case class in the same field order.
 * The JSON format is derived from the case class fields. toDistributionUnitOutput copies every
 * field unchanged and attaches four related collections, so the caller must load those before
 * calling it.
 */
package fr.belrabex.daeau.distribution_unit.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.daeau.distribution_unit.domain.output.DistributionUnitOutput
import fr.belrabex.daeau.distribution_unit.model.{DistributionAssociatedTown, DownstreamDistribUnit}
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.stationlink.StationLinkDetailed
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only id and code are required. Every other field is an Option, so a NULL column or absent value
 * is held as None rather than failing.
 */
case class DistributionUnit (
  id: Int,
  code: String,
  name: Option[String],
  geographicSector: Option[String],
  creationDate: Option[DateTime],
  exploitationModeCode: Option[Int],
  subscriberNumber: Option[Double],
  productionQuantity: Option[Double],
  distributedQuantity: Option[Double],
  descriptive: Option[String],
  mnemonic: Option[String],
  waterNature: Option[Double],
  managementUnit: Option[Long],
  decreePopulation: Option[Double],
  permanentPopulation: Option[Double],
  summerPopulation: Option[Double],
  winterPopulation: Option[Double],
  dataOrigin: Option[String],
  status: Option[Int],
  loginStatus: Option[String],
  dateStatus: Option[DateTime],
  updateLogin: Option[String],
  updateDate: Option[DateTime],
  lengthWaterPipe: Option[Double],
  linearOutConnection: Option[Double],
  aepNetworkRenewalRate: Option[Double],
  nbConnections: Option[Int],
  lengthConnections: Option[Double],
  averageAgeConnection: Option[Double]
)

object DistributionUnit {
  /**
   * Jsonx derives formats for case classes above play-json's 22-field macro limit, which this
   * 29-field class exceeds. JSON keys follow the Scala field names, not the database column names.
   */
  implicit val distributionUnitFormat: Format[DistributionUnit] = Jsonx.formatCaseClass[DistributionUnit]

  val parser: RowParser[DistributionUnit] = {
    // Columns are chained with ~ in the exact order of the case class fields. get on a non-Option
    // type fails the row when the column is NULL, so codeinstallation and identifiant must be
    // non-null, while each Option column maps NULL to None.
    get[Int]("codeinstallation") ~
    get[String]("identifiant") ~
    get[Option[String]]("nom") ~
    get[Option[String]]("secteurgeographique") ~
    get[Option[DateTime]]("datecreation") ~
    get[Option[Int]]("codemodeexploitation") ~
    get[Option[Double]]("nbabonnes") ~
    get[Option[Double]]("quantiteproduite") ~
    get[Option[Double]]("quantitedistribuee") ~
    get[Option[String]]("descriptif") ~
    get[Option[String]]("mnemonique") ~
    get[Option[Double]]("natureeau") ~
    get[Option[Long]]("codeuge") ~
    get[Option[Double]]("population_decret") ~
    get[Option[Double]]("population_permanente") ~
    get[Option[Double]]("population_estivale") ~
    get[Option[Double]]("population_hivernale") ~
    get[Option[String]]("originedonnees") ~
    get[Option[Int]]("statut") ~
    get[Option[String]]("loginstatut") ~
    get[Option[DateTime]]("datestatut") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[Double]]("longueurEauBrute") ~
    get[Option[Double]]("lineaireHorsBranchement") ~
    get[Option[Double]]("tauxRenouvellementReseauAEP") ~
    get[Option[Int]]("nbBranchements") ~
    get[Option[Double]]("longueurBranchements") ~
    get[Option[Double]]("ageMoyenBranchements") map {
      // The pattern unpacks the left-nested ~ chain purely by position. Adding or moving a column
      // means editing the get chain, this pattern and the constructor call together. Adjacent
      // columns of the same type, such as the four population doubles, would be swapped without
      // any compile error.
      case id ~ code ~ name ~ geographicSector ~ creationDate ~ exploitationModeCode ~
       subscriberNumber ~ productionQuantity ~ distributedQuantity ~ descriptive ~ mnemonic ~
       waterNature ~ managementUnit ~ decreePopulation ~ permanentPopulation ~ summerPopulation ~
       winterPopulation ~ dataOrigin ~ status ~ loginStatus ~ dateStatus ~ updateLogin ~ updateDate~
       lengthWaterPipe ~ linearOutConnection ~ aepNetworkRenewalRate ~ nbConnections ~
       lengthConnections ~ averageAgeConnection =>
        DistributionUnit(id, code, name, geographicSector, creationDate, exploitationModeCode,
          subscriberNumber, productionQuantity, distributedQuantity, descriptive, mnemonic,
          waterNature, managementUnit, decreePopulation, permanentPopulation, summerPopulation,
          winterPopulation, dataOrigin, status, loginStatus, dateStatus, updateLogin,
          updateDate, lengthWaterPipe, linearOutConnection, aepNetworkRenewalRate, nbConnections,
          lengthConnections, averageAgeConnection)
    }
  }

  /**
   * Reads only the id key of a JSON body and ignores all other keys. A missing or non-integer id
   * gives a JsError instead of a value.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Takes collections the caller has already loaded for this unit. Each one is wrapped in Some
   * even when it is empty, so the output never holds None for them.
   */
  def toDistributionUnitOutput(distributionUnit: DistributionUnit, contributors: Seq[StationContributorLink],
                               associatedStations: Seq[StationLinkDetailed],  associatedTowns: Seq[DistributionAssociatedTown],
                               downstreamUDI: Seq[DownstreamDistribUnit]): DistributionUnitOutput =
    // Arguments are positional, so their order must match the DistributionUnitOutput constructor's
    // parameters one for one.
    new DistributionUnitOutput(
      distributionUnit.id,
      distributionUnit.code,
      distributionUnit.name,
      distributionUnit.geographicSector,
      distributionUnit.creationDate,
      distributionUnit.exploitationModeCode,
      distributionUnit.subscriberNumber,
      distributionUnit.productionQuantity,
      distributionUnit.distributedQuantity,
      distributionUnit.descriptive,
      distributionUnit.mnemonic,
      distributionUnit.waterNature,
      distributionUnit.managementUnit,
      distributionUnit.decreePopulation,
      distributionUnit.permanentPopulation,
      distributionUnit.summerPopulation,
      distributionUnit.winterPopulation,
      distributionUnit.dataOrigin,
      distributionUnit.status,
      distributionUnit.loginStatus,
      distributionUnit.dateStatus,
      distributionUnit.updateLogin,
      distributionUnit.updateDate,
      distributionUnit.lengthWaterPipe,
      distributionUnit.linearOutConnection,
      distributionUnit.aepNetworkRenewalRate,
      distributionUnit.nbConnections,
      distributionUnit.lengthConnections,
      distributionUnit.averageAgeConnection,
      Some(contributors),
      Some(associatedStations),
      Some(associatedTowns),
      Some(downstreamUDI))
}
