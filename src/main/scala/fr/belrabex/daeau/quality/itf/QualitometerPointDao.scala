/*
 * Declares access to qualitometer points: reads by qualitometer id or identifier, counts, inserts
 * and updates. The methods ending in WC take an implicit Connection from the caller. Guice binds
 * the Anorm implementation named in the annotation unless overridden.
 */
package fr.belrabex.daeau.quality.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerPointDao
import fr.belrabex.daeau.quality.model.{Point, QualitometerPoint, UniqPoint}
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormQualitometerPointDao])
trait QualitometerPointDao {
  def get(id: Double):Seq[Point]
  def getAllUniq(): Seq[UniqPoint]
  def createDefaultPointWC(id: Double)(implicit c:Connection): Double
  /**
   * The result is an Option of a List, so callers must handle None as well as an empty list.
   */
  def find(idQualito: Double, support:Option[String]): Option[List[QualitometerPoint]]
  def insertAll(qualitometerPoints: Seq[QualitometerPoint], idqualito: Double):Unit

  def insertAllWC(qualitometerPoints: Seq[QualitometerPoint], idqualito: Double)(implicit c:Connection):Unit
  def insert(qualitometerPoint: QualitometerPoint, idqualito: Double): Option[QualitometerPoint]

  def getCount(idqualito: Double): Int
  def getCountWC(idqualito: Double)(implicit c:Connection): Int
  def getByIdentifiant(id: String): Option[QualitometerPoint]

  /**
   * updateDate and FindByDate take the same qualitometer id, optional identifier and optional
   * date. FindByDate keeps its capitalised name as declared.
   */
  def updateDate(idQualito: Double, ident: Option[String], dte: Option[DateTime]): Double
  def update(idQualito: Double, support: Option[String], scheme2Name: Option[String], scheme2X: Option[Double], scheme2Y: Option[Double], scheme2Proj: Option[Double]): Double
  def FindByDate(idQualito: Double, ident: Option[String], dte: Option[DateTime] ) : Option[Double]
}
