/*
 * Describes a distribution unit as an output record and gives it a JSON writer. The case class
 * holds the unit's scalar attributes and its linked contributors, stations, towns and downstream
 * units. The companion object derives the writer with the Jsonx macro, so a `Json.toJson` call on
 * the record needs no extra import.
 */
package fr.belrabex.daeau.distribution_unit.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.distribution_unit.model.{DistributionAssociatedTown, DownstreamDistribUnit}
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.stationlink.StationLinkDetailed
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Has 33 fields, and only `id` and `code` are required. The four link collections are
 * `Option[Seq]`, so `None` stays distinct from an empty list. A new field is serialized with no
 * further change, but its type must have an implicit `Writes` in scope, or the macro will not
 * compile.
 */
case class DistributionUnitOutput(id: Int,
                                  code: String,
                                  name: Option[String],
                                  geographicSector: Option[String],
                                  creationDate: Option[DateTime],
                                  exploitationModeCode: Option[Int],
                                  subscriberNumber : Option[Double],
                                  productionQuantity : Option[Double],
                                  distributedQuantity : Option[Double],
                                  descriptive : Option[String],
                                  mnemonic : Option[String],
                                  waterNature : Option[Double],
                                  managementUnit : Option[Long],
                                  decreePopulation : Option[Double],
                                  permanentPopulation : Option[Double],
                                  summerPopulation : Option[Double],
                                  winterPopulation : Option[Double],
                                  dataOrigin : Option[String],
                                  status : Option[Int],
                                  loginStatus : Option[String],
                                  dateStatus : Option[DateTime],
                                  updateLogin : Option[String],
                                  updateDate : Option[DateTime],
                                  lengthWaterPipe : Option[Double],
                                  linearOutConnection : Option[Double],
                                  aepNetworkRenewalRate : Option[Double],
                                  nbConnections : Option[Int],
                                  lengthConnections : Option[Double],
                                  averageAgeConnection : Option[Double],
                                  contributors: Option[Seq[StationContributorLink]],
                                  associatedStations: Option[Seq[StationLinkDetailed]],
                                  associatedTowns: Option[Seq[DistributionAssociatedTown]],
                                  downstreamUDI: Option[Seq[DownstreamDistribUnit]])

/**
 * Scala searches a type's companion object for implicits, so the writer defined here is found
 * wherever the record is serialized. It is typed only as `Writes`, so this implicit cannot read
 * JSON back into the record.
 */
object DistributionUnitOutput {
  // Macro-generated format: more than 22 fields, so Json.format cannot be used
  implicit val distributionUnitWrites: Writes[DistributionUnitOutput] = Jsonx.formatCaseClass[DistributionUnitOutput]
}
