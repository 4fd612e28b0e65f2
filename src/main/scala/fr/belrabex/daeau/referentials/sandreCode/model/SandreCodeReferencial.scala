/*
 * Holds one Sandre code record and converts it from a database row and to or from JSON. The
 * companion's implicit parser lets Anorm queries decode rows into this case class, and its
 * implicit Format lets Play JSON read and write the same record.
 */
package fr.belrabex.daeau.referentials.sandreCode.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

case class SandreCodeReferencial (field : String,
                                  code: Option[Int],
                                  reference: Option[String],
                                  updateDate: Option[DateTime],
                                  updateSandre: Option[String],
                                  updateLogin: Option[String]
                                 )

object SandreCodeReferencial {

  // columns are read by position
  implicit val parser: RowParser[SandreCodeReferencial] = {
    // Column 1 must be a non-null string, while columns 2 to 6 may be SQL NULL and become None.
    get[String](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3) ~
      get[Option[org.joda.time.DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) map {
      // The pattern takes the values in the same order as the chained getters above.
      case field~code~reference~updateDate~updateSandre~updateLogin =>
        SandreCodeReferencial(field, code, reference, updateDate, updateSandre, updateLogin)
    }
  }

  /**
   * Jsonx derives reading as well as writing, so this Format handles both directions despite its
   * name.
   */
  implicit val accessibilitesWrites: Format[SandreCodeReferencial] = Jsonx.formatCaseClass[SandreCodeReferencial]
}
