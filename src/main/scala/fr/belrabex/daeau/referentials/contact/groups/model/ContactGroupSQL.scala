/*
 * Maps SQL rows from the codegroupe, nomgroupe and count columns into an all-optional group
 * record, and derives its JSON format from the case class fields.
 */
package fr.belrabex.daeau.referentials.contact.groups.model

import anorm.SqlParser.get
import anorm.~
import ai.x.play.json.Jsonx

case class ContactGroupSQL(groupCode : Option[Int],
                           name      : Option[String] = None,
                           count     : Option[Int] = None)

object ContactGroupSQL {

  val parser = {
    // Each column is read as an Option, so a NULL in any of them becomes None instead of failing
    // the row.
    get[Option[Int]]("codegroupe") ~
      get[Option[String]]("nomgroupe") ~
      get[Option[Int]]("count") map {
      case groupCode ~ name ~ count=>
        ContactGroupSQL(groupCode, name, count)
    }
  }

  implicit val format = Jsonx.formatCaseClass[ContactGroupSQL]
}
