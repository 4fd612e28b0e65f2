/*
 * Declares the data-access contract for contact groups: reading one by code, listing table rows,
 * creating, updating and deleting. Each operation comes in two forms: one without a connection,
 * and a WC form that takes an implicit JDBC Connection from the caller.
 */
package fr.belrabex.daeau.referentials.contact.groups.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.contact.groups.anorms.AnormContactGroupDao
import fr.belrabex.daeau.referentials.contact.groups.model
import fr.belrabex.daeau.referentials.contact.groups.model.ContactGroupSQL

/**
 * Guice injects AnormContactGroupDao wherever ContactGroupDao is requested, unless a module binds
 * the trait to something else.
 */
@ImplementedBy(classOf[AnormContactGroupDao])
trait ContactGroupDao {
  def get(code: Int) : Option[model.ContactGroup]
  def getWC(code: Int)(implicit c:Connection) : Option[model.ContactGroup]
  def getTable() : Seq[ContactGroupSQL]
  def create(contactGroup: model.ContactGroup, user: String) : (Int, Int)
  def createWC(contactGroup: model.ContactGroup, user:String)(implicit c:Connection) : (Int, Int)
  def setContactGroup(contactGroup: model.ContactGroup, user: String) : Int
  def setContactGroupWC(contactGroup: model.ContactGroup, user:String)(implicit c:Connection) : Int
  def delete(code: Int) : Int
  def deleteWC(code: Int) (implicit c:Connection) : Int
}
