/*
 * Reads and writes contacts through Anorm on the injected Play Database. Each public method opens
 * its own connection or transaction for its statements. Create takes a table lock, then picks the
 * next id from the current maximum. Delete, getCountDelete, replace and exists all touch the same
 * twelve places where other tables refer to a contact, by nulling, counting, repointing or probing
 * them. Purge combines exists and delete, and getContactsTable builds a filtered listing from
 * optional criteria.
 */
package fr.belrabex.daeau.referentials.contact

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.contact.input.{ContactInput, ContactTableInput}
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormContactDao @Inject()(implicit database: Database, logUtil: LogUtil) extends ContactDao {
  /**
   * Spliced verbatim into the select statements through the #$ form, so it is SQL text and not a
   * bound value; getAll uses select * instead.
   */
  val columns = "codecontact, nom, adresse, codepostal, codecommune, telephone, fax, comptebancaire," +
    "telbureau, telportable, email, raisonsocial, titre, telephone2, commentaire, codecedex, codegestionnaire," +
    "datenaissance, refusnewsletterdate, refusnewsletterlogin, fonction, cedex, complementadresse, civilite," +
    "identifiant, codepays, x, y, typeprojection"

  /**
   * Returns None when no row has this code; the $code in the interpolated string is sent as a
   * bound parameter.
   */
  override def get(code: Int): Option[Contact] = {
    database.withConnection { implicit c =>
      SQL"select #$columns from contacts where codecontact=$code"
        .on('code -> code).as(Contact.parser.singleOpt)
    }
  }

  /**
   * Exact match on identifiant; gives an empty Seq when nothing matches.
   */
  override def getByIdentifier(identifier: String): Seq[Contact] = {
    database.withConnection { implicit c =>
      SQL"select #$columns from contacts where identifiant=$identifier".as(Contact.parser.*)
    }
  }

  override def getByName(name: String): Seq[Contact] = {
    database.withConnection { implicit c =>
      SQL"select #$columns from contacts where nom=$name".as(Contact.parser.*)
    }
  }

  /**
   * Reads every column of every row; Contact.parser picks out the columns it needs.
   */
  override def getAll(): Seq[Contact] = {
    database.withConnection { implicit c =>
      SQL"select * from contacts".as(Contact.parser.*)
    }
  }

  /**
   * An aggregate always returns exactly one row, so single holds even on an empty table (result
   * 0).
   */
  override def getCount(): Int = {
    database.withConnection { implicit c =>
      SQL"select count(codecontact) from contacts".as(scalar[Int].single)
    }
  }

    // Overwrites every listed column, so a None field becomes NULL; codecontact and codecedex are
    // not written. Returns the number of rows changed, which is 0 when no contact has contact.id.
    override def update(contact: Contact): Int = {
      val resultUpdate = database.withConnection { implicit c =>
        SQL"""
           update contacts set
           nom = ${contact.name},
           adresse = ${contact.address},
           codepostal = ${contact.postalBox},
           codecommune = ${contact.cityCode},
           telephone = ${contact.phoneTel},
           fax = ${contact.fax},
           comptebancaire = ${contact.bankCode},
           telbureau = ${contact.desktopTel},
           telportable = ${contact.mobile},
           email = ${contact.email},
           raisonsocial = ${contact.socialReason},
           titre = ${contact.title},
           telephone2 = ${contact.phoneTelSecond},
           commentaire = ${contact.comment},
           codegestionnaire = ${contact.contributor},
           datenaissance = ${contact.birthdate.map(_.toDate)},
           fonction = ${contact.contactFunction},
           refusnewsletterdate = ${contact.noNewsLetterDate.map(_.toDate)},
           refusnewsletterlogin = ${contact.noNewLetterLogin},
           cedex = ${contact.cedex},
           complementadresse = ${contact.additionalAddress},
           civilite = ${contact.civility},
           identifiant = ${contact.identifier},
           codepays = ${contact.countryCode},
           x = ${contact.x},
           y = ${contact.y},
           typeprojection = ${contact.projection}
           where codecontact = ${contact.id}""".executeUpdate()
      }

      resultUpdate
  }

  /**
   * Returns the inserted row count paired with the id given to the new contact.
   */
  override def create(contactInput: ContactInput): (Int, Int) = {
    database.withTransaction { implicit c =>
      // The lock is held until this transaction ends, so two concurrent creates cannot both read
      // the same maximum and insert the same id.
      SQL"LOCK TABLE contacts IN SHARE ROW EXCLUSIVE MODE".execute()
      // The max is read back through the column named "coalesce" as a Double. An empty table gives
      // 0 + 1 = 1, and a maximum of 41 gives 42.
      val id = SQL"select coalesce(max(codecontact),0) from contacts".as(double("coalesce").single) + 1

      val result = SQL"""
            INSERT INTO contacts("codecontact", "nom", "adresse", "codepostal",
            "codecommune", "telephone", "fax", "comptebancaire", "telbureau", "telportable", "email",  "raisonsocial",
            "titre", "telephone2", "commentaire", "codegestionnaire", "datenaissance", "fonction", "refusnewsletterdate",
            "refusnewsletterlogin", "cedex", "complementadresse", "civilite", "identifiant", "codepays", "x", "y", "typeprojection")
            values ($id, ${contactInput.name}, ${contactInput.address}, ${contactInput.postalBox}, ${contactInput.cityCode}, ${contactInput.phoneTel},
            ${contactInput.fax}, ${contactInput.bankCode}, ${contactInput.desktopTel}, ${contactInput.mobile}, ${contactInput.email},
            ${contactInput.socialReason}, ${contactInput.title}, ${contactInput.phoneTelSecond}, ${contactInput.comment},
            ${contactInput.contributor}, ${contactInput.birthdate.map(_.toDate)}, ${contactInput.contactFunction}, ${contactInput.noNewsLetterDate.map(_.toDate)},
            ${contactInput.noNewLetterLogin}, ${contactInput.cedex}, ${contactInput.additionalAddress}, ${contactInput.civility}, ${contactInput.identifier}, ${contactInput.countryCode},
            ${contactInput.x}, ${contactInput.y}, ${contactInput.projection})
      """.executeUpdate()

    (result, id.toInt)
    }
  }

  /**
   * Clears the twelve reference columns before removing the contact, all in one transaction, so a
   * failing statement rolls every change back. Only the final DELETE's count is returned, which is
   * 0 when the contact does not exist. The code is bound as Int for the first two tables and as
   * Double from qualitometres onward.
   */
  override def delete(code: Int): Int = database.withTransaction { implicit c =>
    SQL"UPDATE piezometres set codecontact=null WHERE codecontact=$code"
      .executeUpdate()

    SQL"UPDATE pluviometres set codecontact=null WHERE codecontact=$code"
      .executeUpdate()

    SQL"UPDATE qualitometres set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE stations_hydro set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE lien_piezo_intervenants set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE lien_pluvio_intervenants set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE lien_qualito_intervenants set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE lien_hydro_intervenants set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE utilisateurs set codecontact=null WHERE codecontact=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE qualitometres_points_operations set contactproducteur=null WHERE contactproducteur=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE qualitometres_points_operations set contactpreleveur=null WHERE contactpreleveur=${code.toDouble}"
      .executeUpdate()

    SQL"UPDATE qualitometres_points_operations set contactdeterminateur=null WHERE contactdeterminateur=${code.toDouble}"
      .executeUpdate()

    SQL"DELETE FROM contacts WHERE codecontact=${code.toDouble}"
      .executeUpdate()
  }

  /**
   * Sums references over the same twelve places that delete clears. A contact on three piezometres
   * and one user gives 4. A point operation naming the contact in two roles counts twice.
   */
  override def getCountDelete(code: Int): Int = {
    database.withTransaction { implicit c =>
      // The counts run in the same order as the updates in delete.
      var result: Int = 0
      result += SQL"SELECT count(codepiezometre) FROM piezometres WHERE codecontact=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codepluviometre) FROM pluviometres WHERE codecontact=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codequalitometre) FROM qualitometres WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codestation) FROM stations_hydro WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecontact) FROM lien_piezo_intervenants WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecontact) FROM lien_pluvio_intervenants WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecontact) FROM lien_qualito_intervenants WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecontact) FROM lien_hydro_intervenants WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecontact) FROM utilisateurs WHERE codecontact=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE contactproducteur=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE contactpreleveur=${code.toDouble}"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE contactdeterminateur=${code.toDouble}"
        .as(scalar[Int].single)
      result
    }
  }
  // Contacts with no references from other tables.
  override  def purge(): Int = {
    database.withTransaction { implicit c =>
      // Runs inside this transaction, but exists and delete each open their own connection through
      // the database.
      val listOfCodes = SQL"""SELECT DISTINCT codecontact FROM contacts""".as(int("codecontact").*)
      logUtil.info("Found " + listOfCodes.size + " contacts")
      // Keeps only codes that have no reference anywhere.
      val listOfFinaleCodes = listOfCodes.filter(!exists(_))
      logUtil.info("Found " + listOfFinaleCodes.size  + " contacts to delete")
      // Each delete still nulls the twelve columns first, which changes nothing for an
      // unreferenced contact.
      listOfFinaleCodes.foreach(delete)
      // Returns how many contacts were chosen, not a sum of row counts.
      listOfFinaleCodes.size
    }
  }

  /**
   * Stops querying as soon as one count is non-zero, so a contact referenced by a piezometre costs
   * a single query. A missing row reads as 0.
   */
  private def exists(code: Int): Boolean = {
    database.withTransaction { implicit c =>
      var total: Int = SQL"SELECT COUNT(codepiezometre) FROM piezometres WHERE codecontact=$code".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0) {
        total = SQL"SELECT COUNT(codepluviometre) FROM pluviometres WHERE codecontact=$code"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codequalitometre) FROM qualitometres WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codestation) FROM stations_hydro WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codecontact) FROM lien_piezo_intervenants WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codecontact) FROM lien_pluvio_intervenants WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codecontact) FROM lien_qualito_intervenants WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codecontact) FROM lien_hydro_intervenants WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        total = SQL"SELECT COUNT(codecontact) FROM utilisateurs WHERE codecontact=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      if (total == 0) {
        // Checks all three role columns in one query, where getCountDelete uses three.
        total = SQL"SELECT COUNT(codequalitometre) FROM qualitometres_points_operations WHERE contactproducteur=${code.toDouble} or contactpreleveur=${code.toDouble} or contactdeterminateur=${code.toDouble}"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }
      total > 0
    }
  }

  /**
   * Repoints every reference from code to newCode and returns the total rows updated across all
   * twelve statements. The old contact row is left in place, and nothing checks that newCode
   * exists.
   */
  override def replace(code: Int, newCode: Int): Int = {
    database.withTransaction { implicit c =>
      var result: Int = 0
      result += SQL"UPDATE piezometres set codecontact=$newCode WHERE codecontact=$code"
        .executeUpdate()

      result += SQL"UPDATE pluviometres set codecontact=$newCode WHERE codecontact=$code"
        .executeUpdate()

      result += SQL"UPDATE qualitometres set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE stations_hydro set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE lien_piezo_intervenants set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE lien_pluvio_intervenants set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE lien_qualito_intervenants set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE lien_hydro_intervenants set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE utilisateurs set codecontact=${newCode.toDouble} WHERE codecontact=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE qualitometres_points_operations set contactproducteur=${newCode.toDouble} WHERE contactproducteur=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE qualitometres_points_operations set contactpreleveur=${newCode.toDouble} WHERE contactpreleveur=${code.toDouble}"
        .executeUpdate()

      result += SQL"UPDATE qualitometres_points_operations set contactdeterminateur=${newCode.toDouble} WHERE contactdeterminateur=${code.toDouble}"
        .executeUpdate()

      result
    }
  }

  override def getContactsTable(input: ContactTableInput): Seq[ContactTableLine] = {
    // Builds one parenthesised OR group from the role flags. Only the first true flag opens "(",
    // and only the consultant step closes it. For example, isAdmin and labo true give " and
    // (u.isAdmin = '1' or u.labo = '1')". With no flag set, every step yields "".
    val isAdminCrit = if (input.isAdmin.getOrElse(false)) " and (u.isAdmin = '1'" else ""

    val metadataCrit = if (input.metadata.getOrElse(false)) {
      if(isAdminCrit.isEmpty){
        " and (u.metadata = '1'"
      } else {
        isAdminCrit + " " +
        "or u.metadata = '1'"
      }
    } else {
      isAdminCrit
    }

    val laboCrit = if (input.labo.getOrElse(false)) {
      if(metadataCrit.isEmpty){
        " and (u.labo = '1'"
      } else {
        metadataCrit + " " +
        "or u.labo = '1'"
      }
    } else metadataCrit

    // The closing parenthesis is added here whether or not consultant is set, but only when an
    // earlier flag opened the group.
    val consultantCrit =  if(input.consultant.getOrElse(false)){
      if(laboCrit.isEmpty){
        " and (u.consultant = '1')"
      } else {
        laboCrit + " " +
        "or u.consultant = '1')"
      }
    } else {
      if(laboCrit.isEmpty) "" else laboCrit + ")"
    }

    // City and country values are passed to the query as parameters
    val filters: Seq[(String, NamedParameter)] = Seq(
      input.city.map(c => (" and codecommune = {city}", ("city" -> c): NamedParameter)),
      input.countryCode.map(c => (" and codepays = {countryCode}", ("countryCode" -> c): NamedParameter))
    ).flatten

    // The city and country clauses come before the role group, and each begins with " and ", so
    // they all chain onto "where true".
    val criterias = filters.map(_._1).mkString("") + consultantCrit

    // SQL(...) is used rather than the interpolator so the {city} and {countryCode} placeholders
    // can be bound by .on. The left join keeps only users with no end date or a future one, and
    // person is true when such a user joins. Role criteria test u, so they keep only contacts with
    // a matching active user. Group by merges the rows that repeat when several active users share
    // one contact.
    database.withTransaction { implicit c =>
      SQL(s"""select c.codecontact,
                           nom,
                           codepostal,
                           getTownName(codecommune) commune,
                           telephone,
                           telbureau,
                           telportable,
                           email,
                           raisonsocial,
                           codepays,
                           CASE WHEN u.codecontact is null THEN false ELSE true END as person
                    from contacts c
                        left join utilisateurs u on (c.codecontact = u.codecontact and (u.datefin is null OR u.datefin > now()))
                    where true $criterias
                    group by c.codecontact, nom, codepostal, commune, telephone, telbureau, telportable, email, raisonsocial, codepays, person;""")
        .on(filters.map(_._2): _*)
        .as(ContactTableLine.parser.*)
    }
  }

}
