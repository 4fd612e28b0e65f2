package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

/**
  * Installation type entity
  *
  * @constructor Create a new Installation type with all its properties
  * @param id Unique ID in the database
  * @param name Installation type name
  * @param sandreCode Installation type sandre code
  * @param display Is Installation type displayed on the hmi
  */
case class InstallationType(id: Int, name: String, sandreCode: Option[Int], display: Option[Boolean])

object InstallationType{
  implicit val format: Format[InstallationType] = Jsonx.formatCaseClass[InstallationType]

  /**
   * Every query using this parser must select these four columns; null codesandre or affiche
   * become None, while null typeinstallation or libelle fails the row.
   */
  val parser = {
    get[Int]("typeinstallation") ~
      get[String]("libelle") ~
      get[Option[Int]]("codesandre") ~
      get[Option[Boolean]]("affiche") map {
      // Pattern order must match the get chain above.
      case idTypInst ~ name ~ sandreCode ~ display => InstallationType(idTypInst, name, sandreCode, display)
    }
  }

}
