/*
 * Builds one parameter-group record from three sources: JSON through a derived format, SQL rows
 * through an anorm parser over the table's column names, and Sandre domain groups through a
 * converter. The converter turns status labels into digit strings and keeps only the parent
 * group's code.
 */
package fr.belrabex.daeau.referentials.parameter.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.{get, _}
import fr.belrabex.daeau.referentials.parameter.domain.GroupeParametreSandre
import fr.belrabex.utils.DateUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads}

/**
  * Parameter group
  *
  * @param code Code
  * @param name Name
  * @param status Status
  * @param author Autor
  * @param creationDate Date of creation
  * @param updateDate Update date
  * @param description Descritpion
  * @param parentCode Parent code
  */
case class ParameterGroup (
  code: Int,
  name: Option[String],
  status: Option[String],
  author: Option[String],
  creationDate: Option[DateTime],
  updateDate: Option[DateTime],
  description: Option[String],
  parentCode: Option[Int]
)

object ParameterGroup {
  implicit val format = Jsonx.formatCaseClass[ParameterGroup]

  /**
   * Reads only the "code" field of a JSON object and ignores the other fields.
   */
  val codeRead: Reads[Int] = (JsPath \ "code").read[Int]

  def parser: RowParser[ParameterGroup] = {
    // Each column must be in the result set; nullable columns become None, but codegroupe is a
    // plain Int, so a null there fails the row.
    get[Int]("codegroupe") ~
    get[Option[String]]("nomgroupe") ~
    get[Option[String]]("statut") ~
    get[Option[String]]("auteur") ~
    get[Option[DateTime]]("datecreation") ~
    get[Option[DateTime]]("datemodification") ~
    get[Option[String]]("description") ~
    get[Option[Int]]("codegroupepere") map {
      case code ~ name ~ status ~ author ~ creationDate ~ updateDate ~ description ~ parentCode =>
        new ParameterGroup(code, name, status, author, creationDate, updateDate, description, parentCode)
    }
  }

  def toParameterGroup(grp: GroupeParametreSandre): ParameterGroup = {
    // The dates go through DateUtil.formatDate, and for the parent group only its code is kept,
    // converted to Int.
    new ParameterGroup(
      grp.CdGroupeParametres.toInt,
      grp.NomGroupeParametres,
      grp.StGroupeParametres match {
        // Known labels become digits, e.g. "Validé" gives Some("2"); any other label, or None,
        // passes through unchanged.
        case Some("Proposition") => Some("0")
        case Some("Provisoire") => Some("1")
        case Some("Validé") => Some("2")
        case Some("Gelé") => Some("3")
        case _ => grp.StGroupeParametres
      },
      grp.AuteurGroupeParametres,
      DateUtil.formatDate(grp.DateCreGroupeParametres),
      DateUtil.formatDate(grp.DateMajGroupeParametres),
      grp.LbCourtGroupeParametres,
      if(grp.GroupeParametresPere.isDefined) Some(grp.GroupeParametresPere.get.CdGroupeParametres.toInt) else None
    )
  }
}
