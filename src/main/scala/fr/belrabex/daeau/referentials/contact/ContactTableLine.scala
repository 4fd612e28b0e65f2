/*
 * Models one contact row of a filtered table: it is read from SQL by column position, converted to
 * and from JSON, and reduced either to a text key or to a positional list of values.
 */
package fr.belrabex.daeau.referentials.contact

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.SieauFilteredTableLine
import play.api.libs.json._

case class ContactTableLine(id: Int,
                            name: Option[String] = None,
                            postalCode: Option[String] = None,
                            city: Option[String] = None,
                            phoneTel: Option[String] = None,
                            desktopTel: Option[String] = None,
                            mobile: Option[String] = None,
                            email: Option[String] = None,
                            socialReason: Option[String] = None,
                            countryCode : Option[String],
                            isUser: Option[Boolean] = None) extends SieauFilteredTableLine {
  /**
   * Drops absent fields and joins the rest with three spaces, so id 5 with only name A gives "5
   * A". Absent fields leave no gap, so different field sets can give the same text.
   */
  def hash(): String = Seq(Some(id), name, isUser, city, email, mobile, phoneTel, desktopTel, postalCode, socialReason, countryCode).flatten.mkString("   ")

  /**
   * Uses the same order as hash but keeps None entries, so each position always holds the same
   * field.
   */
  def toLight(): Seq[Option[Any]] = Seq(Some(id), name, isUser, city, email, mobile, phoneTel, desktopTel, postalCode, socialReason, countryCode)
}

object ContactTableLine {
  implicit val format: Format[ContactTableLine] = Jsonx.formatCaseClass[ContactTableLine]
  // columns are read by position
  implicit val parser = {
    // Positions follow the constructor order, not the hash order: column 3 is postalCode and
    // column 11 is isUser. Reordering the string columns in the query would put values into the
    // wrong fields.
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
      get[Option[Boolean]](11) map {
      case id ~ name ~ postalCode ~ city ~ phoneTel ~ desktopTel ~ mobile ~ email ~ socialReason ~ countryCode ~ isUser =>
        ContactTableLine(id, name, postalCode, city, phoneTel, desktopTel, mobile, email, socialReason, countryCode, isUser)
    }
  }
}
