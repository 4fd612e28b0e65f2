/*
 * Models a rule attached to an equipment type, with a JSON format and an Anorm row parser that
 * builds the case class from one database row.
 */
package fr.belrabex.daeau.materiel.domain.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime

case class MaterielSettingRule (idMaterielType: Long, rule: String, shouldUse: Option[Boolean],
                                settingRule: Option[String], dateMaj: Option[DateTime], loginMaj: Option[String])
object MaterielSettingRule {

  implicit val format = Jsonx.formatCaseClass[MaterielSettingRule]

  val parser: RowParser[MaterielSettingRule] = {
    // Only idequipement and reglegestion are read as non-Option, so a NULL in either fails the
    // row, while NULLs elsewhere become None.
    SqlParser.get[Long]("idequipement") ~
      SqlParser.get[String]("reglegestion") ~
      SqlParser.get[Option[Boolean]]("utilisationregle") ~
      SqlParser.get[Option[String]]("parametrageregle") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") map {

      // The fields unpack in the order the parsers are chained with ~, so that chain and this
      // pattern must change together.
      case idMaterielType ~ rule ~ shouldUse ~ settingRule ~ dateMaj ~ loginMaj =>
        MaterielSettingRule(idMaterielType, rule, shouldUse, settingRule, dateMaj, loginMaj)
    }
  }
}
