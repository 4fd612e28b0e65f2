package fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

/**
  * State of casing for a wellhead
  *
  * @param idSurvey survey identifier
  * @param idExploitation identifier of the exploitation from wich we ask for an declaration
  * @param idInstallation identifier of the installation from wich we ask for an declaration
  * @param cementing the state of cementing of the casing
  * @param concreteCoping the state of the concrete coping of the casing
  * @param protectionHead the state of protection of the head of the casing
  * @param comment comment on the state of the casing
  * @param copingHeight height of the coping
  */
case class DeclarationCasing(idSurvey: Long, idExploitation: Long, idInstallation: Long, cementing: Option[Boolean] = None,
                             concreteCoping: Option[Boolean] = None, protectionHead: Option[Boolean] = None,
                             comment: Option[String] = None, copingHeight: Option[Double] = None)

object DeclarationCasing {

  // Columns are read by position
  implicit val parser: RowParser[DeclarationCasing] = {
    // Anorm positions start at 1 and follow the query's column order. Reordering the select list
    // shifts values between fields, or fails the row on a type mismatch.
    get[Long](1) ~
      get[Long](2)~
      get[Long](3)~
      // Option getters turn a NULL column into None instead of failing the row.
      get[Option[Boolean]](4)~
      get[Option[Boolean]](5)~
      get[Option[Boolean]](6)~
      get[Option[String]](7)~
      get[Option[Double]](8) map {
      // This pattern must follow the getter order above. The three ids share a type, so swapping
      // them still compiles.
      case idSurvey~idExploitation~idInstallation~cementing~concreteCoping~protectionHead~comment~copingHeight =>
        DeclarationCasing(idSurvey, idExploitation, idInstallation, cementing, concreteCoping, protectionHead, comment,
          copingHeight)
    }
  }

  implicit val writer: Format[DeclarationCasing] = Jsonx.formatCaseClass[DeclarationCasing]
}
