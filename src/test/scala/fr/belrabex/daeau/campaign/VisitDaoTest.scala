/*
 * Tests the DAOs for visits of a campaign's installations and for what a visit holds: actions,
 * their documents and the modifications recorded on it. Actions, documents and modifications are
 * each replaced as a whole list per visit, and the counts asserted add the rows deleted to the
 * rows written. The last test creates a campaign with two installations, gets or creates their
 * visits, rewrites one with an action and a modification, then reads the campaign-wide views, the
 * offline list and the deletes.
 */
package fr.belrabex.daeau.campaign

import java.sql.Connection

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.campaign.domain.CampaignQueryParams
import fr.belrabex.daeau.campaign.itf.{CampaignDao, CampaignStationDao, VisitDao}
import fr.belrabex.daeau.campaign.links.visit.action.{VisitActionDao, VisitActionWithLinks}
import fr.belrabex.daeau.campaign.links.visit.action.doc.{VisitActionDoc, VisitActionDocDao}
import fr.belrabex.daeau.campaign.links.visit.modifications.{VisitModification, VisitModificationDao}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import utils.AbstractDao

class VisitDaoTest {
  /**
   * The third field, 916103, is the same id the tests pass to updateVisitActions as the visit; the
   * seventh is the action id.
   */
  private def action(id: Option[Long], name: String, docs: Option[Seq[VisitActionDoc]] = None) =
    VisitActionWithLinks(916101, 916102, 916103, Some(1), None, Some(2), id, Some(name), None, Some(3), None, None, None,
      None, None, docs)

  @Test def actionsAreReplacedAndNewOnesNumbered(): Unit = {
    val dao = Start.instanceOf[VisitActionDao]
    val doc = VisitActionDoc(916101, 916102, 0, 0, Some("photo.jpg"), Some("a photo"))
    // Two actions and one document are written; the action with id -1 gets a new number.
    assertEquals(2 + 1, dao.updateVisitActions(916103, Seq(action(Some(-1), "new"), action(Some(916150), "kept", Some(Seq(doc))))))
    val read = dao.getVisitActions(916103)
    // Sorted by id descending, kept comes first, so the new number is below 916150.
    assertEquals(Seq("kept", "new"), read.sortBy(_.idAction).reverse.map(_.name.get))
    val created = read.find(_.name.contains("new")).get.idAction.get
    assertTrue(created > 0 && created != 916150)
    assertEquals(Some(Seq(Some("photo.jpg"))), read.find(_.name.contains("kept")).get.link_documents.map(_.map(_.docName)))
    // 2 deleted, 1 written; the documents of an action given without them stay
    assertEquals(2 + 1, dao.updateVisitActions(916103, Seq(action(Some(916150), "renamed"))))
    assertEquals(Seq(Some("renamed")), dao.getVisitActions(916103).map(_.name))
    assertEquals(1, Start.instanceOf[VisitActionDocDao].getVisitActionDocs(916103, 916150).size)
    // The count is 1 action deleted, 1 written and, with Some(Nil) rather than None, its document
    // removed.
    assertEquals(1 + 1 + 1, dao.updateVisitActions(916103, Seq(action(Some(916150), "renamed", Some(Nil)))))
    // An empty list removes the single remaining action.
    assertEquals(1, dao.updateVisitActions(916103, Nil))
  }

  @Test def documentsAreReplaced(): Unit = {
    val dao = Start.instanceOf[VisitActionDocDao]
    def doc(name: String) = VisitActionDoc(916101, 916102, 1, 1, Some(name), None)
    assertEquals(2, dao.updateVisitActionDocs(916104, 916105, Seq(doc("a"), doc("b"))))
    // 2 documents deleted and 1 written.
    assertEquals(2 + 1, dao.updateVisitActionDocs(916104, 916105, Seq(doc("c"))))
    // Visit and action ids come from the call arguments, not from the 916101 and 916102 given to
    // each document.
    assertEquals(Seq((916104L, 916105L, Some("c"))), dao.getVisitActionDocs(916104, 916105).map(d => (d.idVisit, d.idAction, d.docName)))
    assertTrue(dao.getVisitActionDocs(916104, 1).isEmpty)
    assertEquals(1, dao.updateVisitActionDocs(916104, 916105, Nil))
  }

  @Test def modificationsAreReplacedWithTheirDefaults(): Unit = {
    val dao = Start.instanceOf[VisitModificationDao]
    // Only the second change names a login; the first takes the login given to the update.
    val changes = Seq(VisitModification(916101, 916102, None, Some("name"), Some("old"), Some("new"), None, None),
      VisitModification(916101, 916102, None, Some("x"), None, Some("1"), Some("other"), None))
    assertEquals(2, dao.updateVisitModifications(916106, "tester", changes))
    val read = dao.getVisitModifications(916106)
    assertEquals(Set(Some("tester"), Some("other")), read.map(_.updateLogin).toSet)
    assertTrue(read.forall(m => m.idVisit.contains(916106L) && m.updateDate.isDefined))
    // 2 modifications deleted and 1 written.
    assertEquals(2 + 1, dao.updateVisitModifications(916106, "tester", changes.take(1)))
    assertEquals(1, dao.updateVisitModifications(916106, "tester", Nil))
    assertTrue(dao.getVisitModifications(916106).isEmpty)
  }

  private val database = Start.instanceOf[Database]

  private def insert(table: String, values: NamedParameter*)(implicit c: Connection): Int =
    AbstractDao.insert(table, values.map(_.name)).on(values: _*).executeUpdate()

  @Test def visitsOfTheInstallationsOfACampaign(): Unit = {
    database.withConnection { implicit c =>
      insert("utilisateurs", 'login -> "admin916v", 'isadmin -> "1")
      insert("aep_installations", 'codeinstallation -> 916701, 'identifiant -> "I916V", 'nom -> "pump", 'typeinstallation -> 2)
      insert("aep_installations", 'codeinstallation -> 916702, 'identifiant -> "I916W", 'nom -> "tank", 'typeinstallation -> 3)
    }
    val campaignDao = Start.instanceOf[CampaignDao]
    val (campaignId, _) = campaignDao.insert(7, CampaignDaoTest.campaign("visits"), "admin916v")
    val id = campaignId.toLong
    Start.instanceOf[CampaignStationDao].insert(campaignId, 7, Seq(916701, 916702).map(CampaignDaoTest.site(_)))
    val dao = Start.instanceOf[VisitDao]
    // Reading without create finds nothing before the first getVisit.
    assertEquals(None, dao.getVisitWithoutCreate(id, 916701))
    val visit = dao.getVisit(id, 916701)
    // A second getVisit returns the visit it created, not a new one.
    assertEquals(visit.idVisit, dao.getVisit(id, 916701).idVisit)
    val action = VisitActionWithLinks(916701, id, visit.idVisit, Some(1), None, Some(2), Some(-1), Some("fix"), None, Some(3),
      None, None, None, Some(4), None)
    val change = VisitModification(916701, id, None, Some("name"), Some("old"), Some("new"), None, None)
    // the visit row is written again with its actions and modifications
    assertEquals(1 + 1 + 1 + 1, dao.updateVisit(visit.idVisit, "tech", visit.copy(statusVisit = Some(1),
      technicianLogin = Some("tech"), link_actions = Some(Seq(action)), link_modifications = Some(Seq(change)))))
    assertEquals(Some(1), dao.getVisitWithoutCreate(id, 916701).flatMap(_.link_actions).map(_.size))
    // 916702 has no visit yet, so it has no technician and no status, and 0 actions.
    assertEquals(Seq((916701L, Some("tech"), Some(1L), Some(1L)), (916702L, None, Some(0L), None)),
      dao.getCampaignVisits(id).map(v => (v.idInstallation, v.technicianLogin, v.nbActions, v.visitStatus)))
    assertEquals(Seq((Some(id), Some(visit.idVisit))), dao.getInstallationVisits(916701).map(v => (v.idCampaign, v.idVisit)))
    val stats = campaignDao.getInstallationCampaigns(None, "admin916v").filter(_.idCampaign == id).map(s => (s.nbStation, s.nbStationValidated))
    // At this point only 916701 has a visit, and none is validated.
    assertEquals(Seq((1L, 0L)), stats)
    // actions to correct, then corrected ones; a search on the installation's name
    def actions(status: Long, search: Option[String] = None) = campaignDao.getCampaignsActions(Some(CampaignQueryParams(search,
      None, None, None, None, None, None, None, None, None, None, None, Some(status))), "admin916v").filter(_.idCampaign == id)
    // The one action, left at status 0, is found under its installation's identifier.
    assertEquals(Seq(Some("I916V")), actions(0).map(_.code))
    assertTrue(actions(1).isEmpty)
    // The upper-case search finds the lower-case name pump.
    assertEquals(1, actions(0, Some("PUMP")).size)
    assertTrue(actions(0, Some("nothing")).isEmpty)
    // offline, every installation of an open campaign gets its visit
    assertTrue(dao.getOfflineVisits("tech").exists(v => v.idCampaign == id && v.idInstallation == 916702))
    // getOfflineVisits created the visit of 916702.
    assertTrue(dao.getVisitWithoutCreate(id, 916702).isDefined)
    // a visit done (status 2) is no longer offered
    dao.updateVisit(visit.idVisit, "tech", dao.getVisit(id, 916701).copy(statusVisit = Some(2)))
    assertTrue(dao.getInstallationVisits(916701).isEmpty)
    // Three rows are removed for 916701, and one for 916702, which has no action or modification.
    assertEquals(1 + 1 + 1, dao.deleteVisit(id, 916701))
    assertEquals(1, dao.deleteVisit(id, 916702))
    assertEquals(0, dao.deleteVisit(id, 916702))
    campaignDao.delete(campaignId)
    database.withConnection { implicit c =>
      SQL"delete from utilisateurs where login = ${"admin916v"}".executeUpdate()
      SQL"delete from aep_installations where codeinstallation in (${Seq(916701, 916702)})".executeUpdate()
    }
  }
}
