/*
 * Declares the main data-access contract for installations. It covers filtered listings, light
 * listings and geo listings; single reads by numeric id or by string code, each with or without
 * links; creation, update, link updates and deletion; and targeted edits such as contact,
 * localisation, merging and code changes. Each single-record read and write also has a variant
 * that takes an implicit java.sql.Connection, so callers can chain several calls on one
 * connection. The trait also serves reference lists, namely installation types, capture
 * alimentation areas and contributor links.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.survey.domain.InstallationWithGeo
import fr.belrabex.daeau.installation.anorms.AnormInstallationDao
import fr.belrabex.daeau.installation.domain.output.{InstallationJobIdOutput, InstallationsOutput}
import fr.belrabex.daeau.installation.domain.{InstallationLinks, InstallationWithLinks}
import fr.belrabex.daeau.installation.model._
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.model.StationCode

/**
 * Guice uses AnormInstallationDao unless another binding is given.
 */
@ImplementedBy(classOf[AnormInstallationDao])
trait InstallationDao {
  /**
   * Defaulted parameters come before required ones, so a caller who wants the defaults must pass
   * administratorTypeCode and operatorTypeCode by name, for example getAll(administratorTypeCode =
   * None, operatorTypeCode = None).
   */
  def getAll(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None,
             administratorTypeCode: Option[String], operatorTypeCode: Option[String]): Seq[InstallationsOutput]
  /**
   * This overload selects by explicit ids. The one below has all parameters defaulted, so
   * getAllLight() with no arguments resolves to it.
   */
  def getAllLight(installationIds: Seq[Int]) : Seq[InstallationLight]
  def getAllLight(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None) : Seq[InstallationLight]

  def getListSpecific(administratorTypeCode: Option[String], operatorTypeCode: Option[String]) : Seq[InstallationListSpecific]

  def getAllWithGeoOutput(): Seq[InstallationGeo]

  def getAllBssCode() : Seq[String]

  def getIds(): Seq[Int]

  /**
   * With the default None, no id list is passed; Some(ids) restricts the codes to those ids.
   */
  def getCodes(ids: Option[Seq[Int]] = None): Seq[StationCode]

  /**
   * The ids are typed Double here but Int in getAllByIds, so callers holding Int ids must convert
   * them.
   */
  def getAllWithGeoOutputByIds(installationIds: Seq[Double]): Seq[InstallationGeo]

  def getAllByIds(ids: Seq[Int], administratorTypeCode: Option[String], operatorTypeCode: Option[String]): Seq[InstallationsOutput]

  def getAllJobIds(): Seq[InstallationJobIdOutput]

  def get(id: Int): Option[Installation]

  def getWC(id: Int)(implicit c: Connection): Option[Installation]

  /**
   * Overloads get(id) by parameter type. A String argument is taken as a code, not as a numeric
   * id.
   */
  def get(code: String): Option[Installation]

  def getWC(code: String)(implicit c: Connection): Option[Installation]

  def getWithLinks(id: Int): Option[InstallationWithLinks]

  def getWithLinksWC(id: Int)(implicit c: Connection): Option[InstallationWithLinks]

  /**
   * Looks the installation up by the string named bss, the same overload pattern as get(code).
   */
  def getWithLinks(bss: String): Option[InstallationWithLinks]
  
  def getWithLinksWC(bss: String)(implicit c: Connection): Option[InstallationWithLinks]

  def exists(code: String): Boolean 

  /**
   * Returns a pair of Ints rather than the single Int that the other writes return.
   */
  def insert(installation: InstallationWithLinks): (Int, Int)

  def insertWC(installation: InstallationWithLinks)(implicit c: Connection): (Int, Int)

  def updateInstallation(installation: Installation): Int

  def update(installation: InstallationWithLinks): Int
  
  def updateWC(installation: InstallationWithLinks)(implicit c: Connection): Int

  /**
   * Writes only the links part, whereas update takes the installation together with its links.
   */
  def updateLinks(installation: InstallationLinks): Int
  
  def updateLinksWC(installation: InstallationLinks)(implicit c: Connection): Int

  def delete(id: Int): Int

  def updateContact(user: String, id: Int, contactCode: Option[Int]): Int

  def updateLocalisation(user: String, id: Int, x: Double, y: Double, projection: Double): Int

  /**
   * Takes two installation ids and the acting user's name.
   */
  def mergeInstallation(fromInstallationId: Int, toInstallationId: Int, user: String): Int

  /**
   * The old code is optional and the new one is required.
   */
  def changeBssCode(installationId: Int, fromCode: Option[String], toCode: String, user: String): Int

  def getInstallationTypes(): Seq[InstallationType]

  def updateInstallationTypes(installationTypes: Seq[InstallationType]):Int

  def getAllAAC(): Seq[CaptureAlimentationArea]

  def getAllContributorLink(): Seq[StationContributorLink]

  def getAllInstallationWithGeo(): Seq[InstallationWithGeo]

  /**
   * The key is a Long here, unlike the Int installation ids used elsewhere in this trait.
   */
  def getInstallationWithGeoFromIdExploitation(idExploitation: Long): Seq[InstallationWithGeo]

}
