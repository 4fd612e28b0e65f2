/*
 * Holds one declaration record of 25 fields, with two required Long ids and every other field
 * optional. The companion gives a JSON Format built with Jsonx and an Anorm RowParser that builds
 * the record from a SQL row. The parser reads column n into the nth constructor argument, so a
 * query's SELECT order must match the field order below.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Field order is the contract for the positional parser: reordering fields here without changing
 * the column indexes would put values into the wrong fields.
 */
case class DeclarationWithStats(idDeclaration: Long, idContributor: Long, statusCode: Option[Int], updateDate: Option[DateTime],
                   updateLogin: Option[String], comment: Option[String], lastStep: Option[Int], idSurvey: Option[Long],
                   idExploitation: Option[Long], attributionComment: Option[String], realVolume: Option[Double],
                   prevVolume: Option[Double],  nbPtReal: Option[Long], nbPtPrevi: Option[Long], nbPts: Option[Long],
                   volumesAdjusted: Option[Boolean], name: Option[String], email: Option[String], phoneTel: Option[String],
                   mobile: Option[String], cityCode: Option[String], city: Option[String], structureType: Option[String],
                   codification: Option[String], status: Option[String])

object DeclarationWithStats {
  // More than 22 fields, so the Play macro cannot be used
  implicit val format: Format[DeclarationWithStats] = Jsonx.formatCaseClass[DeclarationWithStats]

  // Columns are read by position
  implicit val parser: RowParser[DeclarationWithStats] = {
    // Anorm positions start at 1, not 0. The two plain Long columns fail the parse on SQL NULL,
    // while each Option column gives None for NULL.
    get[Long](1) ~
      get[Long](2) ~
      get[Option[Int]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[Int]](7) ~
      get[Option[Long]](8) ~
      get[Option[Long]](9) ~
      get[Option[String]](10) ~
      get[Option[Double]](11) ~
      get[Option[Double]](12) ~
      get[Option[Long]](13) ~
      get[Option[Long]](14) ~
      get[Option[Long]](15) ~
      get[Option[Boolean]](16) ~
      get[Option[String]](17) ~
      get[Option[String]](18) ~
      get[Option[String]](19) ~
      get[Option[String]](20) ~
      get[Option[String]](21) ~
      get[Option[String]](22) ~
      get[Option[String]](23) ~
      get[Option[String]](24) ~
      get[Option[String]](25) map {
      // The chained ~ builds a left-nested value, so this pattern binds names strictly left to
      // right, matching columns 1 to 25.
      case idDeclaration ~ idContributor ~ statusCode ~ updateDate ~ updateLogin ~ comment ~ lastStep ~
        idSurvey ~ idExploitation ~ attributionComment ~ realVolume ~ prevVolume ~ nbPtReal ~ nbPtPrevi ~
        nbPts ~ volumesAdjusted ~ name ~ email ~ phoneTel ~ mobile ~ cityCode ~ city ~ structureType ~
        codification ~ status =>
        // Adding a field means changing the case class, the get chain, this pattern and this call
        // together.
        DeclarationWithStats(idDeclaration, idContributor, statusCode, updateDate, updateLogin, comment, lastStep,
          idSurvey, idExploitation, attributionComment, realVolume, prevVolume, nbPtReal, nbPtPrevi, nbPts,
          volumesAdjusted, name, email, phoneTel, mobile, cityCode, city, structureType, codification, status)

    }
  }
}
