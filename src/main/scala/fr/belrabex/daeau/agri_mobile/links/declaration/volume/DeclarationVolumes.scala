package fr.belrabex.daeau.agri_mobile.links.declaration.volume

import ai.x.play.json.Jsonx
import anorm.{Macro, RowParser}
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every field is an Option defaulting to None, so a partly filled declaration, or an empty one, is
 * a valid value. The field order here is also the column order the row parser below expects.
 */
case class DeclarationVolumes(idExploitation: Option[Long] = None,
                              idInstallation: Option[Long] = None,
                              askedYear: Option[Int] = None,
                              idSurvey: Option[Long] = None,
                              askedVolume: Option[Double] = None,
                              attributedVolume: Option[Double] = None,
                              attributionComment: Option[String] = None,
                              attributionLogin: Option[String] = None,
                              attributionDate: Option[DateTime] = None,
                              authorizedVolume: Option[Double] = None,
                              authorizedComment: Option[String] = None,
                              authorizedLogin: Option[String] = None,
                              authorizedDate: Option[DateTime] = None,
                              authorizedFlow: Option[Double] = None,
                              askedLowWaterVolume: Option[Double] = None,
                              attributedLowWaterVolume: Option[Double] = None,
                              authorizedLowWaterVolume: Option[Double] = None,
                              idProvisionalUsage: Option[Long] = None)

object DeclarationVolumes {
  /**
   * JSON keys follow the field names. An absent or null key reads as None, and a None field is
   * written without its key.
   */
  implicit val format: Format[DeclarationVolumes] = Jsonx.formatCaseClass[DeclarationVolumes]
  /**
   * The indexed parser maps columns by position, not by name. Column 1 fills idExploitation and
   * column 18 fills idProvisionalUsage, so a query's SELECT order must match the field order, and
   * reordering fields shifts every later column.
   */
  implicit val parser: RowParser[DeclarationVolumes] = Macro.indexedParser[DeclarationVolumes]
}
