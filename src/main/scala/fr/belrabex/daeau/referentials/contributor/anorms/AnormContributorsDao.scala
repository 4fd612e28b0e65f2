/*
 * Reads and writes contributors in the intervenants table with Anorm over the injected Play
 * Database. A new code is the table's current maximum codeintervenant plus one, read on the same
 * connection that then inserts. Methods that run several writes use database.withTransaction, so
 * their statements commit or roll back together. Methods ending in WC take the caller's implicit
 * Connection instead of opening one, which lets them join a caller's transaction; codifications
 * are handed to CodificationContributorDao on that same connection. The piezo, pluvio, qualito and
 * hydro link tables are counted, cleared and redirected by getCountDelete, delete, replace and
 * purge.
 */
package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection

import anorm.SqlParser.{int, long, scalar}
import anorm._
import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model._
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributorDao
import javax.inject.Inject
import play.api.db.Database

/**
 * The contributors (intervenants), their codifications, and the contacts created with them.
 */
class AnormContributorsDao @Inject()(implicit database: Database,
                                     codificationContributorDao: CodificationContributorDao) extends ContributorsDao {

  /**
   * Spliced into queries with #$, which Anorm inserts as raw SQL text rather than as a bound
   * parameter. These must stay the columns that ContributorLight.parser reads.
   */
  private val lightColumns = "codeintervenant, siret, nom, codesandre, jobexecutionid, loginmaj, datemaj"

  override def createContributors(contributors: Seq[ContributorLight], user: Option[String]): Seq[ContributorLight] =
    // One transaction for the whole batch: if any insert fails, none of the contributors in the
    // batch is kept.
    database.withTransaction { implicit c =>
      contributors.map { contributor =>
        // getMaxWC runs on the transaction's connection, so it sees the rows inserted earlier in
        // this batch. Starting from an empty table, a batch of three gets codes 1, 2 and 3.
        val id = getMaxWC() + 1
        SQL"""INSERT INTO intervenants(codeintervenant, siret, nom, codesandre, jobexecutionid, loginmaj, datemaj)
              VALUES ($id, ${contributor.siret}, ${contributor.name}, ${contributor.sandreCode},
              ${contributor.jobExecutionId}, $user, now())""".executeUpdate()
        // The returned copy gets the new id and the login. The update date written by now() exists
        // only in the database row.
        contributor.copy(id = Some(id), loginmaj = user)
      }
    }

  override def getAllLight(): Seq[ContributorLight] = database.withConnection { implicit c =>
    SQL"select #$lightColumns from intervenants".as(ContributorLight.parser.*)
  }

  override def getAllWithSandreCode(): Seq[ContributorLight] = database.withConnection { implicit c =>
    SQL"select #$lightColumns from intervenants where codesandre is not null".as(ContributorLight.parser.*)
  }

  override def getContributorWithSiret(siret: String): Seq[ContributorLight] = database.withConnection { implicit c =>
    // A SIRET may be shared by several rows, so all of them are returned, unlike getWithSiret,
    // which keeps one.
    SQL"select #$lightColumns from intervenants where siret = $siret".as(ContributorLight.parser.*)
  }

  override def update(intervenant: ContributorSandre, user: Option[String]): Int = database.withConnection { implicit c =>
    updateWithConnection(intervenant, user)
  }

  override def insert(intervenant: ContributorSandre, user: Option[String]): Int = database.withConnection { implicit c =>
    insertWithConnection(intervenant, user)
  }

  /**
   * The contributor with this SANDRE code; LIMIT 1 keeps singleOpt from failing when several share it.
   */
  override def get(code: String): Option[Contributor] = database.withConnection { implicit c =>
    SQL"select * from intervenants where codesandre = $code LIMIT 1".as(Contributor.parser.singleOpt)
  }

  override def getWithId(id: Int): Option[ContributorWithLinks] = database.withConnection { implicit c =>
    // Codifications are read through the WC method on this same connection c, and only when a
    // contributor row was found. They are wrapped in Some even when the Seq is empty.
    SQL"select * from intervenants where codeintervenant = $id".as(Contributor.parser.singleOpt)
      .map(contributor => new ContributorWithLinks(contributor,
        Some(codificationContributorDao.getCodificationContributorsWC(id))))
  }

  override def getCodes(): Seq[ContributorCode] = database.withConnection { implicit c => getCodesWC() }

  /**
   * Serves getCodes and callers that already hold a connection, such as one inside their own
   * transaction.
   */
  override def getCodesWC()(implicit connection: Connection): Seq[ContributorCode] =
    SQL"select codeintervenant, siret, codesandre, nom from intervenants".as(ContributorCode.parser.*)

  override def getCodesWithIds(ids: Seq[Int]): Seq[ContributorCode] = database.withConnection { implicit c =>
    getCodesWithIdsWC(ids)
  }

  override def getCodesWithIdsWC(ids: Seq[Int])(implicit connection: Connection): Seq[ContributorCode] =
    // An empty list returns without a query, since 'in ()' is not valid SQL. A non-empty Seq is
    // expanded by Anorm into one bound parameter per id.
    if (ids.isEmpty) Seq()
    else SQL"select codeintervenant, siret, codesandre, nom from intervenants where codeintervenant in ($ids)"
      .as(ContributorCode.parser.*)

  override def getWithSiret(siret: String): Option[Contributor] = database.withConnection { implicit c =>
    // With no order given, LIMIT 1 keeps whichever matching row the database returns first when
    // several share the SIRET.
    SQL"select * from intervenants where siret = $siret LIMIT 1".as(Contributor.parser.singleOpt)
  }

  override def getMax(): Int = database.withConnection { implicit c => getMaxWC() }

  private def getMaxWC()(implicit c: Connection): Int =
    // coalesce turns the null max of an empty table into 0, so the first code handed out is 1.
    // With codes 4, 9 and 12 stored, the next one is 13.
    SQL"select coalesce(max(codeintervenant), 0) from intervenants".as(scalar[Int].single)

  override def getAll(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select * from intervenants".as(Contributor.parser.*)
  }

  /**
   * The lines of the contributors table, filtered on the city, the country, the domain and the status
   * that the input gives; the text search and the preview size are applied by SieauFilteredTableLine.
   */
  override def getContributorsTable(input: ContributorTableInput): Seq[ContributorTableLine] = database.withConnection { implicit c =>
    // Each filter reads 'param is null or column = param', so a None input binds null and the
    // condition holds for every row. An input with all four fields None returns the whole table.
    // The ::varchar and ::bigint casts give a null parameter a type the database can check.
    // getTownName is called inside the query, so the town name is resolved by the database.
    SQL"""select codeintervenant, nom, siret, getTownName(codecommune), codepostal, telephone, cast(domaines as varchar),
                 mnemonique, codesandre, statut, codepays
          from intervenants
          where (${input.city}::varchar is null or codecommune = ${input.city})
            and (${input.countryCode}::varchar is null or codepays = ${input.countryCode})
            and (${input.domain}::bigint is null or domaines = ${input.domain})
            and (${input.status}::varchar is null or statut = ${input.status})""".as(ContributorTableLine.parser.*)
  }

  /**
   * The contributors that produce quality operations.
   */
  override def getProducers(): Seq[Contributor] = database.withConnection { implicit c =>
    // A contributor appears once however many operations it produced, since in() tests membership
    // once per contributor row.
    SQL"""select * from intervenants
          where codeintervenant in (select distinct codeproducteur from qualitometres_points_operations)"""
      .as(Contributor.parser.*)
  }

  /**
   * Keeps the id the caller put in contributor instead of taking the next code. The argument is
   * returned as given, without the login or update date that were written to the row.
   */
  override def insertWithId(contributor: Contributor, user: Option[String]): Contributor = database.withConnection { implicit c =>
    insertContributor(contributor, user)
    contributor
  }

  /**
   * Gives the new contributor the next code and writes its codifications; None when no row was written.
   */
  override def insert(contributor: ContributorInput, user: Option[String]): Option[Long] = database.withTransaction { implicit c =>
    // Read inside the transaction, so the new code, the row and the codifications written under it
    // commit or roll back together.
    val id = getMaxWC() + 1
    if (insertContributor(ContributorInput.toContributor(id, contributor), user) > 0) {
      // link_codificationContributors is an Option: when it is None nothing more is written, and
      // when present the whole value goes to updateCodificationContributorsWC under the new id.
      contributor.link_codificationContributors.foreach(codificationContributorDao.updateCodificationContributorsWC(id, _))
      Some(id.toLong)
    } else None
  }

  /**
   * Shared by insertWithId and insert, which differ only in where the id comes from. Optional Joda
   * dates are converted to java.util.Date with toDate before binding, and any None binds as SQL
   * null.
   */
  private def insertContributor(contributor: Contributor, user: Option[String])(implicit c: Connection): Int =
    SQL"""INSERT INTO intervenants(codeintervenant, nom, siret, codesandre, datecreation, statut, datemiseajour, auteur,
            mnemonique, boitepostale, complementadresse, rue, lieudit, ville, departement, commentaire, domaines, email,
            telephone, telephone2, fax, portable, codecommune, codecedex, autrereference, datedebutactivite,
            datefinactivite, representantlegal, refusnewsletterdate, refusnewsletterlogin, identifiantinterne, cedex,
            typestructure, codepostal, jobexecutionid, loginmaj, datemaj, codepays, x, y, typeprojection,
            codegestionnaire, horairespublic, horaires)
          VALUES (${contributor.id}, ${contributor.name}, ${contributor.siret}, ${contributor.sandre},
            ${contributor.creationDate.map(_.toDate)}, ${contributor.status}, ${contributor.updateDate.map(_.toDate)},
            ${contributor.auteur}, ${contributor.mnemonique}, ${contributor.postalBox}, ${contributor.addressComplement},
            ${contributor.road}, ${contributor.statePlace}, ${contributor.city}, ${contributor.department},
            ${contributor.comments}, ${contributor.domain}, ${contributor.email}, ${contributor.phoneTel},
            ${contributor.phoneTelSecond}, ${contributor.fax}, ${contributor.mobile}, ${contributor.cityCode},
            ${contributor.cedexCode}, ${contributor.otherReference}, ${contributor.activityStartDate.map(_.toDate)},
            ${contributor.activityEndDate.map(_.toDate)}, ${contributor.legalRepresentative},
            ${contributor.noNewsLetterDate.map(_.toDate)}, ${contributor.noNewsLetterLogin},
            ${contributor.internalIdentifier}, ${contributor.cedex}, ${contributor.structureType},
            ${contributor.postalCode}, ${contributor.jobExecutionId}, $user, now(), ${contributor.countryCode},
            ${contributor.x}, ${contributor.y}, ${contributor.projection}, ${contributor.contributorCode},
            ${contributor.publicSchedule}, ${contributor.schedule})""".executeUpdate()

  override def findStationContributors(id: Int, linkTable: String, codeDefinition: String): Seq[Contributor] =
    database.withConnection { implicit c =>
      // linkTable and codeDefinition are spliced raw with #$, naming the link table and its
      // station code column, while id is bound. The join yields one row per link, so distinct
      // collapses a contributor linked to the station more than once.
      SQL"""select distinct i.* from intervenants i inner join #$linkTable l on (l.codeintervenant = i.codeintervenant)
            where l.#$codeDefinition = $id""".as(Contributor.parser.*)
    }

  override def getCount(): Int = database.withConnection { implicit c =>
    // count on the column skips rows whose codeintervenant is null.
    SQL"select count(codeintervenant) from intervenants".as(scalar[Int].single)
  }

  /**
   * Every column is overwritten, and the codifications are replaced when the input has them. Returns
   * the rows written, 0 when no contributor has this id.
   */
  override def update(id: Long, contributorInput: ContributorInput, user: Option[String]): Int =
    // The row update and the codification writes share one transaction, so a failing codification
    // write also undoes the row update.
    database.withTransaction { implicit c =>
      // Every column is taken from the input, so a field left None in contributorInput overwrites
      // the stored value with null.
      val contributor = ContributorInput.toContributor(id.toInt, contributorInput)
      SQL"""update intervenants set nom = ${contributor.name}, siret = ${contributor.siret},
              codesandre = ${contributor.sandre}, datecreation = ${contributor.creationDate.map(_.toDate)},
              statut = ${contributor.status}, datemiseajour = ${contributor.updateDate.map(_.toDate)},
              auteur = ${contributor.auteur}, mnemonique = ${contributor.mnemonique},
              boitepostale = ${contributor.postalBox}, complementadresse = ${contributor.addressComplement},
              rue = ${contributor.road}, lieudit = ${contributor.statePlace}, ville = ${contributor.city},
              departement = ${contributor.department}, commentaire = ${contributor.comments},
              domaines = ${contributor.domain}, email = ${contributor.email}, telephone = ${contributor.phoneTel},
              telephone2 = ${contributor.phoneTelSecond}, fax = ${contributor.fax}, portable = ${contributor.mobile},
              codecommune = ${contributor.cityCode}, codecedex = ${contributor.cedexCode},
              autrereference = ${contributor.otherReference},
              datedebutactivite = ${contributor.activityStartDate.map(_.toDate)},
              datefinactivite = ${contributor.activityEndDate.map(_.toDate)},
              representantlegal = ${contributor.legalRepresentative},
              refusnewsletterdate = ${contributor.noNewsLetterDate.map(_.toDate)},
              refusnewsletterlogin = ${contributor.noNewsLetterLogin},
              identifiantinterne = ${contributor.internalIdentifier}, cedex = ${contributor.cedex},
              typestructure = ${contributor.structureType}, codepostal = ${contributor.postalCode},
              jobexecutionid = ${contributor.jobExecutionId}, loginmaj = $user, datemaj = now(),
              codepays = ${contributor.countryCode}, x = ${contributor.x}, y = ${contributor.y},
              typeprojection = ${contributor.projection}, codegestionnaire = ${contributor.contributorCode},
              horairespublic = ${contributor.publicSchedule}, horaires = ${contributor.schedule}
            where codeintervenant = $id""".executeUpdate() match {
        // No row matched the id, so the codifications are left untouched and 0 is returned.
        case 0 => 0
        // Adds the rows updated to what updateCodificationContributorsWC returns, or 0 when the
        // input has no codifications. For instance, 1 row updated and 3 from the codification call
        // give 4.
        case result => result + contributorInput.link_codificationContributors
          .map(codificationContributorDao.updateCodificationContributorsWC(id, _)).getOrElse(0)
      }
    }

  /**
   * The station links drop the contributor, then its codifications and the contributor go. Returns the
   * deleted contributor rows.
   */
  override def delete(code: Int): Int = database.withTransaction { implicit c =>
    // Links are cleared rather than deleted, so stations keep their link rows without a
    // contributor. All six statements share one transaction.
    SQL"UPDATE lien_piezo_intervenants set codeintervenant=null WHERE codeintervenant=$code".executeUpdate()
    SQL"UPDATE lien_pluvio_intervenants set codeintervenant=null WHERE codeintervenant=$code".executeUpdate()
    // The qualito and hydro link tables are matched with the code bound as a Double, as
    // getCountDelete and replace also do.
    SQL"UPDATE lien_qualito_intervenants set codeintervenant=null WHERE codeintervenant=${code.toDouble}".executeUpdate()
    SQL"UPDATE lien_hydro_intervenants set codeintervenant=null WHERE codeintervenant=${code.toDouble}".executeUpdate()
    // Codifications are removed before the contributor row. The last statement's count, the
    // contributor rows deleted, is the method's result: 1 for a known code, 0 otherwise.
    SQL"DELETE FROM intervenants_codifications WHERE codeintervenant=$code".executeUpdate()
    SQL"DELETE FROM intervenants WHERE codeintervenant=$code".executeUpdate()
  }

  /**
   * The station links that still name the contributor.
   */
  override def getCountDelete(code: Int): Int = database.withConnection { implicit c =>
    // Sums the four counts, each of which is 0 when no link exists. A total of 0 is the test purge
    // uses to decide a contributor is unused.
    SQL"SELECT count(codeintervenant) FROM lien_piezo_intervenants WHERE codeintervenant=$code".as(scalar[Int].single) +
      SQL"SELECT count(codeintervenant) FROM lien_pluvio_intervenants WHERE codeintervenant=$code".as(scalar[Int].single) +
      SQL"SELECT count(codeintervenant) FROM lien_qualito_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single) +
      SQL"SELECT count(codeintervenant) FROM lien_hydro_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
  }

  /**
   * Deletes every contributor that no station link names, and returns how many were deleted.
   */
  override def purge(): Int = {
    val unused = database.withConnection { implicit c =>
      // getCountDelete opens its own connection for each code, separate from the one that lists
      // the codes. With N contributors this runs four count queries per code.
      SQL"SELECT DISTINCT codeintervenant FROM intervenants".as(int("codeintervenant").*).filter(getCountDelete(_) == 0)
    }
    // Each code is deleted in its own transaction by delete, so deletions already done stay if a
    // later one fails. The result is the number of codes found unused, not the sum of delete's
    // counts.
    unused.foreach(delete)
    unused.size
  }

  /**
   * Moves the station links from code to newCode; the contributor code stays. Returns the links moved.
   */
  override def replace(code: Int, newCode: Int): Int = database.withTransaction { implicit c =>
    // Only the four link tables change; the row for code, its codifications and whether newCode
    // exists are neither checked nor touched. The result sums the rows updated: 2 piezo links and
    // 1 hydro link give 3.
    SQL"UPDATE lien_piezo_intervenants set codeintervenant=$newCode WHERE codeintervenant=$code".executeUpdate() +
      SQL"UPDATE lien_pluvio_intervenants set codeintervenant=$newCode WHERE codeintervenant=$code".executeUpdate() +
      SQL"UPDATE lien_qualito_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate() +
      SQL"UPDATE lien_hydro_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
  }

  /**
   * Returns (updated, inserted). A known SANDRE code is updated; an unknown one is inserted only when
   * insertandupdate is true, otherwise skipped and not counted.
   */
  override def synchro(listIntervenant: Seq[ContributorSandre], insertandupdate: Boolean, user: Option[String]): (Int, Int) =
    database.withTransaction { implicit c =>
      listIntervenant.foldLeft((0, 0)) { (result, intervenant) =>
        // Counted on the transaction's connection, so an intervenant inserted earlier in this list
        // is found if its SANDRE code repeats, and is then updated instead.
        SQL"select count(codeintervenant) from intervenants where codesandre = ${intervenant.sandre}".as(scalar[Int].single) match {
          // With insertandupdate true, a list of one known and two unknown codes gives (1, 2);
          // with it false, the same list gives (1, 0).
          case 0 if insertandupdate =>
            insertWithConnection(intervenant, user)
            (result._1, result._2 + 1)
          case 0 => result
          // Any count above 0 goes to updateWithConnection, which rewrites every row holding that
          // code, yet the tally still adds only 1.
          case _ =>
            updateWithConnection(intervenant, user)
            (result._1 + 1, result._2)
        }
      }
    }

  /**
   * Matches on the SANDRE code; the columns that the SANDRE record doesn't hold keep their values.
   */
  override def updateWithConnection(inter: ContributorSandre, user: Option[String])(implicit c: Connection): Int =
    // Every row sharing the SANDRE code is rewritten. A None field in inter writes null over the
    // stored value, while codesandre, x, y, typeprojection and codepays are left as they were.
    SQL"""update intervenants set nom = ${inter.name}, siret = ${inter.siret},
            datecreation = ${inter.creationDate.map(_.toDate)}, statut = ${inter.status},
            datemiseajour = ${inter.updateDate.map(_.toDate)}, auteur = ${inter.auteur}, mnemonique = ${inter.mnemonique},
            boitepostale = ${inter.postalBox}, complementadresse = ${inter.addressComplement}, rue = ${inter.road},
            lieudit = ${inter.statePlace}, ville = ${inter.city}, departement = ${inter.department},
            commentaire = ${inter.comments}, domaines = ${inter.domain}, email = ${inter.email},
            telephone = ${inter.phoneTel}, telephone2 = ${inter.phoneTelSecond}, fax = ${inter.fax},
            portable = ${inter.mobile}, codecommune = ${inter.cityCode}, codecedex = ${inter.cedexCode},
            autrereference = ${inter.otherReference}, codepostal = ${inter.codepostal},
            codegestionnaire = ${inter.contributorCode}, jobexecutionid = ${inter.jobexecutionid},
            horairespublic = ${inter.publicSchedule}, horaires = ${inter.schedule}, loginmaj = $user, datemaj = now()
          where codesandre = ${inter.sandre}""".executeUpdate()

  override def insertWithConnection(inter: ContributorSandre, user: Option[String])(implicit c: Connection): Int =
    // Takes the next code on the caller's connection, so within synchro's transaction each insert
    // sees the code used by the previous one.
    insertSandre(getMaxWC() + 1, inter, user)

  /**
   * Separate from insertWithConnection because insertwithContactWC needs the code before
   * inserting, so the contact can point to it.
   */
  private def insertSandre(id: Int, inter: ContributorSandre, user: Option[String])(implicit c: Connection): Int =
    SQL"""INSERT INTO intervenants(codeintervenant, nom, siret, codesandre, datecreation, statut, datemiseajour, auteur,
            mnemonique, boitepostale, complementadresse, rue, lieudit, ville, departement, commentaire, domaines, email,
            telephone, telephone2, fax, portable, codecommune, codecedex, autrereference, codepostal, codegestionnaire,
            jobexecutionid, horairespublic, horaires, loginmaj, datemaj)
          VALUES ($id, ${inter.name}, ${inter.siret}, ${inter.sandre}, ${inter.creationDate.map(_.toDate)},
            ${inter.status}, ${inter.updateDate.map(_.toDate)}, ${inter.auteur}, ${inter.mnemonique}, ${inter.postalBox},
            ${inter.addressComplement}, ${inter.road}, ${inter.statePlace}, ${inter.city}, ${inter.department},
            ${inter.comments}, ${inter.domain}, ${inter.email}, ${inter.phoneTel}, ${inter.phoneTelSecond}, ${inter.fax},
            ${inter.mobile}, ${inter.cityCode}, ${inter.cedexCode}, ${inter.otherReference}, ${inter.codepostal},
            ${inter.contributorCode}, ${inter.jobexecutionid}, ${inter.publicSchedule}, ${inter.schedule}, $user,
            now())""".executeUpdate()

  override def existByMmemonique(mmeno: String): Boolean = database.withConnection { implicit c =>
    // True when at least one row has exactly this mnemonique.
    SQL"select count(codeintervenant) from intervenants where mnemonique = $mmeno".as(scalar[Int].single) > 0
  }

  override def existByNom(name: String): Boolean = getByNom(name).isDefined

  override def getByNom(name: String): Option[Long] = database.withConnection { implicit c =>
    // singleOpt gives None when no row has the name. LIMIT 1 makes it return one of the codes,
    // rather than fail, when several rows share the name.
    SQL"select codeintervenant from intervenants where nom = $name LIMIT 1".as(long("codeintervenant").singleOpt)
  }

  override def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int = database.withTransaction { implicit c =>
    // Only the name, the job execution and the update login and date are set; every other column
    // is left to its default. getMaxWC is evaluated before the statement and bound as a parameter.
    SQL"""INSERT INTO intervenants(codeintervenant, nom, jobexecutionid, loginmaj, datemaj)
          VALUES (${getMaxWC() + 1}, $name, $jobExecutionId, $user, now())""".executeUpdate()
  }

  override def existByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]): Boolean =
    getByNomAndEmailAndTel(name, email, tel).isDefined

  /**
   * An absent email or phone matches a contributor that has none.
   */
  override def getByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]): Option[Long] =
    database.withConnection { implicit c =>
      // 'is not distinct from' treats two nulls as equal, so Some(value) matches only rows holding
      // that exact value and never a null one.
      SQL"""select codeintervenant from intervenants
            where nom = $name and email is not distinct from $email and telephone is not distinct from $tel LIMIT 1"""
        .as(long("codeintervenant").singleOpt)
    }

  override def insertwithContact(intervenant: ContributorSandre, user: Option[String]): (Int, Int) =
    database.withTransaction { implicit c => insertwithContactWC(intervenant, user) }

  /**
   * Inserts the contributor, then a contact that it manages (codegestionnaire), holding its name, its
   * company name, its title and its means of contact. Returns the rows inserted in each table.
   */
  override def insertwithContactWC(inter: ContributorSandre, user: Option[String])(implicit c: Connection): (Int, Int) = {
    // The contributor is inserted first under its code, so the contact's codegestionnaire names an
    // existing contributor.
    val id = getMaxWC() + 1
    val contributorResult = insertSandre(id, inter, user)
    // Contact codes come from the contacts table's own maximum, independent of contributor codes;
    // with an empty contacts table the first is 1.
    val contactId = SQL"select coalesce(max(codecontact), 0) from contacts".as(scalar[Int].single) + 1
    val contactResult =
      // Only the fields listed here reach the contact. The road, city name and SIRET stay on the
      // contributor alone.
      SQL"""INSERT INTO contacts(codecontact, nom, raisonsocial, titre, email, telephone, telephone2, fax, telportable,
              codepostal, codecommune, complementadresse, codegestionnaire)
            VALUES ($contactId, ${inter.name}, ${inter.raisonsociale}, ${inter.titre}, ${inter.email}, ${inter.phoneTel},
              ${inter.phoneTelSecond}, ${inter.fax}, ${inter.mobile}, ${inter.codepostal}, ${inter.cityCode},
              ${inter.addressComplement}, $id)""".executeUpdate()
    (contributorResult, contactResult)
  }

  /**
   * Whether a city of this name has this postal code.
   */
  override def existMyCommune(commune: String, cp: String): Boolean = database.withConnection { implicit c =>
    // The name match ignores case by applying upper on both sides, while the postal code must
    // match exactly. A city with several postal codes in communes_cp matches on any one of them.
    SQL"""select count(c.codecommune) from communes c inner join communes_cp cp on (cp.codecommune = c.codecommune)
          where upper(c.nom) = upper($commune) and cp.codepostal = $cp""".as(scalar[Int].single) > 0
  }

  override def updateLocalisation(user: String, id: String, x: Double, y: Double, projection: Double): Int =
    database.withConnection { implicit c =>
      // The id arrives as text and is compared with codeintervenant cast to varchar, so "12"
      // matches code 12 but "012" does not. projection is narrowed with toLong, which drops any
      // fraction.
      SQL"""UPDATE intervenants set x = $x, y = $y, typeprojection = ${projection.toLong}, loginmaj = $user, datemaj = now()
            where cast(codeintervenant as varchar) = $id""".executeUpdate()
    }

  /**
   * Writes the address that req gives (a one-line address) on the contributors with this SIRET.
   */
  override def updateAdres(req: String, siret: String): Int = database.withConnection { implicit c =>
    // Every row with this SIRET gets the same street value. The result is the number of rows
    // changed, 0 when no row has the SIRET.
    SQL"UPDATE intervenants set rue = $req where siret = $siret".executeUpdate()
  }
}
