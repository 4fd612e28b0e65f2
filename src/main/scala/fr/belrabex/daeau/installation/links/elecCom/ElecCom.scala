/*
 * A station record is kept here with one required id and fourteen optional flags, descriptions,
 * numeric values and a cable width. An Anorm row parser builds it from a result row by column
 * position, and a Play JSON Format reads and writes it.
 */
package fr.belrabex.daeau.installation.links.elecCom

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json._

case class ElecCom (idStation: Long, remoteManagement: Option[Boolean], remoteDescription: Option[String],
					supervision: Option[Boolean], supervisionDescription: Option[String], communicationMode: Option[Long],
					transformer: Option[Long], rescueDevice: Option[Long], normalMode: Option[Boolean], degradedMode: Option[Boolean],
					prerequisiteInstallation: Option[Boolean], availableSpace: Option[Boolean], cableWitdh: Option[Float],
					starter: Option[Boolean], dimmer: Option[Boolean])

object ElecCom {

	// Columns are read by position, in the order of the case class fields
	implicit val parser = {
		// Anorm positions start at 1, so the first column maps to idStation, and a null there
		// fails the row; a null in any Option column becomes None.
		get[Long](1) ~
		get[Option[Boolean]](2) ~
		get[Option[String]](3) ~
		get[Option[Boolean]](4) ~
		get[Option[String]](5) ~
		get[Option[Long]](6) ~
		get[Option[Long]](7) ~
		get[Option[Long]](8) ~
		get[Option[Boolean]](9) ~
		get[Option[Boolean]](10) ~
		get[Option[Boolean]](11) ~
		get[Option[Boolean]](12) ~
		get[Option[Float]](13) ~
		get[Option[Boolean]](14) ~
		get[Option[Boolean]](15) map {
			// Each added field needs a matching get, a pattern term and a constructor argument,
			// all at the same place in the order.
			case idStation ~ remoteManagement ~ remoteDescription ~ supervision ~ supervisionDescription ~ communicationMode ~
				transformer ~ rescueDevice ~ normalMode ~degradedMode ~ prerequisiteInstallation ~ availableSpace ~ cableWitdh ~
				starter ~ dimmer =>
					ElecCom(idStation, remoteManagement, remoteDescription, supervision, supervisionDescription, communicationMode,
						transformer, rescueDevice, normalMode, degradedMode, prerequisiteInstallation, availableSpace,
						cableWitdh, starter, dimmer)
			}
	}

	/**
	 * Format gives both Reads and Writes, with JSON keys taken from the field names as spelled.
	 */
	implicit val accessibilitesWrites: Format[ElecCom] = Jsonx.formatCaseClass[ElecCom]
}
