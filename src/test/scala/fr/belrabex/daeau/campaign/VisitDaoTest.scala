package fr.belrabex.daeau.campaign

import fr.belrabex.Start
import fr.belrabex.daeau.campaign.links.visit.action.{VisitActionDao, VisitActionWithLinks}
import fr.belrabex.daeau.campaign.links.visit.action.doc.{VisitActionDoc, VisitActionDocDao}
import fr.belrabex.daeau.campaign.links.visit.modifications.{VisitModification, VisitModificationDao}
import org.junit.Assert._
import org.junit.Test

class VisitDaoTest {
  private def action(id: Option[Long], name: String, docs: Option[Seq[VisitActionDoc]] = None) =
    VisitActionWithLinks(916101, 916102, 916103, Some(1), None, Some(2), id, Some(name), None, Some(3), None, None, None,
      None, None, docs)

  @Test def actionsAreReplacedAndNewOnesNumbered(): Unit = {
    val dao = Start.instanceOf[VisitActionDao]
    val doc = VisitActionDoc(916101, 916102, 0, 0, Some("photo.jpg"), Some("a photo"))
    assertEquals(2 + 1, dao.updateVisitActions(916103, Seq(action(Some(-1), "new"), action(Some(916150), "kept", Some(Seq(doc))))))
    val read = dao.getVisitActions(916103)
    assertEquals(Seq("kept", "new"), read.sortBy(_.idAction).reverse.map(_.name.get))
    val created = read.find(_.name.contains("new")).get.idAction.get
    assertTrue(created > 0 && created != 916150)
    assertEquals(Some(Seq(Some("photo.jpg"))), read.find(_.name.contains("kept")).get.link_documents.map(_.map(_.docName)))
    // 2 deleted, 1 written; the documents of an action given without them stay
    assertEquals(2 + 1, dao.updateVisitActions(916103, Seq(action(Some(916150), "renamed"))))
    assertEquals(Seq(Some("renamed")), dao.getVisitActions(916103).map(_.name))
    assertEquals(1, Start.instanceOf[VisitActionDocDao].getVisitActionDocs(916103, 916150).size)
    assertEquals(1 + 1 + 1, dao.updateVisitActions(916103, Seq(action(Some(916150), "renamed", Some(Nil)))))
    assertEquals(1, dao.updateVisitActions(916103, Nil))
  }

  @Test def documentsAreReplaced(): Unit = {
    val dao = Start.instanceOf[VisitActionDocDao]
    def doc(name: String) = VisitActionDoc(916101, 916102, 1, 1, Some(name), None)
    assertEquals(2, dao.updateVisitActionDocs(916104, 916105, Seq(doc("a"), doc("b"))))
    assertEquals(2 + 1, dao.updateVisitActionDocs(916104, 916105, Seq(doc("c"))))
    assertEquals(Seq((916104L, 916105L, Some("c"))), dao.getVisitActionDocs(916104, 916105).map(d => (d.idVisit, d.idAction, d.docName)))
    assertTrue(dao.getVisitActionDocs(916104, 1).isEmpty)
    assertEquals(1, dao.updateVisitActionDocs(916104, 916105, Nil))
  }

  @Test def modificationsAreReplacedWithTheirDefaults(): Unit = {
    val dao = Start.instanceOf[VisitModificationDao]
    val changes = Seq(VisitModification(916101, 916102, None, Some("name"), Some("old"), Some("new"), None, None),
      VisitModification(916101, 916102, None, Some("x"), None, Some("1"), Some("other"), None))
    assertEquals(2, dao.updateVisitModifications(916106, "tester", changes))
    val read = dao.getVisitModifications(916106)
    assertEquals(Set(Some("tester"), Some("other")), read.map(_.updateLogin).toSet)
    assertTrue(read.forall(m => m.idVisit.contains(916106L) && m.updateDate.isDefined))
    assertEquals(2 + 1, dao.updateVisitModifications(916106, "tester", changes.take(1)))
    assertEquals(1, dao.updateVisitModifications(916106, "tester", Nil))
    assertTrue(dao.getVisitModifications(916106).isEmpty)
  }
}
