/*
 * Exercises the contributor, contributor-codification, contact and contact-group DAOs against a
 * live database. Contributors and contacts get their ids from the database, and the tests rely on
 * two inserts in a row receiving consecutive ids. The contributor tests cover creation with
 * codifications, full-row updates, SANDRE synchronisation, lookups by SIRET, name, email or
 * mnemonic, localisation, station links, purge and replace. The contact test builds a group from
 * stored contacts, rewrites it and deletes it. Rows that the DAOs don't own are written and
 * removed with raw SQL.
 */
package fr.belrabex.daeau.referentials

import anorm._
import anorm.SqlParser.scalar
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.contact.ContactDao
import fr.belrabex.daeau.referentials.contact.groups.itf.ContactGroupDao
import fr.belrabex.daeau.referentials.contact.groups.model.ContactGroup
import fr.belrabex.daeau.referentials.contact.input.ContactInput
import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model.{ContributorSandre, ContributorTableInput}
import fr.belrabex.daeau.referentials.links.codificationContributor.{CodificationContributor, CodificationContributorDao}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class ContributorContactDaoTest {
  private val db = Start.instanceOf[Database]
  /**
   * Runs a raw SQL update on the shared database and returns the number of rows it changed.
   */
  private def exec(sql: String): Int = db.withConnection { implicit c => SQL(sql).executeUpdate() }

  @Test def contributorsInsertReadUpdateWithCodifications(): Unit = {
    val dao = Start.instanceOf[ContributorsDao]
    // The codification passes 0 and two Nones before its values; the same object is reused for
    // every insert and update below.
    val codification = CodificationContributor(0, None, None, Some(1), Some("PACAGE-T"))
    // insert returns the new id as an Option, and .get makes the test fail at once if nothing was
    // inserted.
    val first = dao.insert(ContributorInput(name = Some("Contributor T1"), siret = Some("99800000000001"), countryCode = Some("ZT"),
      link_codificationContributors = Some(Seq(codification))), Some("tester")).get.toInt
    val second = dao.insert(ContributorInput(name = Some("Contributor T2"), sandre = Some("S99802")), None).get.toInt
    // Assumes that no other insert takes an id between the two calls.
    assertEquals(first + 1, second)
    val read = dao.getWithId(first).get
    assertEquals((Some("Contributor T1"), Some("tester")), (read.name, read.loginmaj))
    assertEquals(Some(Seq(Some("PACAGE-T"))), read.link_codificationContributors.map(_.map(_.codification)))
    assertEquals(Some(second), dao.get("S99802").map(_.id))
    assertEquals(Some(first), dao.getWithSiret("99800000000001").map(_.id))
    assertEquals(Set(first, second), dao.getCodesWithIds(Seq(first, second)).map(_.id).toSet)
    // An empty id list gives an empty result rather than an error.
    assertTrue(dao.getCodesWithIds(Seq()).isEmpty)
    // the update replaces every column and, when given, the codifications
    assertEquals(1 + 1 + 2, dao.update(first, ContributorInput(name = Some("Contributor T1b"),
      link_codificationContributors = Some(Seq(codification, codification.copy(codification = Some("OTHER-T"))))), Some("u")))
    // siret comes back None because the update input didn't carry it.
    assertEquals((Some("Contributor T1b"), None, 2), dao.getWithId(first).map(c =>
      (c.name, c.siret, c.link_codificationContributors.get.size)).get)
    // An unknown id updates no row and doesn't create a contributor.
    assertEquals(0, dao.update(99899, ContributorInput(name = Some("nobody")), None))
    assertEquals(None, dao.getWithId(99899))
    assertEquals(Seq(second), dao.getContributorsTable(ContributorTableInput("u", None, None, None, None, None, None, None))
      .map(_.id).filter(_ == second))
    exec(s"update intervenants set codepays = 'ZT', statut = '1' where codeintervenant in ($first, $second)")
    exec(s"update intervenants set statut = '2' where codeintervenant = $second")
    assertEquals(Seq(first), dao.getContributorsTable(ContributorTableInput("u", None, None, None, None, Some("ZT"), None, Some("1"))).map(_.id))
    val codifications = Start.instanceOf[CodificationContributorDao]
    // the codifications of a contributor are replaced as a whole: 2 deleted, 1 written
    assertEquals(2 + 1, codifications.updateCodificationContributors(first, Seq(codification.copy(codification = Some("NEW-T")))))
    assertEquals(Seq(Some("NEW-T")), codifications.getCodificationContributors(first).map(_.codification))
    Seq(first, second).foreach(id => assertEquals(1, dao.delete(id)))
    // Deleting the contributor also removed its codifications.
    assertEquals(0, codifications.getCodificationContributors(first).size)
  }

  @Test def contributorsFromSandreLookupsAndContacts(): Unit = {
    val dao = Start.instanceOf[ContributorsDao]
    val sandre = ContributorSandre(name = Some("Sandre T1"), sandre = Some("S99811"), email = Some("t1@test"))
    // The result is (updated, inserted): an unknown SANDRE code with insertandupdate true is
    // inserted.
    assertEquals((0, 1), dao.synchro(Seq(sandre), insertandupdate = true, Some("sync")))
    // S99811 is updated with its new mnemonic, while S99812 is new and isn't inserted because
    // insertandupdate is false.
    assertEquals((1, 0), dao.synchro(Seq(sandre.copy(mnemonique = Some("ST1")), sandre.copy(sandre = Some("S99812"))),
      insertandupdate = false, None))
    assertTrue(dao.existByMmemonique("ST1"))
    assertEquals(None, dao.get("S99812"))
    val id = dao.get("S99811").get.id
    assertEquals(Some(id.toLong), dao.getByNomAndEmailAndTel("Sandre T1", Some("t1@test"), None))
    // Without the email, the same name no longer identifies the contributor.
    assertEquals(None, dao.getByNomAndEmailAndTel("Sandre T1", None, None))
    // Creates a contributor from only a name, a login and a job execution id, and returns the
    // inserted-row count.
    assertEquals(1, dao.insertLigth("Light T2", "tester", Some(7L)))
    assertTrue(dao.existByNom("Light T2"))
    val light = dao.getByNom("Light T2").get.toInt
    assertEquals(Seq(Some(7L)), dao.getAllLight().filter(_.id.contains(light)).map(_.jobExecutionId))
    // The result counts the contributor row and the contact row written for it.
    assertEquals((1, 1), dao.insertwithContact(ContributorSandre(name = Some("With contact T3"), raisonsociale = Some("Company T")), None))
    val withContact = dao.getByNom("With contact T3").get
    assertEquals(Some("Company T"), db.withConnection { implicit c =>
      // The company name is kept in the contacts table, in the row whose codegestionnaire is the
      // new contributor's id.
      SQL"select raisonsocial from contacts where codegestionnaire = $withContact".as(scalar[String].singleOpt) })
    // The contributor's id is passed as text, and the coordinates 1.5 and 2.5 are stored with
    // projection 4326.
    assertEquals(1, dao.updateLocalisation("tester", id.toString, 1.5, 2.5, 4326))
    assertEquals((Some(1.5), Some(4326L)), dao.getWithId(id).map(c => (c.x, c.projection)).get)
    exec(s"insert into lien_piezo_intervenants(codepiezometre, codeintervenant) values (99811, $id)")
    // The caller passes the link table and its station column, so the same lookup serves other
    // kinds of station.
    assertEquals(Seq(id), dao.findStationContributors(99811, "lien_piezo_intervenants", "codepiezometre").map(_.id))
    // The piezometer link row inserted just above is the single use counted.
    assertEquals(1, dao.getCountDelete(id))
    // the purge keeps the contributors that a station names and deletes the others
    assertTrue(dao.purge() >= 2)
    // Of the three contributors, only the one named by a station link remains; the light and
    // with-contact ones were purged.
    assertEquals(Seq(id), Seq(id, light, withContact.toInt).filter(dao.getWithId(_).isDefined))
    // The station link is moved to the light contributor's id, which leaves the original with no
    // counted use.
    assertEquals(1, dao.replace(id, light))
    assertEquals(0, dao.getCountDelete(id))
    exec("delete from lien_piezo_intervenants where codepiezometre = 99811")
    exec(s"delete from contacts where codegestionnaire = $withContact")
    assertEquals(1, dao.delete(id))
  }

  @Test def contactsCreateReadUpdateAndGroups(): Unit = {
    val dao = Start.instanceOf[ContactDao]
    val groupDao = Start.instanceOf[ContactGroupDao]
    // create returns (inserted rows, new id); the first count is ignored here.
    val (_, first) = dao.create(ContactInput(name = Some("Contact T1"), identifier = Some("CT-T1"), cityCode = Some("99901")))
    val (inserted, second) = dao.create(ContactInput(name = Some("Contact T2"), email = Some("t2@test")))
    assertEquals((1, first + 1), (inserted, second))
    assertEquals(Seq(first), dao.getByIdentifier("CT-T1").map(_.id))
    assertEquals(1, dao.update(dao.get(second).get.copy(name = Some("Contact T2b"))))
    assertEquals(Seq(second), dao.getByName("Contact T2b").map(_.id))
    // Changing the id to an unknown value makes the update match no row.
    assertEquals(0, dao.update(dao.get(second).get.copy(id = 99999)))
    // Group creation returns (group code, rows inserted), and the group's contacts are the stored
    // contact objects.
    val (groupCode, created) = groupDao.create(ContactGroup(None, Some("Group T"), None, Seq(dao.get(first).get)), "tester")
    assertEquals(1, created)
    // The group reports 1 as its contact count, matching its single contact.
    assertEquals((Some("Group T"), Some(1), Seq(first)), groupDao.get(groupCode).map(g => (g.name, g.count, g.contacts.map(_.id))).get)
    // Rewriting the group with two contacts reports 1, although its name and contact list both
    // change.
    assertEquals(1, groupDao.setContactGroup(ContactGroup(Some(groupCode), Some("Group T2"), None,
      Seq(dao.get(first).get, dao.get(second).get)), "tester"))
    assertEquals(Some(Some(2)), groupDao.getTable().find(_.groupCode.contains(groupCode)).map(_.count))
    // The delete removes the group row and its two contact links, giving 3.
    assertEquals(1 + 2, groupDao.delete(groupCode))
    assertEquals(None, groupDao.get(groupCode))
    exec(s"delete from contacts where codecontact in ($first, $second)")
  }
}
