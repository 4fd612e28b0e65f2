/*
 * Turns a domain Cms record into a flat output record that also carries a caller-supplied login
 * and a list of attached document outputs, and gives it Play JSON formats built with Jsonx. The
 * Cms fields are copied across unchanged, and the category name is left empty.
 */
package fr.belrabex.daeau.cms.domain.output

import fr.belrabex.daeau.cms.domain.Cms
import fr.belrabex.daeau.cms.domain.CmsDocumentOutput

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.{Format, Writes}

/**
 * Of the 25 fields, only login and cmsDocument come from outside Cms, and categoryWPName defaults
 * to None.
 */
case class CmsOutput(
    id          : Int,
    title       : String,
    subtitle    : Option[String],
    idCategory  : Int,
    categoryWPName : Option[String] = None,
    comment     : Option[String],
    author      : Option[String],
    footer      : Option[String],
    footerContent : Option[String],
    link        : Option[String],
    authorization : Option[String],
    status      : Option[Int],
    updateDate  : Option[DateTime],
    order       : Option[Int],
    levelContent: Option[Int],
    dateDebut   : Option[DateTime],
    dateFin     : Option[DateTime],
    loginMaj    : Option[String],
    x           : Option[Float],
    y           : Option[Float],
    acquittementDate : Option[DateTime],
    acquittementLogin: Option[String],
    login       : Option[String],
    cmsDocument : Seq[CmsDocumentOutput],
    categoryIcon        : Option[String]
)

object CmsOutput {

  def toCmsOutput(cms: Cms, login: Option[String], document : Seq[CmsDocumentOutput]) =
    // The arguments are positional, so their order must match the field order exactly; adding a
    // field means inserting its value at the matching slot here.
    CmsOutput(
      cms.id,
      cms.title,
      cms.subtitle,
      cms.idCategory,
      None,
      cms.comment,
      cms.author,
      cms.footer,
      cms.footerContent,
      cms.link,
      cms.authorization,
      cms.status,
      cms.updateDate,
      cms.order,
      cms.levelContent,
      cms.dateDebut,
      cms.dateFin,
      cms.loginMaj,
      cms.x,
      cms.y,
      cms.acquittementDate,
      cms.acquittementLogin,
      login,
      document,
      cms.categoryIcon
    )

  // Generated formats skip null fields when writing (more than 22 fields, so Json.format can't be used)
  implicit val cmsRead: Format[CmsOutput] = Jsonx.formatCaseClass[CmsOutput]

  /**
   * This reuses the same Jsonx-generated format, exposed here only through its Writes side.
   */
  implicit val cmsOutputWrites : Writes[CmsOutput] = Jsonx.formatCaseClass[CmsOutput]
}
