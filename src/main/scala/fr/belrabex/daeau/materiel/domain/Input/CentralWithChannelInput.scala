/*
 * Describes a central unit and its channels as one input record that can be read from or written
 * to JSON through the companion's derived format. Nearly every field is optional, but the channels
 * are a plain sequence.
 */
package fr.belrabex.daeau.materiel.domain.Input

import fr.belrabex.daeau.materiel.domain.model.central.CentralChannel
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * Has 27 fields. Only centralChannels is not an Option, and managerCode defaults to None, so Scala
 * callers may leave it out.
 */
case class CentralWithChannelInput(
    id: Option[Int],
    reference: Option[String],
    centralType: Option[Int],
    providerId: Option[Int],
    comment: Option[String],
    purchaseDate: Option[DateTime],
    warrantyTime: Option[Int],
    manufactureDate: Option[DateTime],
    serialNumber: Option[String],
    thresholdOverrun: Option[String],
    manufacturerId: Option[Int],
    updateDate: Option[DateTime],
    callFrequency: Option[Int],
    callHour: Option[Int],
    updateLogin: Option[String],
    referentLogin: Option[String],
    pileNumber: Option[Int],
    powerSupplyType: Option[Int],
    transmissionVolume: Option[Int],
    administrator: Option[Int],
    desiccant: Option[String],
    networkCode: Option[Int],
    centralChannels: Seq[CentralChannel],
    supplyTime: Option[Int],
    telecomType: Option[Int],
    jobexecutionid: Option[Int],
    managerCode: Option[Int] = None
)

object CentralWithChannelInput {
  /**
   * Jsonx derives the format because the class has more than 22 fields, which the standard
   * play-json macros cannot handle.
   */
  implicit val centralWithChannelInputFormat = Jsonx.formatCaseClass[CentralWithChannelInput]
}
