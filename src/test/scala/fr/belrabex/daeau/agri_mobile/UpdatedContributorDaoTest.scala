/*
 * Drives UpdatedContributorDao and UpdatedContributorTypeDao for one survey and one exploitation.
 * Contributors that a declaration adds or edits are stored under a real id or a temporary one and
 * linked to installations and types. They are then validated into contacts, contributors and
 * exploitation links. clean nests cleaning over the survey's update tables and the exploitation's
 * links. The validation test adds a scope for the contributor and a finally block for rows outside
 * both scopes.
 */
package fr.belrabex.daeau.agri_mobile

import anorm.SqlParser._
import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.{UpdatedContributorDao, UpdatedContributorWithLinks}
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations.UpdatedContributorInstallation
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types.{UpdatedContributorType, UpdatedContributorTypeDao}
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.belrabex.daeau.referentials.contact.Contact
import org.junit.Assert._
import org.junit.Test

/** The contributors a declaration updates, and their validation into contacts, contributors and exploitation links. */
class UpdatedContributorDaoTest {
  /**
   * The survey, the exploitation, the declaring contributor, an existing contact, and a contact
   * whose link is ending.
   */
  private val (survey, exploitation, contributor, known, leaving) = (904701L, 904702L, 904703L, 904704L, 904705L)
  private val dao = Start.instanceOf[UpdatedContributorDao]
  /**
   * An updated contributor of this survey with a real or temporary id, a name and a kind, plus
   * fixed address, postcode and siret values.
   */
  private def updated(id: Option[Long], temp: Option[Long], kind: Long, name: String) = UpdatedContributorWithLinks(survey, id, Some(name),
    None, None, Some("road"), None, None, None, None, None, None, Some("35000"), None, None, None, Some("siret"), None, temp, Some(kind), None, None)
  /**
   * The body is by-name, so it runs inside both cleaning scopes.
   */
  private def clean(test: => Unit): Unit = cleaning(Seq(survey), "agri_declarations_intervenants_maj" -> "enqueteid",
    "agri_declarations_intervenants_roles_maj" -> "enqueteid", "agri_declarations_intervenants_installations_maj" -> "enqueteid")(
    cleaning(Seq(exploitation), "agri_exploitations_intervenants" -> "codeexploitation")(test))

  @Test def updatedContributorsTakeATemporaryIdWhenTheyHaveNone(): Unit = clean {
    val installation = UpdatedContributorInstallation(survey, None, 904706, None, None, None, None)
    // With neither id set, the contributor gets a temporary id, which is returned; installation
    // 904706 is stored with it.
    val temp = dao.updateUpdatedContributor(updated(None, None, 2, "new").copy(link_installations = Some(Seq(installation))))
    assertEquals(Some(Seq(904706)), dao.getUpdatedContributors(survey).head.link_installations.map(_.map(_.idInstallation)))
    // Passing that temporary id back updates the same row and returns the same id.
    assertEquals(temp, dao.updateUpdatedContributor(updated(None, Some(temp), 2, "renamed")))
    // For a contributor with a real id, that id is returned.
    assertEquals(contributor, dao.updateUpdatedContributors(Seq(updated(Some(contributor), None, 1, "farmer"))))
    val read = dao.getUpdatedContributors(survey)
    // The temporary entry reads back first, renamed, followed by the real one.
    assertEquals(Seq((None, Some(temp), Some("renamed")), (Some(contributor), None, Some("farmer"))), read.map(u => (u.idContributor, u.idContributorTemp, u.name)))
    assertEquals(Some(Nil), read.head.link_contributorTypes)
    // a folder's contacts replace the exploitation's types and stand as linked contacts
    Start.instanceOf[UpdatedContributorTypeDao].updateUpdatedContributorTypesDecla(exploitation, survey, Seq(UpdatedContributorType(survey, exploitation, Some(known), Some(false), 4, None, None, None)))
    // Returns 2 with one folder contact and one prior type link; the contact then appears as an
    // updated contributor named "folder".
    assertEquals(2, dao.updateUpdatedContributorFromFolder(Seq(Contact(known.toInt, Some("folder"))), exploitation, survey))
    assertEquals(Some(Some("folder")), dao.getUpdatedContributors(survey).find(_.idContributor.contains(known)).map(_.name))
    assertEquals(Nil, Start.instanceOf[UpdatedContributorTypeDao].getUpdatedContributorTypesByExploit(exploitation, survey))
  }

  @Test def validationCreatesLinksEndsThemAndUpdatesTheContributor(): Unit = clean {
    cleaning(Seq(contributor), "intervenants" -> "codeintervenant") {
      // Another exploitation sharing the leaving contact, to show that only this exploitation's
      // link ends.
      val elsewhere = 928201L
      val temp = dao.updateUpdatedContributor(updated(None, None, 2, "new contact"))
      dao.updateUpdatedContributors(Seq(updated(Some(contributor), None, 1, "farmer"), updated(Some(known), None, 2, "known")))
      // mode Some("d") is set only on the leaving contact, the one whose link validation ends.
      def link(id: Long, temp: Boolean, kind: Int, mode: Option[String] = None) = UpdatedContributorType(survey, exploitation, Some(id), Some(temp), kind, None, None, mode)
      Start.instanceOf[UpdatedContributorTypeDao].updateUpdatedContributorTypesDecla(exploitation, survey,
        Seq(link(temp, temp = true, 3), link(known, temp = false, 4), link(leaving, temp = false, 5, Some("d"))))
      withConnection { implicit c =>
        // Both rows start out named "old", so the names asserted afterwards show they were
        // overwritten.
        SQL"INSERT INTO intervenants (codeintervenant, nom) VALUES ($contributor, 'old')".executeUpdate()
        SQL"INSERT INTO contacts (codecontact, nom) VALUES ($known, 'old')".executeUpdate()
        // the leaving contact also stands for another exploitation
        SQL"""INSERT INTO agri_exploitations_intervenants (codeexploitation, codecontact, typeintervenant)
              VALUES ($exploitation, $known, 4), ($exploitation, $leaving, 5), ($elsewhere, $leaving, 5)""".executeUpdate()
        // Taken before validation: the next contact id, which the temporary contributor is
        // expected to receive.
        val created = SQL"SELECT coalesce(max(codecontact), 0) + 1 FROM contacts".as(scalar[Long].single)
        try {
          // the new contact's link, the ended link, the contributor; the known link stands
          assertEquals(3, dao.validateUpdatedContributors(exploitation, DeclarationWithLinks(1, contributor, idSurvey = Some(survey)), "validator"))
          // created is at least known + 1 because the known contact already exists, so descending
          // order lists the new contact first; the known name changes from "old" to "known".
          assertEquals(List("new contact", "known"), SQL"SELECT nom FROM contacts WHERE codecontact IN ($created, $known) ORDER BY codecontact DESC".as(str(1).*))
          // The new contact gets an open link, the known link stays open and the leaving link gets
          // an end date.
          assertEquals(Set((created, false), (known, false), (leaving, true)),
            SQL"SELECT codecontact, datefin IS NOT NULL FROM agri_exploitations_intervenants WHERE codeexploitation = $exploitation"
              .as((long(1) ~ bool(2)).*).map { case id ~ ended => (id, ended) }.toSet)
          // The leaving contact's link on the other exploitation keeps no end date.
          assertEquals(List(false), SQL"SELECT datefin IS NOT NULL FROM agri_exploitations_intervenants WHERE codeexploitation = $elsewhere".as(bool(1).*))
          // The name comes from the declared contributor and the update login from the validating
          // login.
          assertEquals(Some("farmer validator"), SQL"SELECT concat_ws(' ', nom, loginmaj) FROM intervenants WHERE codeintervenant = $contributor".as(str(1).singleOpt))
        } finally {
          // These rows lie outside the clean scopes, so they are removed here.
          SQL"DELETE FROM contacts WHERE codecontact IN ($created, $known)".executeUpdate()
          SQL"DELETE FROM agri_exploitations_intervenants WHERE codeexploitation = $elsewhere".executeUpdate()
        }
      }
    }
  }
}
