/*
 * Describes one telecom device as a record that can be read from a SQL result row with an Anorm
 * parser and converted to and from JSON. The parser reads twenty nullable columns in a fixed order
 * and hands them by position to the case class constructor, so the column list, the match pattern
 * and the constructor arguments must stay in the same order.
 */
package fr.belrabex.daeau.materiel.domain.model.telecom

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime

/**
 * Every field is an Option, so SQL NULLs and missing JSON keys become None.
 */
case class TelecomAssignated (id: Option[Int], telecomType: Option[Int], serialNumber: Option[String], comment: Option[String],
							  providerId: Option[Int], updateDate:Option[DateTime], updateLogin:Option[String],
							  loginReferent: Option[String], manufacturerId: Option[Int], transmissionVolume: Option[Int],
							  administrator: Option[Int], purchaseDate: Option[DateTime], imei: Option[String],
							  siteCode: Option[Int], situationDate: Option[DateTime], situationEndDate: Option[DateTime],
							  networkCode: Option[Int], digitalLine: Option[Boolean], telecomMode: Option[Int],
							  powerSupplyType: Option[Int]) extends Serializable {

}

object TelecomAssignated  {

	/**
	 * JSON keys are the case class field names, not the database column names.
	 */
	implicit val telecomAssignatedFormat = Jsonx.formatCaseClass[TelecomAssignated]

	val parser = {
		// Each get yields None on NULL; an absent column or incompatible type fails the parse.
		get[Option[Int]]("idtelecom") ~
			get[Option[Int]]("typetelecom") ~
			get[Option[String]]("code") ~
			get[Option[String]]("commentaire") ~
			get[Option[Int]]("codefournisseur") ~
			get[Option[DateTime]]("datemaj") ~
			get[Option[String]]("loginmaj") ~
			get[Option[String]]("loginreferent") ~
			get[Option[Int]]("codefabricant") ~
			get[Option[Int]]("volumetransmission") ~
			get[Option[Int]]("codegestionnaire") ~
			get[Option[DateTime]]("dateachat") ~
			get[Option[String]]("imeitelecom") ~
			get[Option[Int]]("codesite") ~
			get[Option[DateTime]]("datesituation") ~
			get[Option[DateTime]]("datefinsituation") ~
			get[Option[Int]]("codereseau") ~
			get[Option[Boolean]]("lignenumerique") ~
			get[Option[Int]]("modetelecom") ~
			get[Option[Int]]("typealimentation") map {
			case id ~ telecomType ~ serialNumber ~ comment ~ providerId ~ updateDate ~ updateLogin ~ loginReferent ~ manufacturerId ~
				transmissionVolume ~ administrator ~ purchaseDate ~ imei ~ siteCode ~ situationDate ~ situationEndDate ~ networkCode ~
				digitalLine ~ telecomMode ~ powerSupplyType =>
				// Arguments are positional, so swapping two same-typed columns, such as codesite
				// and codereseau, still compiles but misassigns the values.
				TelecomAssignated(id, telecomType, serialNumber, comment, providerId, updateDate, updateLogin, loginReferent,
					manufacturerId, transmissionVolume, administrator, purchaseDate, imei, siteCode, situationDate,
					situationEndDate, networkCode, digitalLine, telecomMode, powerSupplyType)
		}

	}

}
