/*
 * Maps one database row of city data to a CitySQL and then to JSON: the companion's parser reads
 * thirteen named columns, and the implicit Writes serializes the result.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Writes

/**
 * Only id is required; every other field defaults to None.
 */
case class CitySQL (
                     id : String,
                     name : Option[String] = None,
                     situation : Option[Int] = None,
                     departmentNumber : Option[String] = None,
                     area : Option[Double] = None,
                     countryCode : Option[String] = None,
                     x : Option[Double] = None,
                     y : Option[Double] = None,
                     projection : Option[Double] = None,
                     email : Option[String] = None,
                     phone : Option[String] = None,
                     population : Option[Int] = None,
                     link_postalCode : Option[String] = None
                   )

object CitySQL {
  /**
   * formatCaseClass builds a full Format, exposed here only as Writes.
   */
  implicit val writeCity: Writes[CitySQL] = Jsonx.formatCaseClass[CitySQL]

  implicit val parser = {
      // A null codecommune fails the row, while null optional columns become None.
      get[String]("codecommune") ~
      get[Option[String]]("nom") ~
      get[Option[Int]]("situation") ~
      get[Option[String]]("numdept") ~
      get[Option[Double]]("superficie") ~
      get[Option[String]]("codepays") ~
      get[Option[Double]]("x") ~ get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[String]]("email") ~
      get[Option[String]]("telephone") ~
      get[Option[Int]]("population") ~
      get[Option[String]]("cp") map {
      // Binding is positional, so the ~ chain must follow constructor order; swapping the x and y
      // getters would swap coordinates silently.
      case id~name~situation~departmentNumber~area~countryCode~x~y~projection~email~phone~population~link_postalCode =>
        CitySQL(id, name, situation, departmentNumber, area, countryCode, x, y, projection, email, phone, population, link_postalCode)
    }
  }
}
