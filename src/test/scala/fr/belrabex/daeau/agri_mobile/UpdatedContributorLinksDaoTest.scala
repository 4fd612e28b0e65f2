/*
 * Checks the two DAOs that record what a declaration updates for a contributor: its types per
 * exploitation and its installations. Each test writes rows that all carry one survey id inside
 * cleaning, which is given that survey and the table's survey column, then asserts the row count
 * of each write and what reads return. The types test moves from contributor-scoped writes to a
 * declaration-wide replacement, then a rolled-back replacement on the caller's transaction, then
 * three kinds of delete, so each assertion depends on the rows the earlier steps left.
 */
package fr.belrabex.daeau.agri_mobile

import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations.{UpdatedContributorInstallation, UpdatedContributorInstallationDao}
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types.{UpdatedContributorType, UpdatedContributorTypeDao}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

/** The contributor types and installations a declaration updates. */
class UpdatedContributorLinksDaoTest {
  /**
   * Ids in a high range, shared by both tests; every row written carries this survey id.
   */
  private val (survey, contributor, exploitation) = (904301L, 904302L, 904303L)
  private def link(expl: Long, kind: Int, mode: Option[String] = None) =
    // The fourth field, Some(false), is why these rows are read back with isTemp = false and never
    // with isTemp = true.
    UpdatedContributorType(survey, expl, Some(contributor), Some(false), kind, Some("tester"), None, mode)

  @Test def contributorTypes(): Unit = cleaning(Seq(survey), "agri_declarations_intervenants_roles_maj" -> "enqueteid") {
    val dao = Start.instanceOf[UpdatedContributorTypeDao]
    def read(expl: Long) = dao.getUpdatedContributorTypesByExploit(expl, survey).map(t => (t.contributorType, t.mode))
    assertEquals(2, dao.updateUpdatedContributorTypes(contributor, isTemp = false, survey, Seq(link(exploitation, 1), link(exploitation + 1, 2))))
    // the same type again replaces its row: 1 deleted + 1 inserted
    assertEquals(2, dao.updateUpdatedContributorTypes(contributor, isTemp = false, survey, Seq(link(exploitation, 1, Some("d")))))
    assertEquals(Seq((1, Some("d"))), read(exploitation))
    // The single-link update left the type-2 row of exploitation + 1 untouched, so the contributor
    // still has two rows.
    assertEquals(2, dao.getUpdatedContributorTypes(contributor, isTemp = false, survey).size)
    assertEquals(Nil, dao.getUpdatedContributorTypes(contributor, isTemp = true, survey))
    // a declaration's types replace all those of its exploitation
    assertEquals(3, dao.updateUpdatedContributorTypesDecla(exploitation, survey, Seq(link(exploitation, 3), link(exploitation, 4))))
    assertEquals(Seq((3, None), (4, None)), read(exploitation))
    // on the caller's connection, the replacement rolls back whole
    try Start.instanceOf[Database].withTransaction { implicit c =>
      dao.updateUpdatedContributorTypesDeclaWC(exploitation, survey, Seq(link(exploitation, 5)))
      throw new IllegalStateException("rollback")
    } catch { case _: IllegalStateException => }
    assertEquals(Seq((3, None), (4, None)), read(exploitation))
    // Counts the type 3 and 4 rows of the exploitation; the exploitation + 1 row is left for the
    // last delete.
    assertEquals(2, dao.deleteUpdatedContributorTypes(contributor, isTemp = false, exploitation, survey))
    // Every row was written with the temporary flag false, so the temporary delete finds none.
    assertEquals(0, dao.deleteUpdatedContributorTypesById(contributor, isTemp = true, survey))
    assertEquals(1, dao.deleteUpdatedContributorTypesByExploit(exploitation + 1, survey))
  }

  @Test def contributorInstallations(): Unit = cleaning(Seq(survey), "agri_declarations_intervenants_installations_maj" -> "enqueteid") {
    val dao = Start.instanceOf[UpdatedContributorInstallationDao]
    def link(id: Long, installation: Long) = UpdatedContributorInstallation(survey, Some(id), installation, Some(false), Some("tester"), None, None)
    // Two links of the same contributor to two installations give two inserted rows, read back in
    // installation order.
    assertEquals(2, dao.updateUpdatedContributorInstallations(Seq(link(contributor, 904311), link(contributor, 904312))))
    assertEquals(Seq(904311L, 904312L), dao.getUpdatedContributorInstallations(contributor, isTemp = false, survey).map(_.idInstallation))
    // an installation keeps one link a survey: another contributor's link replaces it
    assertEquals(2, dao.updateUpdatedContributorInstallations(Seq(link(contributor + 1, 904312))))
    assertEquals(Seq(904311L), dao.getUpdatedContributorInstallations(contributor, isTemp = false, survey).map(_.idInstallation))
    assertEquals(Nil, dao.getUpdatedContributorInstallations(contributor, isTemp = true, survey))
    // Each contributor keeps one link, so each delete counts one row.
    assertEquals(1, dao.deleteUpdatedContributorInstallations(contributor, isTemp = false, survey))
    assertEquals(1, dao.deleteUpdatedContributorInstallations(contributor + 1, isTemp = false, survey))
  }
}
