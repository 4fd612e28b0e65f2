/*
 * Holds one materiel event type record, with a JSON format and a positional database row parser
 * for it.
 */
package fr.belrabex.daeau.materiel.domain.model.events

import ai.x.play.json.Jsonx
import anorm.{Macro, RowParser}
import org.joda.time.DateTime

case class MaterielEventType(id: Long,
                             referenceCode: Option[Long],
                             name: String,
                            updateLogin: Option[String],
                             updateDate: Option[DateTime])
object MaterielEventType {
  /**
   * Jsonx builds a full format, so this value both reads and writes JSON despite its name.
   */
  implicit val writes = Jsonx.formatCaseClass[MaterielEventType]
  /**
   * Columns are matched by position, so a query must select id, referenceCode, name, updateLogin,
   * updateDate in that order.
   */
  implicit val parser: RowParser[MaterielEventType] = Macro.indexedParser[MaterielEventType]
}
