package fr.belrabex.daeau.agri_mobile.survey.domain

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
  * InstallationWithGeo
  *
  * @param id : Installation identifier
  * @param code : Installation code
  * @param name : Installation name
  * @param townCode : Installation INSEE code (IGN) for a cities
  * @param address : Installation address
  * @param updateLogin : updateLogin
  * @param updateDate : updateDate
  * @param stateCode : State Code
  * @param ownerCode : Installation Owner Code
  * @param managementCode : Management Code from daeau database
  * @param subManagementCode : Sub Management Code from daeau database
  * @param location : Location (Well, Quarry, River ...)
  * @param x : Coordinate X
  * @param y : Coordinate Y
  * @param projection : Projection of X and Y
  * @param parcel Land area (In french, 'parcelle')
  * @param section In french, 'section'
  * @param sampleType : Sample type
  * @param installationType : Code of type installation
  */

object InstallationWithGeo {
  /**
   * Columns are read by position, 1 to 19, not by name, so the query must select them in exactly
   * the field order of the case class; reordering the SELECT silently shifts values into the wrong
   * fields.
   */
  implicit val parser: RowParser[InstallationWithGeo] = {
    // Every column is read as an Option, so a NULL gives None instead of failing the row.
    get[Option[Int]](1) ~
    get[Option[String]](2) ~
    get[Option[String]](3) ~
    get[Option[String]](4) ~
    get[Option[String]](5) ~
    get[Option[String]](6) ~
    get[Option[DateTime]](7) ~
    get[Option[Int]](8) ~
    get[Option[Int]](9) ~
    get[Option[Long]](10) ~
    get[Option[Long]](11) ~
    get[Option[String]](12) ~
    get[Option[Double]](13) ~
    get[Option[Double]](14) ~
    get[Option[Double]](15) ~
    get[Option[String]](16) ~
    get[Option[String]](17) ~
    get[Option[Int]](18) ~
    get[Option[Int]](19) map {
      case id~code~township~townshipCode~address~updateLogin~updateDate~stateCode~ownerCode~managementCode~
        subManagementCode~location~x~y~projection~parcel~section~sampleType~installationType =>
        // Arguments are positional: township fills name and townshipCode fills townCode, whatever
        // the pattern names say.
        InstallationWithGeo(id, code, township, townshipCode, address, updateLogin, updateDate ,stateCode, ownerCode,
          managementCode, subManagementCode, location, x, y, projection, parcel, section, sampleType, installationType)
    }
  }

  /**
   * JSON keys follow the case class field names, not the column positions used above.
   */
  implicit val format: Format[InstallationWithGeo] = Jsonx.formatCaseClass[InstallationWithGeo]
}

case class InstallationWithGeo (id: Option[Int],
  code: Option[String],
  name: Option[String],
  townCode: Option[String],
  address: Option[String],
  updateLogin: Option[String],
  updateDate: Option[DateTime],
  stateCode: Option[Int],
  ownerCode: Option[Int],
  managementCode: Option[Long],
  subManagementCode: Option[Long],
  location: Option[String],
  x: Option[Double],
  y: Option[Double],
  projection: Option[Double],
  parcel: Option[String] = None,
  section: Option[String] = None,
  sampleType: Option[Int] = None,
  installationType: Option[Int] = None
)
