/*
 * Holds one equipment linked to a station: an Anorm row parser builds it from columns 1 to 10 of a
 * query, and a Play JSON format serialises it.
 */
package fr.belrabex.daeau.installation.links.equipements

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime

case class InstallationEquipment (idStation: Long,
                                  equipmentIndex: Option[Int],
                                  equipmentCode: Option[Int],
                                  equipmentName: Option[String],
                                  startDate: Option[DateTime],
                                  endDate: Option[DateTime],
                                  comment: Option[String],
                                  updateDate: Option[DateTime],
                                  updateLogin: Option[String],
                                  stateCode: Option[Boolean])

object InstallationEquipment {
  // columns are read by position
  implicit val parser = {
    // Column 1 is required, so a NULL there fails the row, while NULL in any Option column gives
    // None.
    get[Long](1) ~
    get[Option[Int]](2) ~
    get[Option[Int]](3) ~
    get[Option[String]](4) ~
    get[Option[DateTime]](5) ~
    get[Option[DateTime]](6) ~
    get[Option[String]](7) ~
    get[Option[DateTime]](8) ~
    get[Option[String]](9) ~
    get[Option[Boolean]](10)
  } map {
    // Values pass by position, not by bound name, so column 2 fills equipmentIndex, column 3
    // equipmentCode and column 4 equipmentName.
    case idStation~equipmentCode~equipmentName~equipmentIndex~startDate~endDate~comment~updateDate~updateLogin~stateCode =>
      InstallationEquipment(idStation, equipmentCode, equipmentName, equipmentIndex, startDate, endDate, comment, updateDate, updateLogin, stateCode)
  }

  /**
   * Jsonx builds a Play JSON Format covering both reading and writing.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[InstallationEquipment]
}
