/*
 * Models one coded reference value: a field name, a numeric code and a label, plus optional audit
 * metadata. It can be built in two ways: from JSON through a format derived from the case class,
 * or from a database row through an Anorm parser that reads French-named columns. The parser
 * passes the columns to the constructor by position, so the column order and the field order must
 * stay aligned.
 */
package fr.belrabex.daeau.referentials.sandreCode.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class SandreCode(
    field: String,
    code: Int,
    name: String,
    comment: Option[String] = None,
    creation: Option[DateTime] = None,
    updateDate: Option[DateTime] = None,
    author: Option[String] = None,
    project: Option[String] = None,
    reference: Option[String] = None,
    mnemonique: Option[String] = None,
    status: Option[Int] = None,
    jobExecutionId: Option[Long] = None,
    loginmaj: Option[String] = None,
    datemaj: Option[DateTime] = None
)

object SandreCode {
  /**
   * Despite the name, this format both reads and writes JSON.
   */
  implicit val sandreReads = Jsonx.formatCaseClass[SandreCode]

  val parser: RowParser[SandreCode] = {
    // A NULL in champ, code or libelle fails the row, while NULLs in the Option columns become
    // None.
    get[String]("champ") ~
    get[Int]("code") ~
    get[String]("libelle") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datecreation") ~
    get[Option[DateTime]]("datemodification") ~
    get[Option[String]] ("auteur") ~
    get[Option[String]]("projet") ~
    get[Option[String]]("codereference") ~
    get[Option[String]]("mnemonique") ~
    get[Option[Int]]("statut") ~
    get[Option[Long]]("jobexecutionid") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj") map {
      // The bindings follow column order, so datemodification fills updateDate and codereference
      // fills reference.
      case champ ~ code ~ libelle ~ commentaire ~ datecreation ~ datemodification ~ auteur ~ projet ~ codereference ~ mnemonique ~
        statut ~ jobexecutionid ~ loginmaj ~ datemaj =>
        SandreCode(champ, code, libelle, commentaire, datecreation, datemodification, auteur, projet, codereference, mnemonique, statut, jobexecutionid, loginmaj, datemaj)
    }
  }
}
