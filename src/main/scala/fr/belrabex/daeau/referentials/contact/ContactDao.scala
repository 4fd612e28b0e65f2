/*
 * Declares the contact persistence operations: lookups by code, identifier or name, counts, a
 * table view, and create, update, delete, purge and replace. Guice injects AnormContactDao
 * wherever this trait is requested without another binding.
 */
package fr.belrabex.daeau.referentials.contact

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.contact.input.{ContactInput, ContactTableInput}

@ImplementedBy(classOf[AnormContactDao])
trait ContactDao {
  def get(code: Int): Option[Contact]
  def getByIdentifier(identifier: String): Seq[Contact]
  def getByName(name: String): Seq[Contact]
  def getAll(): Seq[Contact]
  def getCount(): Int
  def getContactsTable(input: ContactTableInput): Seq[ContactTableLine]
  def update(contact: Contact): Int
  def create(contactInput: ContactInput): (Int, Int)
  def delete(code: Int): Int
  def getCountDelete(code: Int): Int
  def purge(): Int
  def replace(code: Int, newCode: Int): Int
}
