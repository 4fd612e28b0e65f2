/*
 * Holds a declaration, its volume and point statistics and the contributor's contact details,
 * together with an optional list of linked points. A secondary constructor builds it from a
 * DeclarationWithStats, and the companion supplies the Play JSON Format.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * The class has 26 fields, more than Play's own case-class macros accept, so the companion builds
 * its format with Jsonx. The link_points field defaults to None.
 */
case class DeclarationWithStatsLinks(
  idDeclaration : Long,
  idContributor : Long,
  statusCode : Option[Int],
  updateDate : Option[DateTime],
  updateLogin : Option[String],
  comment : Option[String],
  lastStep : Option[Int],
  idSurvey : Option[Long],
  idExploitation : Option[Long],
  attributionComment : Option[String],
  realVolume : Option[Double],
  prevVolume : Option[Double],
  nbPtReal : Option[Long],
  nbPtPrevi : Option[Long],
  nbPts : Option[Long],
  volumesAdjusted : Option[Boolean],
  name : Option[String],
  email : Option[String],
  phoneTel : Option[String],
  mobile : Option[String],
  cityCode : Option[String],
  city : Option[String],
  structureType : Option[String],
  codification : Option[String],
  status : Option[String],
  link_points : Option[Seq[DeclarationLinkPoint]] = None) {

  /**
   * Arguments are passed by position, so they must follow the primary field order. Many neighbours
   * share a type, such as the Option[String] contact fields, so a swap would compile unnoticed.
   */
  def this(declaration: DeclarationWithStats, link_points: Option[Seq[DeclarationLinkPoint]]) = {
    this(
      declaration.idDeclaration,
      declaration.idContributor,
      declaration.statusCode,
      declaration.updateDate,
      declaration.updateLogin,
      declaration.comment,
      declaration.lastStep,
      declaration.idSurvey,
      declaration.idExploitation,
      declaration.attributionComment,
      declaration.realVolume,
      declaration.prevVolume,
      declaration.nbPtReal,
      declaration.nbPtPrevi,
      declaration.nbPts,
      declaration.volumesAdjusted,
      declaration.name,
      declaration.email,
      declaration.phoneTel,
      declaration.mobile,
      declaration.cityCode,
      declaration.city,
      declaration.structureType,
      declaration.codification,
      declaration.status,
      link_points
    )
  }
}

/**
 * Because the format is implicit in the companion, Json.toJson and validate find it without an
 * import.
 */
object DeclarationWithStatsLinks {
  // Writes drop fields whose value is null; reads gather the errors of every field
  implicit val format: Format[DeclarationWithStatsLinks] = Jsonx.formatCaseClass[DeclarationWithStatsLinks]
}
