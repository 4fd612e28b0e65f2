/*
 * Holds a contact group (optional code, name and count) with its contacts, buildable from a
 * ContactGroupSQL row, and serialisable to and from Play JSON.
 */
package fr.belrabex.daeau.referentials.contact.groups.model

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.contact.Contact
import fr.belrabex.daeau.referentials.contact.groups.model.ContactGroupSQL

case class ContactGroup(
  groupCode: Option[Int],
  name: Option[String] = None,
  count: Option[Int] = None,
  contacts: Seq[Contact]
) {
  /**
   * Copies code, name and count from the row; the contacts must be supplied separately.
   */
  def this(contactGroupInfos: ContactGroupSQL, contacts: Seq[Contact]) =
    this(contactGroupInfos.groupCode, contactGroupInfos.name, contactGroupInfos.count, contacts)
}

object ContactGroup {
  implicit val format = Jsonx.formatCaseClass[ContactGroup]
}
