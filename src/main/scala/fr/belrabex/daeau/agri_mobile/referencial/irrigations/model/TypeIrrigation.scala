/*
 * Maps one row of irrigation-type reference data onto an immutable record through an Anorm row
 * parser, and gives that record a Play JSON format, so one value can come from SQL and go to or
 * from JSON.
 */
package fr.belrabex.daeau.agri_mobile.referencial.irrigations.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class TypeIrrigation(
                 id: Long,
                 name: Option[String] = None,
                 comment: Option[String] = None,
                 categoryId: Option[Int] = None,
                 statut: Option[Int] = None,
                 startDate: Option[DateTime],
                 endDate: Option[DateTime],
                 updateDate: Option[DateTime],
                 updateLogin: Option[String])
object TypeIrrigation {
  /**
   * The nine column readers are chained with ~ in constructor order. Every field except id is
   * optional, so a NULL there becomes None, while a NULL or absent id makes the row fail to parse.
   */
  def parser: RowParser[TypeIrrigation] = {
    SqlParser.get[Long]("id") ~
      SqlParser.get[Option[String]]("libelle") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Int]]("categorieid") ~
      SqlParser.get[Option[Int]]("statut") ~
      SqlParser.get[Option[DateTime]]("datedebut") ~
      SqlParser.get[Option[DateTime]]("datefin") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") map {
      case id ~ name ~ comment ~ categoryId ~ statut ~ startDate ~ endDate ~ updateDate ~ updateLogin =>
        TypeIrrigation(id, name, comment, categoryId, statut, startDate, endDate, updateDate, updateLogin)
    }
  }

  /**
   * Despite its name, this Format both reads and writes. The JSON keys are the case class field
   * names, such as startDate, not the SQL column names, such as datedebut.
   */
  implicit val writeTypeIrrigation: Format[TypeIrrigation] = Jsonx.formatCaseClass[TypeIrrigation]
}
