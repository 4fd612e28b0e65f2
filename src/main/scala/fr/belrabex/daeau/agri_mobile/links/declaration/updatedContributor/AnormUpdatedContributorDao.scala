/*
 * Stages per-survey copies of contributor and contact details in
 * agri_declarations_intervenants_maj, then applies them to the contacts, intervenants and
 * agri_exploitations_intervenants tables when they are validated. Each public method without the
 * WC suffix opens a connection or transaction from the injected Database and hands off to its WC
 * twin, which takes an implicit Connection so that several writes can share one transaction. A
 * staged row is found by survey, typecontact and either codeintervenant or a temporary codetemp
 * for a contributor that has no id yet. Link types and installation links are read and written
 * through the injected DAOs under the same id and temp flag. Validation reads the staged rows
 * back, creates or updates contacts, and then adds or ends exploitation links.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import com.google.inject.Inject
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations.UpdatedContributorInstallationDao
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types.{UpdatedContributorType, UpdatedContributorTypeDao}
import fr.belrabex.daeau.agri_mobile.links.exploitation.contributors.ExploitationContributorDao
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.belrabex.daeau.referentials.contact.Contact
import org.joda.time.DateTime
import play.api.db.Database

import scala.collection.mutable

class AnormUpdatedContributorDao @Inject()(implicit database: Database,
                                           exploitationContributorDao: ExploitationContributorDao,
                                           updatedContributorInstallationDao: UpdatedContributorInstallationDao,
                                           updatedContributorTypeDao: UpdatedContributorTypeDao) extends UpdatedContributorDao {

  /**
   * This method only reads, so a plain connection is used rather than a transaction.
   */
  override def getUpdatedContributors(idSurvey: Long): Seq[UpdatedContributorWithLinks] = {
    database.withConnection { implicit c =>
      getUpdatedContributorsWC(idSurvey)
    }
  }

  /**
   * Each staged row of the survey is joined with its link types and installations, which the link
   * DAOs look up by id plus an isTemp flag.
   */
  override def getUpdatedContributorsWC(idSurvey: Long)(implicit c: Connection): Seq[UpdatedContributorWithLinks] = {
    val udpatedContributors = SQL"""SELECT * FROM agri_declarations_intervenants_maj WHERE enqueteid = $idSurvey"""
      .as(UpdatedContributor.parser.*)

    udpatedContributors.map {uc =>
      val isTemp = uc.idContributorTemp.isDefined
      // A row must carry at least one of the two ids; a row with neither makes get throw
      // NoSuchElementException. The temp id wins when both are present.
      val id = if (isTemp) uc.idContributorTemp.get else uc.idContributor.get
      new UpdatedContributorWithLinks(uc, Some(updatedContributorTypeDao.getUpdatedContributorTypesWC(id, isTemp, uc.surveyId)),
        Some(updatedContributorInstallationDao.getUpdatedContributorInstallationsWC(id, isTemp,uc.surveyId)))
    }
  }

  /**
   * withTransaction turns autocommit off, so the table lock in updateUpdatedContributorWC is taken
   * and held until this transaction commits.
   */
  override def updateUpdatedContributor(updatedContributor: UpdatedContributorWithLinks): Long = {
    database.withTransaction { implicit c =>
      updateUpdatedContributorWC(updatedContributor)
    }
  }

  /**
   * The whole batch shares one transaction, so an exception on any item rolls back every item. The
   * result is the sum of the returned ids, not a row count.
   */
  override def updateUpdatedContributors(updatedContributors: Seq[UpdatedContributorWithLinks]) : Long= {
    database.withTransaction { implicit c =>
      updatedContributors.map(updatedContributor => updateUpdatedContributorWC(updatedContributor)).sum
    }
  }

  /**
   * Replaces the staged row by deleting it and inserting it again, then rewrites its installation
   * links. It returns the temp id if there is one, otherwise idContributor, which must then be
   * set.
   */
  override def updateUpdatedContributorWC(updatedContributor: UpdatedContributorWithLinks)(implicit c: Connection): Long = {
    // Held until commit, so concurrent saves do not allocate the same temp id.
    if (!c.getAutoCommit) SQL"LOCK TABLE agri_declarations_intervenants_maj IN EXCLUSIVE MODE".execute()
    // This runs after the lock, so the max codetemp it reads cannot be taken by another
    // transaction before commit.
    val idTemp  = getTempID(updatedContributor)

    // For temp id 8 this gives "codetemp = 8", and for contributor 42 with no temp id it gives
    // "codeintervenant = 42". The #$ form splices this text into the SQL as is.
    val criteria = idTemp.map{id => s"codetemp = $id"}.getOrElse(s"codeintervenant = ${updatedContributor.idContributor.get}")
    // Deleting first makes repeated saves idempotent: one row remains per survey, typecontact and
    // id.
    SQL"""DELETE FROM agri_declarations_intervenants_maj WHERE enqueteid = ${updatedContributor.surveyId} and typecontact=${updatedContributor.contactType} and #$criteria""".executeUpdate()

    // codeTemp gets the kept or newly allocated temp id, or NULL for a known contributor.
    SQL"""INSERT INTO agri_declarations_intervenants_maj (enqueteid, codeintervenant, nom,
                                                            boitelettre, complementadresse, rue, lieudit, email, telephone,
                                                            telephone2, fax, portable, codecommune, datedebutactivite, datefinactivite,
                                                            codepostal, siret, pacage, codeTemp, typecontact)
                  VALUES (
                     ${updatedContributor.surveyId},
                     ${updatedContributor.idContributor},
                     ${updatedContributor.name},
                     ${updatedContributor.postalBox},
                     ${updatedContributor.addressComplement},
                     ${updatedContributor.road},
                     ${updatedContributor.statePlace},
                     ${updatedContributor.email},
                     ${updatedContributor.phoneTel},
                     ${updatedContributor.phoneTelSecond},
                     ${updatedContributor.fax},
                     ${updatedContributor.mobile},
                     ${updatedContributor.cityCode},
                     ${updatedContributor.activityStartDate.map(_.toDate)},
                     ${updatedContributor.activityEndDate.map(_.toDate)},
                     ${updatedContributor.postalCode},
                     ${updatedContributor.siret},
                     ${updatedContributor.pacage},
                     $idTemp,
                     ${updatedContributor.contactType}
                     )""".executeUpdate()

    // Installation links are written after the row, under its temp id when it has one. A missing
    // list writes nothing.
    updatedContributorInstallationDao.updateUpdatedContributorInstallationsWC(
      updatedContributor.link_installations.getOrElse(Seq()).map(link =>
        idTemp.fold(link)(id => link.copy(idContributor = Some(id), isTemp = Some(true)))))

    idTemp.getOrElse(updatedContributor.idContributor.get)
  }

  /**
   * Clears the link types of the exploitation for that survey, then rewrites one staged row per
   * contact, all in one transaction. The total is the sum of the affected row counts.
   */
  override def updateUpdatedContributorFromFolder(contacts: Seq[Contact], idExploitation: Long, idSurveyToOverwrite: Long): Int =
    database.withTransaction{implicit c =>
      updatedContributorTypeDao.deleteUpdatedContributorTypesByExploitWC(idExploitation, idSurveyToOverwrite) +
        contacts.map{ contact => updateUpdatedContributorFromFolderWC(contact, idSurveyToOverwrite)}.sum
  }

  /**
   * Rows use typecontact 2 and are keyed by the contact id. The result is rows deleted plus the
   * one row inserted, for example 2 when an earlier row is replaced and 1 for a new one.
   */
  override def updateUpdatedContributorFromFolderWC(contact: Contact, idSurveyToOverwrite: Long)(implicit c: Connection): Int = {
    SQL"""DELETE FROM agri_declarations_intervenants_maj WHERE enqueteid = $idSurveyToOverwrite and typecontact=2 and codeintervenant = ${contact.id}""".executeUpdate() +
    SQL"""INSERT INTO agri_declarations_intervenants_maj (enqueteid, codeintervenant, nom, rue, complementadresse,
															email, telephone, telephone2, fax, portable,
															codecommune, codepostal, typecontact)
			  VALUES (
				 $idSurveyToOverwrite,
				 ${contact.id},
				 ${contact.name},
				 ${contact.address},
				 ${contact.additionalAddress},
				 ${contact.email},
				 ${contact.phoneTel},
				 ${contact.phoneTelSecond},
				 ${contact.desktopTel},
				 ${contact.mobile},
				 ${contact.cityCode},
				 ${contact.postalBox},
				 2
			  )""".executeUpdate()
  }

  // Keeps the existing temporary id, or allocates a new one for a contributor that has no id yet
  private def getTempID(updatedContributor: UpdatedContributorWithLinks)(implicit c: Connection): Option[Long] = {
    // An existing temp id is kept, so repeated saves overwrite the same row.
    if(updatedContributor.idContributorTemp.isDefined) {
      updatedContributor.idContributorTemp
    } else if (updatedContributor.idContributor.isEmpty) {
      // On an empty table coalesce gives 0, so the first temp id is 1. If the highest codetemp is
      // 7, the next one is 8. The max is taken over all surveys.
      SQL"""select coalesce(max(codeTemp),0) + 1 from agri_declarations_intervenants_maj""".as(scalar[Long].singleOpt)
    } else {
      // A known contributor gets no temp id, and its row is keyed by codeintervenant.
      None
    }
  }

  /**
   * Runs on the caller's connection, and declaration.idSurvey must be defined. flatMap drops any
   * link type whose staged typecontact 2 row is missing. The result adds the link rows changed by
   * validateContacts to the rows updated by validateContributor.
   */
  override def validateUpdatedContributors(idExploitation: Long, declaration: DeclarationWithLinks, login: String)(implicit c: Connection): Int = {
    val link_types = updatedContributorTypeDao.getUpdatedContributorTypesByExploitWC(idExploitation, declaration.idSurvey.get)

    val contacts = link_types.flatMap{t =>
      // The temp flag chooses between codetemp and codeintervenant, as in the save path.
      val criteria = if(t.isTemp.getOrElse(false)) s"codetemp = ${t.idContributor.get}" else s"codeintervenant = ${t.idContributor.get}"
      SQL"""SELECT * FROM agri_declarations_intervenants_maj WHERE enqueteid = ${t.surveyId} AND typecontact = 2 AND #$criteria""".as(UpdatedContributor.parser.singleOpt)
    }

    val contributor = SQL"""SELECT * FROM agri_declarations_intervenants_maj WHERE enqueteid = ${declaration.idSurvey} AND typecontact = 1 AND codeintervenant = ${declaration.idContributor}""".as(UpdatedContributor.parser.singleOpt)

    // Contacts are handled first, with the link types, so that temp ids can be mapped to new
    // codecontact values before the links are written.
    validateContacts(idExploitation, contacts, link_types) + validateContributor(idExploitation, contributor, login)
  }

  /**
   * Only the link statements add to the returned count. The contact inserts and updates run for
   * their side effects, and their counts are discarded.
   */
  private def validateContacts(idExploitation: Long, contacts: Seq[UpdatedContributor],
                               link_types: Seq[UpdatedContributorType])(implicit c: Connection): Int = {
    // Temporary contributor id -> id of the newly created contact
    val linkNewIds: mutable.Map[Long, Long] = mutable.Map()
    // Held until commit, so a contact created elsewhere meanwhile does not take the same codecontact.
    if (!c.getAutoCommit) SQL"LOCK TABLE contacts IN SHARE ROW EXCLUSIVE MODE".execute()

    // Staged rows with a temp id become new contacts. Every other row updates the existing contact
    // with the same codecontact.
    contacts.map { contact =>
      if(contact.idContributorTemp.isDefined) {
        // The next codecontact is max plus one, for example 121 when the highest is 120. The lock
        // above keeps it unique until commit.
        val maxId = SQL"""select coalesce(max(codecontact),0) + 1 from contacts""".as(scalar[Long].single)

        SQL"""insert into contacts (codecontact, nom, adresse, codepostal, codecommune, telephone, fax,
                                                telportable, email, telephone2, complementadresse)
                    values (
                        $maxId,
                        ${contact.name},
                        ${contact.road},
                        ${contact.postalCode},
                        ${contact.cityCode},
                        ${contact.phoneTel},
                        ${contact.fax},
                        ${contact.mobile},
                        ${contact.email},
                        ${contact.phoneTelSecond},
                        ${contact.addressComplement}
                    )""".executeUpdate()

        // The temp id is mapped to the new codecontact, so the links that point to the temp id can
        // be inserted under the real id.
        linkNewIds.put(contact.idContributorTemp.get, maxId)
      } else {
        SQL"""update contacts set
						codecontact = ${contact.idContributor},
						nom = ${contact.name},
						adresse = ${contact.road},
						codepostal = ${contact.postalCode},
						codecommune = ${contact.cityCode},
						telephone = ${contact.phoneTel},
						fax = ${contact.fax},
						telportable = ${contact.mobile},
						email = ${contact.email},
						telephone2 = ${contact.phoneTelSecond},
						complementadresse = ${contact.addressComplement}
					where codecontact = ${contact.idContributor}""".executeUpdate()
      }
    }

    // The current links of the exploitation are read once and used to skip links that already
    // exist.
    val actualLinks = exploitationContributorDao.getExploitationContributorsWC(idExploitation)
    link_types.map {link =>
      // Mode "d" ends the link by setting datefin to now. A missing mode counts as "u".
      if(link.mode.getOrElse("u").equals("d")) {
        SQL"""update agri_exploitations_intervenants set datefin = ${DateTime.now().toDate}
                        where codecontact=${link.idContributor} and typeintervenant = ${link.contributorType} and codeexploitation = $idExploitation""".executeUpdate()
      } else if (!link.isTemp.getOrElse(false) &&
        actualLinks.exists(l => l.idContributor == link.idContributor && l.contributorType.contains(link.contributorType))) {
        // A non-temp link that already exists with the same contributor type is left as it is and
        // counts 0.
        0
      } else {
        // For a temp link there must be a staged contact with that temp id among the contacts. If
        // there is none, linkNewIds has no entry and get throws.
        var id = if (link.isTemp.getOrElse(false)) {
          linkNewIds.get(link.idContributor.get).get
        } else {
          link.idContributor.get
        }

        // Any other link is inserted with today as datedebut and counts as one row.
        SQL"""INSERT INTO agri_exploitations_intervenants (codeexploitation, datedebut, typeintervenant, codecontact)
						VALUES (
							$idExploitation,
							${DateTime.now().toDate},
							${link.contributorType},
							$id
						)""".executeUpdate()
      }
    }.sum
  }

  /**
   * No staged row gives 0. Otherwise the intervenants row with that codeintervenant is updated,
   * datemiseajour is set to now and loginmaj to the login. cityCode is written to both ville and
   * codecommune.
   */
  private def validateContributor(idExploitation: Long, contributors: Option[UpdatedContributor],
                                  login: String)(implicit c: Connection ): Int = {
    contributors.map {contributor =>
      SQL"""update intervenants set
                    siret= ${contributor.siret},
                    nom= ${contributor.name},
                    datecreation= ${contributor.activityStartDate.map(_.toDate)},
                    datemiseajour= ${DateTime.now().toDate},
                    complementadresse= ${contributor.addressComplement},
                    rue= ${contributor.road},
                    lieudit= ${contributor.statePlace},
                    ville= ${contributor.cityCode},
                    email= ${contributor.email},
                    telephone= ${contributor.phoneTel},
                    telephone2= ${contributor.phoneTelSecond},
                    fax= ${contributor.fax},
                    portable= ${contributor.mobile},
                    codecommune= ${contributor.cityCode},
                    loginmaj= $login
                where codeintervenant = ${contributor.idContributor}""".executeUpdate()}.toList.sum
  }

  /**
   * Runs the delete in its own transaction, so the staged rows and the link types are removed
   * together or not at all.
   */
  override def deleteUpdatedContributorsByExploitation(idExploitation: Long, idSurvey: Long): Int = {
    database.withTransaction { implicit c =>
      deleteUpdatedContributorsByExploitationWC(idExploitation, idSurvey)
    }
  }

  /**
   * The count is the staged rows deleted for the survey and exploitation plus the link types
   * deleted by the type DAO.
   */
  override def deleteUpdatedContributorsByExploitationWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Int = {
    SQL"""DELETE FROM agri_declarations_intervenants_maj WHERE enqueteid = $idSurvey AND codeexploitation = $idExploitation"""
      .executeUpdate() +
    updatedContributorTypeDao.deleteUpdatedContributorTypesByExploitWC(idExploitation, idSurvey)
  }
}
