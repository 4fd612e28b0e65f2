package fr.belrabex.daeau.referentials.sandreCode.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.daeau.referentials.sandreCode.model.{SandreCode, SandreCodeReferencial}
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

class AnormSandreCodeDao @Inject() (implicit database: Database) extends SandreCodeDao {
  /**
    * Get every codes_sandre and its metadata
    *
    * @return List of codes_sandre
    */
  override def getAll(): Seq[SandreCode] = database.withConnection(implicit connection => {
    SQL"select * from codes_sandre".as(SandreCode.parser.*)
  })

  /**
    * Replace a sandre code in sandre table (delete then insert)
    *
    * @param user user who execute the action
    * @return
    */
  override def addSandreCode(sandreCode : SandreCode, user: Option[String] = None): Int =
    database.withTransaction(implicit c =>
      updateSandreCodeWC(sandreCode, user)
    )

  /**
    * Replace a sandre code in sandre table (delete then insert)
    *
    * @param sandreCode Code to write
    * @param user user who updates this sandre code
    * @return Number of affected rows
    */
  override def updateSandreCode(sandreCode: SandreCode, user: Option[String] = None): Int =
    database.withTransaction(implicit c => {
      updateSandreCodeWC(sandreCode, user)
    })

  private def updateSandreCodeWC(sandreCode: SandreCode, user: Option[String] = None)(implicit c: Connection): Int =
    {
      // The result adds both row counts, so replacing an existing code returns 2 and writing a new
      // one returns 1.
      SQL"delete from codes_sandre where champ = ${sandreCode.field} and code = ${sandreCode.code}".executeUpdate() +
          SQL"""INSERT INTO codes_sandre(champ, code, libelle, commentaire, datecreation, datemodification,
                                        auteur, projet, codereference, mnemonique, statut, jobexecutionid, loginmaj, datemaj)
                  VALUES (
                    ${sandreCode.field},
                    ${sandreCode.code},
                    ${sandreCode.name},
                    ${sandreCode.comment},
                    ${sandreCode.creation.map(_.toDate)},
                    ${sandreCode.updateDate.map(_.toDate)},
                    ${sandreCode.author},
                    ${sandreCode.project},
                    ${sandreCode.reference},
                    ${sandreCode.mnemonique},
                    ${sandreCode.status},
                    ${sandreCode.jobExecutionId},
                    $user,
                    ${new DateTime().toDate})""".executeUpdate()
    }

  override def addReferencialSandreCode(sandreCode: SandreCode, login: String): Int = database.withTransaction( implicit c => {
    // Unlike updateReferencialSandreCode, no user is passed here, so loginmaj is written as null
    // while the referential row still records login. Replacing an existing code in a known field
    // returns 2 + 1 = 3.
    updateSandreCodeWC(sandreCode)(c) + updateReferencialCodeSandreWC(sandreCode, login)(c)
  })

  override def updateReferencialSandreCode(sandreCode: SandreCode, login: String): Int = database.withTransaction( implicit c => {
    updateSandreCodeWC(sandreCode, Some(login))(c) + updateReferencialCodeSandreWC(sandreCode, login)(c)
  })

  private def updateReferencialCodeSandreWC(sandreCode: SandreCode, login: String)(implicit c: Connection): Int = {
    // singleOpt allows at most one referential row per field. None means the field has no row yet,
    // so one is created; otherwise only its date and login are refreshed.
    SQL"select * from codes_sandre_referentiel where champ = ${sandreCode.field}".as(SandreCodeReferencial.parser.singleOpt) match {
      case None =>
        SQL"""Insert into codes_sandre_referentiel(champ, datemaj, usermaj) values (${sandreCode.field}, ${DateTime.now().toDate}, $login)""".executeUpdate
      case _ =>
        SQL"""UPDATE codes_sandre_referentiel SET datemaj = ${DateTime.now().toDate}, usermaj=$login WHERE champ=${sandreCode.field}""".executeUpdate
    }
  }

  /**
    * Find a sandre code from its label and table
    * @param field sandre's table
    * @param name sandre's label
    * @return a sandre code
    */
  def findByLibelle(field: String, name : String) : Option[SandreCode] = database.withConnection {
    implicit c =>
      // Try turns no match, several matches and any query error alike into None.
      Try {
        SQL("select * from codes_sandre where champ = {field} and libelle = {name}").on(
          Symbol("field") -> field,
            Symbol("name") -> name
        ).as(SandreCode.parser.single)
      }.toOption match {
        case Some(code) => Some(code)
        case None => None
      }
  }

  /**
    * Find sandre code from its code
    *
    * @param field the table
    * @param code the code sandre
    * @return optionnal sandre code
    */
  def findByCode(field: String, code : Int) : Option[SandreCode] = database.withConnection {
    implicit c =>
      SQL"select * from codes_sandre where champ = $field and code = $code".as(SandreCode.parser.singleOpt)
  }

  /**
    * Find sandre referential code from its code
    *
    * @param field the table
    * @return optionnal sandre referential code
    */
  override def findByCodeReferencial(field: String) : Option[SandreCodeReferencial] = database.withConnection {
    implicit c =>
      SQL"select * from codes_sandre_referentiel where champ = $field".as(SandreCodeReferencial.parser.singleOpt)
  }

  /**
    * Get every codes_sandre and its metadata from field
    * @param field table filter
    * @return List of referential codes_sandre
    */
  def getSandreList(field: String): Seq[SandreCode]= database.withConnection(implicit connection =>
    SQL("select * from codes_sandre where champ={field}").on(Symbol("field") -> field)
      .as(SandreCode.parser.*))

  override def insert(sandre: SandreCode, user: Option[String] = None) : Int = database.withConnection {
    c => insertWC(sandre, user)(c)
  }
  override def insertWC(sandre: SandreCode, user: Option[String] = None)(implicit connection: Connection) : Int =
    // datemaj comes from the database clock here, whereas updateSandreCodeWC stamps it with the
    // application clock.
    SQL"""INSERT INTO codes_sandre (champ, code, libelle, commentaire, datecreation, datemodification, auteur, projet, codereference, mnemonique, jobexecutionid, loginmaj, datemaj) VALUES (
           ${sandre.field},
           ${sandre.code},
           ${sandre.name},
           ${sandre.comment},
           ${sandre.creation.map(_.toDate)},
           ${sandre.updateDate.map(_.toDate)},
           ${sandre.author},
           ${sandre.project},
           ${sandre.reference},
           ${sandre.mnemonique},
           ${sandre.jobExecutionId},
           $user,
           now()
           )""".executeUpdate()

  /**
    * Create a sandre code from an entity if not exist (check only the code, not the label)
    * @param code A sandre entity
    * @param user a user id
    * @return The id created or already existing
    */
  override def createSandreCode(code: SandreCode, user: Option[String] = None): Int =
    // The existence check and the insert run in one transaction on the same connection.
    database.withTransaction { implicit c => createSandreCodeWC(code, user)
    }

  /**
    * @see createSandreCode but without transaction
    */
  override def createSandreCodeWC(code: SandreCode, user: Option[String] = None)(implicit connection: Connection): Int = {
    val count: Int =
      // count(*) always yields exactly one row, so single cannot fail for lack of rows.
      SQL"SELECT count(*) FROM codes_sandre WHERE champ=${code.field} AND code=${code.code}".as(scalar[Int].single)

    // An existing row with this field and code is left unchanged, even when its label differs.
    if(count == 0)
      insertWC(code, user)

    // The code is returned as given, whether it was just inserted or was already present.
    code.code
  }

  /**
    * Create a sandre code from an entity if not exist (check only the label, we assume the code is not set)
    * @param code A sandre entity
    * @param user a user id
    * @return The id created or already existing
    */
  override def createSandreCodeFromLabel(code: SandreCode, user: Option[String] = None): Int =
    database.withTransaction { implicit c =>
        createSandreCodeFromLabelWC(code, user)
    }

  /**
    * @see createSandreCodeFromLabel but without transaction
    */
  override def createSandreCodeFromLabelWC(code: SandreCode, user: Option[String] = None)(implicit connection: Connection): Int = {
    val count: Int =
      SQL"SELECT count(*) FROM codes_sandre WHERE champ=${code.field} AND libelle=${code.name}".as(scalar[Int].single)

    count match {
      case 0 =>
        val id: Int =
          // The new code is one above the highest code already used in this field, or 1 when the
          // field has no rows yet. With codes 1, 2 and 5 present, the next one is 6.
          SQL"SELECT coalesce(max(code)+1, 1) FROM codes_sandre WHERE champ=${code.field}".as(scalar[Int].single)

        insertWC(code.copy(code = id), user)

        id
      case _ =>
        // Reached only when at least one row has this label. .single needs exactly one row, so a
        // label repeated within the field raises an error instead of returning a code.
        SQL"SELECT code FROM codes_sandre WHERE champ=${code.field} AND libelle=${code.name}".as(scalar[Int].single)
    }
  }

  /**
    * Create a sandre code from an entity if not exist (check only the reference, we assume the code is not set)
    * @param code A sandre entity
    * @param user a user id
    * @return The id created or already existing
    */
  override def createSandreCodeFromReference(code: SandreCode, user: Option[String] = None): Int =
    database.withTransaction { implicit c =>
      createSandreCodeFromReferenceWC(code, user)
    }

  /**
    * @see createSandreCodeFromReference but without transaction
    */
  override def createSandreCodeFromReferenceWC(code: SandreCode, user: Option[String] = None)(implicit connection: Connection): Int = {
    val count: Int =
      SQL"SELECT count(*) FROM codes_sandre WHERE champ=${code.field} AND codereference=${code.reference}"
      .as(scalar[Int].single)

    if(count == 0) {
      val id: Int =
        SQL"SELECT coalesce(max(code)+1, 1) FROM codes_sandre WHERE champ=${code.field}"
          .as(scalar[Int].single)

      insertWC(code.copy(code = id), user)

      id
    } else
      // As with labels, .single needs exactly one row, so a reference repeated within the field
      // raises an error here.
      SQL"SELECT code FROM codes_sandre WHERE champ=${code.field} AND codereference=${code.reference}"
        .as(scalar[Int].single)
  }

  /**
    * Check existence of a label in sandre table
    * @param champ sandre's table
    * @param vale sandre's label
    * @return true if found, false otherwise
    */
  override def exist(champ: String, vale: String): Boolean = {
    database
      .withConnection(implicit c =>
        SQL"SELECT code from CODES_SANDRE WHERE champ=$champ and libelle = $vale ".as(scalar[Int].singleOpt)
      ).isDefined
  }
}
