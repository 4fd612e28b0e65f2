/*
 * Models one contributor row as an integer id plus ten optional text columns, with a JSON format
 * and an Anorm row parser in its companion. The parser reads columns 1 to 11 by position and
 * builds the case class. hash and toLight both walk the fields in declaration order.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.SieauFilteredTableLine
import play.api.libs.json.Format

case class ContributorTableLine(id: Int,
                                name: Option[String] = None,
                                siret: Option[String] = None,
                                city: Option[String] = None,
                                postalCode: Option[String] = None,
                                phoneTel: Option[String] = None,
                                domain: Option[String] = None,
                                mnemonique: Option[String] = None,
                                sandre: Option[String] = None,
                                status: Option[String] = None,
                                country: Option[String] = None) extends SieauFilteredTableLine {

  /**
   * Flattening drops None fields, so absent values leave no empty slot: id 5 with only name "A"
   * gives "5" and "A" joined by three spaces.
   */
  def hash(): String =
    Seq(
      Some(id),
      name, siret, city, postalCode,
      phoneTel, domain, mnemonique, sandre, status, country
    ).flatten.mkString("   ")

  /**
   * None entries are kept, so all eleven positions line up with the fields whatever values are
   * missing.
   */
  def toLight(): Seq[Option[Any]] =
    Seq(
      Some(id),
      name, siret, city, postalCode,
      phoneTel, domain, mnemonique, sandre, status, country
    )

}

object ContributorTableLine {
  implicit val format: Format[ContributorTableLine] = Jsonx.formatCaseClass[ContributorTableLine]

  // columns are read by position, in the order of the case class fields
  implicit val parser = {
    // Anorm column positions start at 1, so the query must return id first and then the ten text
    // columns.
    get[Int](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[String]](10) ~
      get[Option[String]](11) map {
      case
        id ~ name ~ siret ~ city ~ postalCode ~ phoneTel ~ domain ~ mnemonique ~ sandre ~ status ~ country
      =>
        ContributorTableLine(
          id, name, siret,
          city, postalCode, phoneTel,
          domain, mnemonique, sandre,
          status, country
        )
    }
  }
}
