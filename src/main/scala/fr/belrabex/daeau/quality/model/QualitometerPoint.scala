/*
 * Models one measuring point of a qualitometer and builds it from three sources: XML site
 * elements, SQL rows through an anorm row parser, and JSON through an implicit Reads. An implicit
 * Writes turns it back into JSON. The XML and SQL paths set codepoint themselves, and the JSON
 * side reads and writes the two identifier fields under different key names.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser.{double, get}
import anorm.~
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

import scala.util.Try
import scala.xml.NodeSeq

/**
 * The typ and name defaults apply only when a caller leaves them out, as the empty branch of
 * parseAdes does; every other constructor call here passes both explicitly.
 */
case class QualitometerPoint(codequalitometre : Double,
                             codepoint : Option[Double] = None,
                             startDepth : Option[Double] = None,
                             endDepth : Option[Double] = None,
                             start : Option[DateTime] = None,
                             end : Option[DateTime] = None,
                             comment : Option[String] = None,
                             x : Option[Double] = None,
                             y : Option[Double] = None,
                             typ : Option[String] = Option("031"),
                             name : Option[String] = Option("Eau")
                            )

object QualitometerPoint {
  /**
   * Dates are expected as yyyy-MM-dd, and a value in any other form becomes None instead of
   * failing.
   */
  private val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd")

  def parseAdes(id: Double, xml: NodeSeq): Seq[QualitometerPoint] = {
    if (xml.length > 0) {
      xml.map { measureSite =>
        QualitometerPoint(
          id,
          codepoint = Option(0),
          startDepth = Try((measureSite \ "DebProfSiteMesureQualitometre").text.toDouble).toOption,
          endDepth = Try((measureSite \ "FinProfSiteMesureQualitometre").text.toDouble).toOption,
          start = Try(QualitometerPoint.dateFormat.parseDateTime((measureSite \ "DateCreaSiteMesureQualitometre").text)).toOption,
          end = Try(QualitometerPoint.dateFormat.parseDateTime((measureSite \ "DateSupprSiteMesureQualitometre").text)).toOption,
          comment = Try((measureSite \ "ComSiteMesureQualitometre").text).toOption,
          typ = None,
          name = None
        )
      }
    } else{
      // With no nodes the result still holds one point, which keeps the default typ and name.
      Seq(QualitometerPoint(
        id,
        codepoint = Option(0)
      ))
    }
  }

  /**
   * codequalitometre and codepoint must be non-null Doubles, and codepoint is wrapped in Some. The
   * identifiant column fills typ and nom fills name.
   */
  val parser = {
    double("codequalitometre") ~
      double("codepoint") ~
      get[Option[Double]]("profdebut") ~
      get[Option[Double]]("proffin") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("commentaires") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("nom") map {
      // The pattern is positional, so its order must follow the constructor's parameter order.
      case qualitometer ~  codepoint~ startDepth ~ endDepth ~ start ~ end ~ comment ~ x ~ y ~ typ ~ name =>
        QualitometerPoint(qualitometer, Option(codepoint), startDepth, endDepth, start, end, comment, x, y, typ, name)
    }
  }

  /**
   * The paths must follow the apply parameter order. An absent key yields None, not the case-class
   * default.
   */
  implicit val reads : Reads[QualitometerPoint] = (
    (JsPath \ "codequalitometre").read[Double] and
      (JsPath \ "codepoint").readNullable[Double] and
      (JsPath \ "startDepth").readNullable[Double] and
      (JsPath \ "endDepth").readNullable[Double] and
      (JsPath \ "start").readNullable[DateTime] and
      (JsPath \ "end").readNullable[DateTime] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "x").readNullable[Double] and
      (JsPath \ "y").readNullable[Double] and
      (JsPath \ "typ").readNullable[String] and
      (JsPath \ "name").readNullable[String]
    )(QualitometerPoint.apply _)

  /**
   * The first two fields are written as qualitometerId and pointId, and None fields are left out
   * of the output.
   */
  implicit val writeQualitometerPoint : Writes[QualitometerPoint] = (
    (JsPath \ "qualitometerId").write[Double] and
      (JsPath \ "pointId").writeNullable[Double] and
      (JsPath \ "startDepth").writeNullable[Double] and
      (JsPath \ "endDepth").writeNullable[Double] and
      (JsPath \ "start").writeNullable[DateTime] and
      (JsPath \ "end").writeNullable[DateTime] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "x").writeNullable[Double] and
      (JsPath \ "y").writeNullable[Double] and
      (JsPath \ "tyo").writeNullable[String] and
      (JsPath \ "name").writeNullable[String]
    )(unlift(QualitometerPoint.unapply))
}
