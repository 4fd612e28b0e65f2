/*
 * Reads and writes contact groups stored in contacts_groupes, with membership held as code pairs
 * in contacts_groupes_liens. Most operations have a WC variant that runs on a caller's implicit
 * Connection, so several can share one transaction; the plain variant opens its own transaction
 * and delegates. A fetched group carries its row plus the full Contact rows joined through the
 * link table.
 */
package fr.belrabex.daeau.referentials.contact.groups.anorms

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.contact.Contact
import fr.belrabex.daeau.referentials.contact.groups.itf.ContactGroupDao
import fr.belrabex.daeau.referentials.contact.groups.model.{ContactGroup, ContactGroupSQL}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormContactGroupDao @Inject()(implicit database: Database)extends ContactGroupDao {
  override def get(code: Int): Option[ContactGroup] = database.withTransaction { implicit c =>
    getWC(code)
  }

  /**
   * Returns None when no group row has that code; members are loaded only once the row exists, and
   * the count comes from a subquery.
   */
  override def getWC(code: Int)(implicit c:Connection): Option[ContactGroup] = {
    val contactGroupInfos = SQL"""SELECT codegroupe,
                         nomgroupe,
                         (select count(codecontact) FROM contacts_groupes_liens WHERE contacts_groupes_liens.codegroupe = $code)
                         FROM contacts_groupes where codegroupe = $code""".as(ContactGroupSQL.parser.singleOpt)
    if(contactGroupInfos.isDefined){
      val contactList = SQL"""select contacts.* FROM contacts_groupes_liens,contacts WHERE codegroupe = $code AND contacts_groupes_liens.codecontact = contacts.codecontact""".as(Contact.parser.*)
      val completeContactGroup = new ContactGroup(contactGroupInfos.get, contactList)
      Some(completeContactGroup)
    } else{
      None
    }
  }

  /**
   * The LEFT JOIN keeps groups without links, and coalesce turns their missing count into 0.
   */
  override def getTable(): Seq[ContactGroupSQL] = database.withConnection{ implicit c =>
    SQL"""  SELECT contacts_groupes.codegroupe,
                        nomgroupe,
                        coalesce(lien.count,0) as count
                        FROM contacts_groupes
                        LEFT JOIN (select codegroupe, count(*) from contacts_groupes_liens group by codegroupe) lien
                        ON lien.codegroupe = contacts_groupes.codegroupe""".as(ContactGroupSQL.parser.*)
  }

  override def create(contactGroup: ContactGroup, user: String): (Int, Int) = database.withTransaction { implicit c =>
    createWC(contactGroup, user)
  }

  override def createWC(contactGroup: ContactGroup, user: String)(implicit c:Connection): (Int, Int) = {
    // Inside a transaction the lock holds until it ends, so a concurrent creation waits instead of
    // reading the same max and reusing a code.
    SQL"LOCK TABLE contacts_groupes IN EXCLUSIVE MODE".execute()
    // Next code is max plus one, or 1 on an empty table: existing codes 3 and 7 give 8.
    val id = SQL"SELECT coalesce(max(codegroupe)+1, 1) FROM contacts_groupes".as(scalar[Int].singleOpt).getOrElse(1)
    contactGroup.contacts.map(contact => {
      SQL"""INSERT INTO contacts_groupes_liens (codegroupe, codecontact)
        VALUES (
           $id,
           ${contact.id}
        )""".executeUpdate()
    })
    // Returns the new code with the group insert's row count; link inserts are not counted.
    val result = SQL""" INSERT INTO contacts_groupes(codegroupe,nomgroupe,loginmaj,datemaj) VALUES ($id,${contactGroup.name},$user,${new DateTime().toDate})""".executeUpdate()
    (id, result)
  }

  def setContactGroup(contactGroup: ContactGroup, user: String): Int = database.withTransaction { implicit c =>
    setContactGroupWC(contactGroup, user)
  }

  def setContactGroupWC(contactGroup: ContactGroup, user: String)(implicit c:Connection): Int = {
    // Membership is replaced wholesale: every link is dropped, then one is inserted per contact.
    SQL"""DELETE from contacts_groupes_liens where codegroupe = ${contactGroup.groupCode}""".executeUpdate()

    contactGroup.contacts.map(contact => {
      SQL"""INSERT INTO contacts_groupes_liens (codegroupe, codecontact)
        VALUES (
           ${contactGroup.groupCode},
           ${contact.id}
        )""".executeUpdate()
    }).sum

    // Result is the number of group rows updated, 0 when the code does not exist.
    SQL"UPDATE contacts_groupes SET nomgroupe =${contactGroup.name}, loginmaj = $user,datemaj = ${new DateTime().toDate} WHERE codegroupe = ${contactGroup.groupCode}".executeUpdate()
  }

  override def delete(code: Int): Int = database.withTransaction { implicit c =>
    deleteWC(code)
  }

  override def deleteWC(code: Int)(implicit c:Connection): Int = {
    // Sums both deletes: a group with 3 members gives 4.
    SQL"""DELETE from contacts_groupes WHERE codegroupe = $code""".executeUpdate() +
    SQL"""DELETE from public.contacts_groupes_liens WHERE codegroupe = $code""".executeUpdate()
  }
}
