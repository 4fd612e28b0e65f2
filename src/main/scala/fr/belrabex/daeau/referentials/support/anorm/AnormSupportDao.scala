/*
 * Keeps the analyses_supports reference table in step with the database through Anorm, and tracks
 * where each support code is used in samples, operation points and per-qualitometer analysis
 * tables. Public methods borrow a connection or transaction from the injected Database and hand
 * off to variants that take an implicit Connection, so several writes can share one transaction.
 * Sandre imports run through synchro, which updates existing codes and inserts new ones. Usage
 * counting, purge and replace all build analyses_ table names from qualitometer codebss values and
 * probe each table under a savepoint before touching it.
 */
package fr.belrabex.daeau.referentials.support.anorm

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.support.domain._
import fr.belrabex.daeau.referentials.support.itf.SupportDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

import scala.util.{Failure, Success, Try}

/**
 * Both constructor parameters are implicit: db supplies every connection and transaction here, and
 * logUtil is used only to log a failed table probe in getCountDelete.
 */
class AnormSupportDao @Inject() (implicit db: Database, logUtil : LogUtil) extends SupportDao {

  /**
    * Get all supports for EDILABO
    *
    * @param campaignId campaign id
    * @return
    */
  override def getAllSupportEDILABO(campaignId: Double, paramId: Seq[String]): Seq[SupportEDILABO] = db.withConnection {
    // Anorm expands the paramId sequence into one bound parameter per element inside IN. Rows
    // lacking a unit, fraction or support are dropped, and distinct merges a support shared by
    // several parameters into one row.
    implicit c =>
      SQL"""
          select distinct code, nom
          from campagnes_parametres,
            analyses_supports
          where codecampagne = $campaignId
            and codeparametre in ($paramId)
            and codesupport = code
            and codeunite notnull
            and codefraction notnull
            and codesupport notnull
    """.as(SupportEDILABO.parser.*)
  }

  override def getAllSupportEDILABO(campaignId: Double): Seq[SupportEDILABO] = db.withConnection {
    implicit c =>
      // The subquery picks the parameters of the same campaign that the outer filter already
      // selects, so this returns supports for every parameter of the campaign.
      SQL"""
          select distinct code, nom
          from campagnes_parametres,
            analyses_supports
          where codecampagne = $campaignId
            and codeparametre in (select  codeparametre from campagnes_parametres  where codecampagne = $campaignId )
            and codesupport = code
            and codeunite notnull
            and codefraction notnull
            and codesupport notnull
    """.as(SupportEDILABO.parser.*)
  }

  /**
    * Get the map fraction-support
    *
    * @return the map fraction-support
    */
  override def getFractionSupportMap(): Map[String, String] = db.withConnection { implicit c =>
    // Columns are read by position: 1 is the fraction code and 2 is its support code.
    val parser = SqlParser.str(1) ~ SqlParser.str(2)

    val result = SQL"SELECT code, codesupport FROM analyses_fractions WHERE codesupport IS NOT NULL"
      .as(parser.*)

    // Built from ordered pairs, so if a fraction code came back twice the later row would
    // overwrite the earlier one in the map.
    Map(result.map { case a ~ b => a -> b }:_*)
  }

  /**
    * Get all support
    *
    * @return found support
    */
  override def getAll(): Seq[Support] = db.withConnection {
    implicit c =>
      SQL"select code,nom, statut, datecreation, datemodification ,auteur, commentaires, nominternational , actif, jobExecutionId from analyses_supports".as(Support.parser.*)
  }

  /**
    * Get all support light
    *
    * @return found support
    */
  override def getAllLight(): Seq[SupportLight] = db.withConnection {
    implicit c =>
      SQL"select code,nom from analyses_supports".as(SupportLight.parser.*)
  }

  /**
    * Get a support by its code
    *
    * @param code support code
    * @return found support
    */
  override def get(code: String) = db.withConnection {
    implicit c =>
      // singleOpt yields None when no row matches and fails if more than one row shares the code.
      SQL"select code,nom, statut, datecreation, datemodification ,auteur, commentaires, nominternational,  actif, jobExecutionId from analyses_supports where code=$code".as(Support.parser.singleOpt)
  }

  /**
    * Insert a new support in database
    *
    * @param support support to insert
    * @return 1
    */
  override def insert(support: Support) = db.withConnection {
    implicit c =>
      insertWithConnection(support)
  }

  /**
   * The Boolean from execute() is discarded, and the method returns 1 once the insert completes
   * without throwing.
   */
  def insertWithConnection(support: Support)(implicit c: Connection): Int = {
    SQL"""insert into analyses_supports(code,nom,statut,datecreation,datemodification,auteur,commentaires,nominternational,
                   actif,
                   jobExecutionId)
                 values(${support.code},${support.name},${support.status},${support.creationDate.map(_.toDate)},${support.updateDate.map(_.toDate)},${support.author},${support.comment},${support.internationalName},
                ${support.actif},
                ${support.jobExecutionId})""".execute()
    1
  }

  /**
   * Turns a Sandre status label into the numeric code stored in statut, e.g. Some("Validé") gives
   * "2". None or any other label gives an empty string.
   */
  private def sandreStatus(state: Option[String]): String = state match {
    case Some("Proposition") => "0"
    case Some("Provisoire") => "1"
    case Some("Validé") => "2"
    case Some("Gelé") => "3"
    case _ => ""
  }

  /**
   * Same column layout as the Support insert, but statut comes from sandreStatus and nom from the
   * optional label.
   */
  def insertWithConnection(support: SupportSandre)(implicit c: Connection): Int = {
    SQL"""insert into analyses_supports(code,nom,statut,datecreation,datemodification,auteur,commentaires,nominternational,
                   actif,
                   jobExecutionId)
                 values(${support.code},${support.label},${sandreStatus(support.state)},${support.creationDate.map(_.toDate)},${support.updateDate.map(_.toDate)},${support.author},${support.comment},${support.internationalName},
                ${support.actif},
                ${support.jobExecutionId})""".execute()
    1
  }

  override def create(support: SupportInput) = db.withConnection { implicit c => createWC(support) }

  /**
   * Unlike insertWithConnection, executeUpdate returns the real affected-row count, paired with
   * the code so callers know which row was written.
   */
  override def createWC(support: SupportInput)(implicit c: Connection): (String, Int) = {
    val result: Int =
    SQL"""INSERT INTO analyses_supports(code,
                   nom,
                   statut,
                   datecreation,
                   datemodification,
                   auteur,
                   commentaires,
                   nominternational,
                   actif,
                   jobExecutionId)
                VALUES (
                ${support.code},
                ${support.name},
                ${support.status},
                ${support.creationDate.map(_.toDate)},
                ${support.updateDate.map(_.toDate)},
                ${support.author},
                ${support.comment},
                ${support.internationalName},
                ${support.actif},
                ${support.jobExecutionId}
                )""".executeUpdate()
    (support.code, result)
  }

  /**
    * Update a support
    *
    * @param support support to update
    * @return number of updated rows
    */
  def update(support: Support) = db.withConnection {
    implicit c =>
      updateWithConnection(support)
  }

  /**
   * The row is found by code, which is never rewritten. The result is 0 when no support has that
   * code.
   */
  def updateWithConnection(support: Support)(implicit c: Connection) = {
    SQL"""update analyses_supports set
                 nom=${support.name},
                 statut=${support.status},
                 datecreation=${support.creationDate.map(_.toDate)},
                 datemodification=${support.updateDate.map(_.toDate)},
                 auteur=${support.author},
                 commentaires=${support.comment},
                 nominternational=${support.internationalName},
                 actif = ${support.actif},
                 jobExecutionId= ${support.jobExecutionId}
                  where code=${support.code}""".executeUpdate()
  }

  /**
   * label.get throws NoSuchElementException when the label is None, whereas the insert variant
   * simply binds it as an optional value.
   */
  def updateWithConnection(support: SupportSandre)(implicit c: Connection): Int = {

    val statut = sandreStatus(support.state)

    SQL"""update analyses_supports set
                 nom=${support.label.get},
                 statut=$statut,
                 datecreation=${support.creationDate.map(_.toDate)},
                 datemodification=${support.updateDate.map(_.toDate)},
                 auteur=${support.author},
                 commentaires=${support.comment},
                 nominternational=${support.internationalName},
                 actif = ${support.actif},
                 jobExecutionId= ${support.jobExecutionId}
                  where code=${support.code}""".executeUpdate()
  }

  /**
   * Runs in one transaction and folds into (updated, inserted). For three supports where only the
   * first exists, the result is (1, 0) with insertandupdate false, or (1, 2) with it true. An
   * exception rolls back the whole batch.
   */
  def synchro(listSupport: Seq[SupportSandre], insertandupdate: Boolean) = db.withTransaction { implicit c =>
    listSupport.foldLeft((0, 0))((result, support) => {
      // The lookup runs on the transaction c, so rows inserted earlier in this sync are visible.
      SQL"select code,nom, statut, datecreation, datemodification ,auteur, commentaires, nominternational,  actif, jobExecutionId from analyses_supports where code=${support.code}".as(Support.parser.singleOpt) match {
        case Some(y) => {
          // The counter goes up even if executeUpdate touched zero rows.
          updateWithConnection(support)
          (result._1 + 1, result._2)
        }
        case None => {
          if (insertandupdate) {
            insertWithConnection(support)
            (result._1, result._2 + 1)
          }
          else {
            result
          }
        }
      }
    })
  }

  /**
    * Get the count of support
    *
    * @return the count
    */
  override def getCount() = db.withConnection { implicit c =>
    // count(code) skips rows whose code is null.
    SQL"select count(code) from analyses_supports".as(scalar[Int].single)
  }

  /**
    * Delete a support
    *
    * @param code support code
    * @return number of deleted rows
    */
  override def delete(code: String) = db.withTransaction { implicit c =>
    // Returns the number of rows removed from analyses_supports. References elsewhere are not
    // checked here.
    deleteSupport(code)
  }

  override def getCountDelete(code: String) = db.withTransaction { implicit c =>
    // Adds up references to the code: samples whose main support it is, operation points whose
    // biological support, cast to text, equals it, and rows in each reachable analyses_ table.
    var result = 0

    result += SQL"SELECT count(numprelevement) FROM prelevements WHERE codesupportprincipal=$code".as(scalar[Int].single)
    result += SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE cast(supportbiologique as varchar)=$code".as(scalar[Int].single)

    val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(SqlParser.str("codebss").*)
    qualitometers.foreach { codeBss =>
      // Separators are replaced to form a table suffix, e.g. codebss "07-8X/01" probes table
      // analyses_07_8X_01.
      val qualitometer = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')

      // The probe may fail when the table does not exist. Rolling back to this savepoint undoes
      // only the failed statement, so later queries in the same transaction can still run.
      val save = c.setSavepoint()
      // #$ splices the suffix into the SQL text rather than binding it, because a table name
      // cannot be a bound parameter.
      Try(SQL"SELECT numanalyse FROM analyses_#$qualitometer limit 1".as(scalar[Double].singleOpt)) match {
        case Success(_) => {
          c.releaseSavepoint(save)
          result += SQL"SELECT count(numanalyse) FROM analyses_#$qualitometer WHERE codesupport=$code".as(scalar[Int].single);
        }
        case Failure(err) => {
          c.rollback(save)
          // Unreachable tables are logged and left out of the count, so the method still returns a
          // total.
          logUtil.error(err.getMessage)
        }
      }
    }

    result
  }

  private def deleteSupport(code: String): Int = db.withTransaction { implicit c =>
    SQL"DELETE FROM analyses_supports WHERE code = $code".executeUpdate()
  }

  override def purge() = db.withTransaction { implicit c =>
    val listOfCodes = SQL"SELECT Distinct code FROM analyses_supports".as(SqlParser.str("code").*)

    val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(SqlParser.str("codebss").*)
    // Keeps only codes that exists finds unused in samples, operation points and analysis tables.
    val listOfFinaleCodes = listOfCodes.filter(x => !exists(x, qualitometers))

    listOfFinaleCodes.foreach(x => delete(x))
    // After the per-code deletes, rows with an empty or null code are removed. These are not
    // included in the returned count.
    SQL"DELETE FROM analyses_supports WHERE code = '' or code is null".executeUpdate()
    // Returns how many unused codes were passed to delete, not the rows the final cleanup removed.
    listOfFinaleCodes.size
  }

  /**
   * Checks in order, only continuing while the total is still zero: samples first, then operation
   * points if the code parses as a number ("12" becomes 12.0; "ABC" skips this step), then every
   * analyses_ table.
   */
  private def exists(code: String, qualitometers: Seq[String]): Boolean = db.withTransaction { implicit c =>
    var total = SQL"select count(numprelevement) from prelevements where codesupportprincipal=${code.toString}".as(scalar[Int].singleOpt).getOrElse(0)
    if (total == 0)
      total = Try(code.toDouble).toOption.map(d => SQL"select count(codequalitometre) from qualitometres_points_operations where supportbiologique=$d".as(scalar[Int].singleOpt).getOrElse(0)).getOrElse(0)

    if (total == 0) {
      for (codeBss <- qualitometers) {
        val qualitometer = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')

        val save = c.setSavepoint()
        Try(SQL"SELECT numanalyse FROM analyses_#$qualitometer limit 1".as(scalar[Double].singleOpt)) match {
          case Success(_) => {
            c.releaseSavepoint(save)
            total += SQL"select count(numanalyse) from analyses_#$qualitometer where codesupport=${code.toString}".as(scalar[Int].singleOpt).getOrElse(0)
          }
          case Failure(err) => {
            c.rollback(save)
            // Unlike getCountDelete, an unreachable table raises an exception here, which ends
            // purge and rolls back its transaction.
            throw new Exception(err.getMessage)
          }
        }

      }
    }

    total > 0
  }

  /**
   * Repoints every reference from code to newCode in samples, operation points and each analyses_
   * table, and returns the total number of updated rows. The analyses_supports row itself is left
   * unchanged.
   */
  override def replace(code: String, newCode: String) = db.withTransaction { implicit c =>

    var result: Int = 0
    result += SQL"UPDATE prelevements set codesupportprincipal=${newCode.toString} WHERE codesupportprincipal=${code.toString}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set supportbiologique=${newCode.toDouble} WHERE supportbiologique=${code.toDouble}".executeUpdate()

    val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(SqlParser.str("codebss").*)
    qualitometers.foreach { codeBss =>
      val qualitometer = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')

      val save = c.setSavepoint()
      Try(SQL"SELECT numanalyse FROM analyses_#$qualitometer limit 1".as(scalar[Double].singleOpt)) match {
        case Success(_) => {
          c.releaseSavepoint(save)
          result += SQL"UPDATE analyses_#$qualitometer set codesupport=$newCode WHERE codesupport=$code".executeUpdate()
        }
        case Failure(err) => {
          c.rollback(save)
          // Rethrowing after the savepoint rollback makes withTransaction undo every update done
          // so far, so references are never moved only partly.
          throw new Exception(err.getMessage)
        }
      }

    }

    result
  }
}
