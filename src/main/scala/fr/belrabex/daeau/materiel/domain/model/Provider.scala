package fr.belrabex.daeau.materiel.domain.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import play.api.libs.json.{JsPath, Reads}
import anorm.SqlParser._
import play.api.libs.functional.syntax._

/**
  * Provider
  *
  * @param id of the provider
  * @param name of the provider
  * @param address of the provider
  * @param postalCode of the provider
  * @param cityCode of the provider
  * @param phone of the provider
  * @param email of the provider
  * @param fax of the provider
  */
case class Provider(id: Int,
                    name: Option[String],
                    address: Option[String],
                    postalCode: Option[String],
                    cityCode: Option[String],
                    phone: Option[String],
                    email: Option[String],
                    fax: Option[String])

object Provider {
  implicit val providerFormat = Jsonx.formatCaseClass[Provider]
  /**
   * Reads just the "id" field and fails when it is absent or not an integer.
   */
  val providerRead: Reads[Int] = (JsPath \ "id").read[Int]

  val parser: RowParser[Provider] = {
    // Only the id column is non-optional, so a NULL codefournisseur fails the row parse while
    // other NULL columns become None.
    get[Int]("codefournisseur") ~
    get[Option[String]]("nom") ~
    get[Option[String]]("adresse") ~
    get[Option[String]]("codepostal") ~
    get[Option[String]]("codecommune") ~
    get[Option[String]]("telephone") ~
    get[Option[String]]("email") ~
    get[Option[String]]("fax") map {
      // Bindings follow the column order of the ~ chain, and every column but the first is
      // Option[String], so swapping two of them still compiles but fills the wrong fields.
      case id ~ name ~ address ~ postalCode ~ cityCode ~ phone ~ email ~ fax =>
        Provider(id, name, address, postalCode, cityCode, phone, email, fax)
    }
  }
}
