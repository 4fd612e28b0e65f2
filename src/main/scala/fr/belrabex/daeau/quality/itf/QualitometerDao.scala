/*
 * Declares data access for qualitometers: lookups by numeric id or by BSS code, full, light,
 * statistics and geographic listings, and inserts, updates and deletes. Many methods come in
 * pairs. The WC variant takes an implicit java.sql.Connection, so the caller supplies the
 * connection and can share it across several calls. The plain variant takes no connection. Guice
 * uses the Anorm implementation named in the annotation unless another binding overrides it.
 */
package fr.belrabex.daeau.quality.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerDao
import fr.belrabex.daeau.quality.domain.{QualitometerEDILABO, QualitometerLinks, QualitometerWithLinks}
import fr.belrabex.daeau.quality.domain.output.QualitometerStatOutput
import fr.belrabex.daeau.quality.model._
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams

@ImplementedBy(classOf[AnormQualitometerDao])
trait QualitometerDao {
  def getBSSCode(id: Double): Option[String]
  def getIds(): Seq[Double]

  /**
   * Overloaded by parameter type: an Int selects by numeric id, while the String overloads look up
   * by the bss code.
   */
  def get(id: Int): Option[Qualitometer]
  def getWC(id: Int)(implicit c: Connection): Option[Qualitometer]
  def get(bss: String): Option[Qualitometer]
  def getWC(bss: String)(implicit c: Connection): Option[Qualitometer]
  def getWithLinks(id: Int): Option[QualitometerWithLinks]
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[QualitometerWithLinks]
  def getWithLinks(bss: String): Option[QualitometerWithLinks]
  def getWithLinksWC(bss: String)(implicit c: Connection): Option[QualitometerWithLinks]
  /**
   * The result is optional, so callers must handle the case where no id pair comes back.
   */
  def insert(qualitometer: QualitometerWithLinks): Option[(Int, Double)]
  def insertWC(qualitometer: QualitometerWithLinks)(implicit c: Connection): Option[(Int, Double)]
  def update(qualitometer: QualitometerWithLinks): Int
  def updateWC(qualitometer: QualitometerWithLinks)(implicit c: Connection): Int
  def updateLinks(qualito:QualitometerLinks): Int
  def updateLinksWC(qualito:QualitometerLinks)(implicit c: Connection): Int
  def getAll(): Seq[Qualitometer]
  def getAllByCampaign(campaignCode: Double): Seq[Qualitometer]
  def getAll(qualitometerIds: Seq[Double]): Seq[Qualitometer]
  def getAllEDILABO(ids: Seq[Double]): Seq[QualitometerEDILABO]
  def getAll(login: String): Seq[Qualitometer]
  /**
   * Both parameters default to None, so this may be called with no arguments. The Seq[Double]
   * overload returns QualitometerStat rather than QualitometerStatOutput.
   */
  def getAllWithStats(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[QualitometerStatOutput]
  def getAllWithStats(qualitometerIds: Seq[Double]): Seq[QualitometerStat]
  /**
   * Id types differ between overloads: getAllLight and get take Int ids, while getAll and
   * getAllWithStats take Double ids, so convert before calling.
   */
  def getAllLight(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[QualitometerLight]
  def getAllLight(qualitometerIds: Seq[Int]): Seq[QualitometerLight]
  /**
   * Takes an Option of ids, unlike the other listing methods, which take a plain Seq.
   */
  def getListSpecific(qualitometerIds: Option[Seq[Int]]): Seq[QualitometerListSpecific]
  def getAllWithGeoOutput(): Seq[QualitometerGeo]
  def getAllWithGeoOutputByIds(qualitometerIds: Seq[Double]): Seq[QualitometerGeo]
  def getAllCodes(): Seq[QualitometerCode]
  def getAllTypes(): Seq[Double]
  def getByWaterShed(waterShedCode: Double): Seq[Qualitometer]
  def getQualitometerIdByFileName(fileName: String): Option[Double]
  def getInternalReference(id: Double): Option[String]
  def getInternalReferenceByCode(id: String): Option[Qualitometer]
  def updateContact(user: String, id: Double, contactCode: Option[Double]): Int
  def updateQualitometerDate(id: Double, user: String): Int
  def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int
  def delete(id: Int, qualitometer: Qualitometer): Int
  def setExecutionId(id: Int, jobExecutionId: Int): Int
  def getAllOldOrNewBssCodes(): Seq[QualitometerCode]
  def findStation(codeInterne: String, codebss: String): Option[Qualitometer]
  def getInternalReferenceByIntervenant(codequalitometre: Int, codeintervenant: Int): Option[String]
}
