/*
 * JUnit tests that run the CMS DAOs against the database that Start provides. Each test writes its
 * own rows, checks what the DAOs read back, and removes those rows afterwards, often in a finally
 * block. The areas covered are categories, contents with their documents and journal, visit
 * answers and dangers, surveys, and document statistics. Several DAO methods take an implicit
 * connection, so those calls are wrapped in db.withConnection or db.withTransaction. The fixed ids
 * and logins (1701, 1717, 1718, u17...) keep test rows apart from other data and let the cleanup
 * find them.
 */
package fr.belrabex.daeau.cms

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.cms.domain.input.{CmsCategoryInput, CmsInput, DocumentStatisticInput}
import fr.belrabex.daeau.cms.domain.survey.answer.{CmsAnswerDoc, CmsAnswerWithLinks, CmsSurveyAnswerInput}
import fr.belrabex.daeau.cms.domain.survey.danger.{CmsDangerDoc, CmsDangerWithLinks}
import fr.belrabex.daeau.cms.domain.{CmsCategory, CmsDocument}
import fr.belrabex.daeau.cms.itf._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class CmsDaosTest {
  /**
   * Opens the raw connections and transactions needed by DAO methods that take an implicit
   * connection, and by direct SQL seeding and cleanup.
   */
  private val db = Start.instanceOf[Database]
  private val categories = Start.instanceOf[CmsCategoryDao]

  /**
   * Only the title varies. The fixed Some(true) and Some(1) are the values the category test reads
   * back as displayOnNotificationBar and typeCategory.
   */
  private def category(title: String) = CmsCategoryInput(title, None, None, Some("u17"), None, None, Some(true), Some("icon"), None, None, Some(1))

  /**
   * Builds a content in the given category with login u17, x 1.5f and an empty extra sequence. The
   * contents test reads those values back.
   */
  private def cms(title: String, idCategory: Int) = CmsInput(title, Some("sub"), idCategory, None, None, None, None, None, None, Some(1),
    None, Some(2), None, None, None, Some("u17"), Some(1.5f), None, None, None, Some("u17"), Seq())

  @Test def categoriesAreCreatedUpdatedAndDeleted(): Unit = {
    val (_, first) = categories.create(category("first"))
    val (written, second) = categories.create(category("second"))
    // create returns (rows written, new id). Expecting second = first + 1 assumes nothing else
    // inserts a category between the two calls.
    assertEquals((1, first + 1), (written, second))
    assertEquals(Some(("first", Some(true), Some(1))), categories.getCmsCategory(first).map(c => (c.title, c.displayOnNotificationBar, c.typeCategory)))
    assertEquals(1, categories.update(CmsCategory(second, "renamed", menu = Some("m"))))
    assertEquals(Set("first", "renamed"), categories.getAll().filter(c => c.id == first || c.id == second).map(_.title).toSet)
    // Updating an id that matches no row returns 0 rather than failing.
    assertEquals(0, categories.update(CmsCategory(-17, "none")))
    // createWP writes one category, which is then read under id -1 with displayOnMenu Some(true).
    assertEquals(1, categories.createWP())
    assertEquals(Some(true), categories.getCmsCategory(-1).flatMap(_.displayOnMenu))
    // Each delete returns the rows removed, so a sum of 3 means all three categories existed.
    assertEquals(3, Seq(first, second, -1).map(categories.delete).sum)
    assertEquals(None, categories.getCmsCategory(first))
  }

  @Test def contentsKeepTheirDocumentsAndJournal(): Unit = {
    val dao = Start.instanceOf[CmsDao]
    val (journal, documents) = (Start.instanceOf[CmsSchedulerDao], Start.instanceOf[CmsDocumentDao])
    val (_, idCategory) = categories.create(category("news"))
    // Creates the content and its two documents together. The written count expected here is 2.
    val (written, id) = dao.createWithDocument(cms("first", idCategory), Seq(CmsDocument("a.pdf", "/docs/a.pdf", "", Some("u17")),
      CmsDocument("b.pdf", "/docs/b.pdf", "")))
    // dao.create needs an implicit connection, so it runs in its own transaction. The different
    // login keeps it distinct from the first content.
    val (_, other) = db.withTransaction { implicit c => dao.create(cms("second", idCategory).copy(login = Some("u17b"))) }
    try {
      assertEquals(2, written)
      val read = dao.get(id).get
      // categoryIcon is read back as the "icon" set on the category, not on the content, so get
      // returns data joined from the category.
      assertEquals(("first", Some("u17"), Some(1.5f), Some("icon")), (read.title, read.login, read.x, read.categoryIcon))
      assertEquals(Set("a.pdf", "b.pdf"), read.cmsDocument.map(_.name).toSet)
      assertEquals(Set(id, other), dao.getByCategoryId(idCategory).map(_.id).toSet)
      assertEquals(Set("first", "second"), dao.getAll().filter(_.idCategory == idCategory).map(_.title).toSet)
      // The update is given one document, and the following read shows only c.pdf, so the document
      // list is replaced, not appended to.
      assertEquals(1, dao.update(cms("changed", idCategory).copy(login = Some("u17c")), Seq(CmsDocument("c.pdf", "/docs/c.pdf", "")), id))
      val changed = dao.get(id).get
      assertEquals(("changed", Some("u17c"), Seq("c.pdf")), (changed.title, changed.login, changed.cmsDocument.map(_.name)))
      // The journal holds one version per write, 1 for the creation and 2 for the update. getLast
      // returns the highest version.
      assertEquals(Seq(1, 2), journal.get(id).map(_.version).sorted)
      assertEquals(Some(2), journal.getLast(id).map(_.version))
      assertTrue(journal.getAll().exists(_.id == other))
      // The document DAO methods take an implicit connection.
      db.withConnection { implicit c =>
        val document = documents.getByCmsId(id).head
        assertEquals(Some("/docs/c.pdf"), documents.get(document.id).flatMap(_.path))
        assertTrue(documents.getAll().exists(_.id == document.id))
        assertEquals(1, documents.delete(document.id))
      }
      assertEquals(None, dao.get(-17))
    } finally Seq(id, other).foreach(dao.delete)
    categories.delete(idCategory)
    // After delete, the journal for the id is empty as well as the content.
    assertEquals((None, Seq()), (dao.get(id), journal.get(id)))
  }

  @Test def answersOfAVisitAreReplacedWithTheirDocuments(): Unit = {
    val (answers, answerDocs) = (Start.instanceOf[CmsAnswerDao], Start.instanceOf[CmsAnswerDocDao])
    val docs = Seq(CmsAnswerDoc(Some(1), Some(2), None, Some("photo.jpg")), CmsAnswerDoc(Some(1), Some(2), None, Some("plan.pdf")))
    // The answer carries idVisit -5, but it is read back under visit 1717, so the visit passed to
    // updateCmsAnswers wins over the one in each answer.
    val first = CmsAnswerWithLinks(Some(17), Some(1), Some(1701), answerText = Some("yes"), idVisit = Some(-5), link_documents = Some(docs))
    try {
      // The expected 4 matches two answers plus the two documents linked to the first one.
      assertEquals(4, answers.updateCmsAnswers(1717, Seq(first, CmsAnswerWithLinks(Some(17), Some(1), Some(1702), answerBool = Some(true)))))
      val read = answers.getCmsAnswers(1717).sortBy(_.idQuestion)
      // The second answer had no documents and reads back with an empty, defined list.
      assertEquals(Seq((Some("yes"), Some(1717L), 2), (None, Some(1717L), 0)), read.map(a => (a.answerText, a.idVisit, a.link_documents.get.size)))
      assertEquals(Some(true), read(1).answerBool)
      // The expected 6 is written as 2 + 1 + 2 + 1. The previous call left two answers and two
      // documents, and this input has one answer with one document, so the whole visit is
      // replaced.
      assertEquals(2 + 1 + 2 + 1, answers.updateCmsAnswers(1717, Seq(first.copy(link_documents = Some(docs.take(1))))))
      // Documents are looked up by visit and by the answer's question id, 1701.
      assertEquals(Seq((Some("photo.jpg"), Some(1701L))), answerDocs.getCmsAnswerDocs(1717, 1701).map(d => (d.docName, d.idLinkedQuestion)))
    } finally {
      // An empty sequence clears every answer of the visit. Documents are cleared per visit and
      // question.
      answers.updateCmsAnswers(1717, Seq())
      answerDocs.updateCmsAnswerDocs(1717, 1701, Seq())
    }
    assertEquals((Seq(), Seq()), (answers.getCmsAnswers(1717), answerDocs.getCmsAnswerDocs(1717, 1701)))
  }

  @Test def dangersOfAVisitTakeANewIdAndTheVisitDate(): Unit = {
    val (dangers, dangerDocs) = (Start.instanceOf[CmsDangerDao], Start.instanceOf[CmsDangerDocDao])
    val visitDate = new DateTime(2021, 3, 4, 0, 0)
    val doc = CmsDangerDoc(None, Some(1), Some(17), None, Some("risk.pdf"), None, None, None)
    try {
      // The expected 5 matches two dangers plus their three documents.
      assertEquals(5, dangers.updateCmsDangers(1718, Some(visitDate), Seq(
        CmsDangerWithLinks(None, siteCode = Some(17), idVisit = Some(1718), link_documents = Some(Seq(doc))),
        CmsDangerWithLinks(Some(171800), siteCode = Some(18), idVisit = Some(1718), definitionDate = Some(visitDate.minusYears(1)),
          link_documents = Some(Seq(doc, doc.copy(docName = Some("map.pdf"))))))))
      val read = dangers.getCmsDangers(1718).sortBy(_.siteCode)
      // The danger sent without an id sorts first (siteCode 17) and is given a generated positive
      // id.
      val newId = read.head.idDanger.get
      // The danger sent with id 171800 keeps it, so the new id must differ.
      assertTrue(newId > 0 && newId != 171800)
      // The danger without a definition date takes the visit date. The one that has a date keeps
      // it, one year earlier.
      assertEquals(Seq(Some(visitDate.getMillis), Some(visitDate.minusYears(1).getMillis)), read.map(_.definitionDate.map(_.getMillis)))
      assertEquals(Seq(1, 2), read.map(_.link_documents.get.size))
      // The WC variants run on the caller's connection, here one transaction.
      db.withTransaction { implicit c =>
        // The new danger had one document and is given one new one, so the expected 1 + 1 matches
        // one removed and one written.
        assertEquals(1 + 1, dangerDocs.updateCmsDangerDocsWC(newId, Seq(doc.copy(docName = Some("new.pdf")))))
        assertEquals(Seq(Some("new.pdf")), dangerDocs.getCmsDangerDocsWC(newId).map(_.docName))
        // Deleting returns 1, the single document just written.
        assertEquals(1, dangerDocs.deleteCmsDangerDocsWC(newId))
      }
      // Documents of the danger that kept its id are still found by visit 1718 and danger 171800.
      assertEquals(Seq(Some(171800L), Some(171800L)), dangerDocs.getCmsDangerDocs(1718, 171800).map(_.idDanger))
    } finally {
      // A None date with an empty list clears the visit's dangers. The documents of 171800 are
      // cleared separately.
      dangers.updateCmsDangers(1718, None, Seq())
      dangerDocs.updateCmsDangerDocs(1718, 171800, Seq())
    }
    assertEquals(Seq(), dangers.getCmsDangers(1718))
  }

  @Test def surveysReadTheirParagraphsQuestionsAndInstallationRestrictions(): Unit = {
    val (surveys, questions) = (Start.instanceOf[CmsSurveyDao], Start.instanceOf[CmsQuestionDao])
    // Seeds survey 1701 directly: two paragraphs and three questions, two answer values for
    // question 11, paragraph 2 restricted to installation type 5 and question 12 restricted to
    // type 6.
    db.withConnection { implicit c =>
      SQL"""INSERT INTO enquetes_definitions (idenquete, datedebut, datefin, description, statutenquete)
            VALUES (1701, '1917-01-01', '1917-12-31', 'survey', 0)""".executeUpdate()
      SQL"INSERT INTO enquetes_paragraphes VALUES (1701, 1, 'general', 1), (1701, 2, 'pumps', 2)".executeUpdate()
      SQL"""INSERT INTO enquetes_questions (idenquete, idparagraphe, idquestion, description)
            VALUES (1701, 1, 11, 'q11'), (1701, 1, 12, 'q12'), (1701, 2, 21, 'q21')""".executeUpdate()
      SQL"INSERT INTO enquetes_questions_valeurs VALUES (1701, 11, 1, 'yes'), (1701, 11, 2, 'no')".executeUpdate()
      SQL"INSERT INTO enquetes_paragraphes_installations VALUES (1701, 2, 5)".executeUpdate()
      SQL"INSERT INTO enquetes_questions_installations VALUES (1701, 12, 6)".executeUpdate()
    }
    try {
      val survey = surveys.getCMSSurvey(1701)
      assertEquals(Some("survey"), survey.description)
      val paragraphs = survey.link_paragraphs.get.sortBy(_.idParagraph)
      assertEquals(Seq(Seq(11L, 12L), Seq(21L)), paragraphs.map(_.link_questions.get.flatMap(_.idQuestion).sorted))
      assertEquals(Seq("yes", "no"), paragraphs.head.link_questions.get.find(_.idQuestion.contains(11)).get.link_questionValues.get
        .sortBy(_.idAnswer).flatMap(_.answerDescription))
      // getCMSVisitSurvey returns the survey whose start and end dates contain the date. A date in
      // 1916 falls before the 1917 range and gives None.
      assertEquals((Some(1701L), None), (surveys.getCMSVisitSurvey(new DateTime(1917, 6, 1, 0, 0)), surveys.getCMSVisitSurvey(new DateTime(1916, 6, 1, 0, 0))))
      db.withConnection { implicit c =>
        // Lists, for one installation type, each paragraph id with its sorted question ids.
        val forType = (installationType: Long) => questions.getRestrictedCMSParagraphs(1701, installationType)
          .map(p => (p.idParagraph.get, p.link_questions.get.flatMap(_.idQuestion).sorted)).sortBy(_._1)
        // For type 5, paragraph 2 stays because its restriction matches, and question 12 is
        // dropped because it is restricted to type 6.
        assertEquals(Seq((1L, Seq(11L)), (2L, Seq(21L))), forType(5))
        // For type 6 the reverse holds: paragraph 2 is dropped and question 12 is kept.
        assertEquals(Seq((1L, Seq(11L, 12L))), forType(6))
      }
      // Returns the number of answers written, one per input.
      assertEquals(2, surveys.update(1701, 1, 17, Seq(CmsSurveyAnswerInput(11, None, None, None, Some("yes"), None),
        CmsSurveyAnswerInput(12, Some(3), None, None, None, None))))
      // The second call writes one answer, and the table then holds only question 11 with false.
      // Each update replaces every previous answer of the survey.
      assertEquals(1, surveys.update(1701, 1, 17, Seq(CmsSurveyAnswerInput(11, None, Some(false), None, None, None))))
      assertEquals(Seq((11L, Some(false))), db.withConnection { implicit c =>
        SQL"SELECT idquestion, reponseboolean FROM enquetes_reponses WHERE idenquete = 1701"
          .as((SqlParser.long(1) ~ SqlParser.get[Option[Boolean]](2)).map { case q ~ b => (q, b) }.*)
      })
    } finally db.withConnection { implicit c =>
      Seq("enquetes_definitions", "enquetes_paragraphes", "enquetes_questions", "enquetes_questions_valeurs", "enquetes_reponses",
        "enquetes_paragraphes_installations", "enquetes_questions_installations").foreach(t => SQL"DELETE FROM #$t WHERE idenquete = 1701".executeUpdate())
    }
  }

  @Test def documentStatisticsAreReadByLoginAndModule(): Unit = {
    val dao = Start.instanceOf[DocumentStatisticDao]
    try {
      // Each create returns 1. The two rows share a login but differ in module.
      assertEquals(2, dao.create(DocumentStatisticInput("u17_doc", "CMS", Some("17"), Some("a.pdf"))) +
        dao.create(DocumentStatisticInput("u17_doc", "U17_MODULE", None, Some("b.pdf"))))
      assertEquals(Set("a.pdf", "b.pdf"), dao.getByLogin("u17_doc").flatMap(_.document).toSet)
      assertEquals(Seq("u17_doc"), dao.getByModule("U17_MODULE").map(_.login))
      assertEquals(2, dao.getAll().count(_.login == "u17_doc"))
    } finally db.withConnection { implicit c => SQL"DELETE FROM statistiques_documents WHERE login = 'u17_doc'".executeUpdate() }
  }
}
