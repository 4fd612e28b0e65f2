/*
 * Reads and writes fraction records in analyses_fractions through Anorm on a Play Database, and
 * scans the per-point analysis tables to count, replace or find uses of a fraction code. Most
 * writes come in two forms: one borrows a pooled connection, and one takes an implicit Connection
 * so a caller can group writes in one transaction, as synchro does. The insert and update paths
 * turn the state label into a status code through getFractionStatut, which reads a Sandre list;
 * createWC stores the state as given. getCountDelete, exists and replace list the BSS codes of
 * points that have operations and derive an analyses_<code> table name from each. They probe each
 * table inside a savepoint, so a probe that fails is logged and skipped without aborting the
 * enclosing transaction.
 */
package fr.belrabex.daeau.referentials.fraction.anorms

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.fraction.itf.FractionDao
import fr.belrabex.daeau.referentials.fraction.model.{Fraction, FractionInput, FractionLight, FractionSandre}
import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

import java.sql.Connection
import javax.inject.Inject
import scala.util.{Failure, Success, Try}

/**
 * The dependencies are implicit, so db, logUtil and sandreCodeDao are in scope in every method.
 */
class AnormFractionDao @Inject()(implicit db: Database, logUtil: LogUtil, sandreCodeDao: SandreCodeDao)
  extends FractionDao {

  /**
   * Returns the code, as text, of the first INTERVENANTS.STATUT entry whose name equals the state
   * exactly. It returns "" when no entry matches.
   */
  def getFractionStatut(state: Option[String]): String = {
    val contributorStatut = sandreCodeDao.getSandreList("INTERVENANTS.STATUT")
      .find(c => c.name.equals(state.getOrElse("")))
    if(contributorStatut.isDefined) contributorStatut.get.code.toString else ""
  }

  override def getAll(): Seq[Fraction] = {
    db.withConnection { implicit c =>
      // Each row is read with Fraction.parser; an empty table gives an empty Seq.
      SQL"""select * from analyses_fractions""".as(Fraction.parser.*)
    }
  }

  override def getAllLight(): Seq[FractionLight] = {
    db.withConnection { implicit c =>
      // Only code and nom are selected, so FractionLight.parser can read no other column.
      SQL"""select code, nom from analyses_fractions""".as(FractionLight.parser.*)
    }
  }

  override def get(code: String): Option[Fraction] = {
    db.withConnection { implicit c =>
      // singleOpt gives None when no row has this code and fails if more than one does.
      SQL"""select * from analyses_fractions where code=${code.toString}"""
        .as(Fraction.parser.singleOpt)
    }
  }

  /** get the count of  Fraction
   *
   * @return the count of fraction (integer)
   */
  override def getCount(): Int = {
    db.withConnection { implicit c =>
      // count(code) skips rows whose code is null.
      SQL"select count(code) from analyses_fractions"
        .as(scalar[Int].single)
    }
  }

  /**
   * Use createWC directly to take part in a caller's transaction.
   */
  override def create(fraction: FractionInput): (String, Int) = db.withConnection { implicit c => createWC(fraction) }

  /**
   * Unlike the other inserts, this stores fraction.state in statut unchanged, with no Sandre
   * lookup. It returns the code with the executeUpdate row count; a failing insert throws.
   */
  override def createWC(fraction: FractionInput)(implicit c: Connection) : (String, Int) = {
    // Optional dates are converted with toDate, and None is bound as null.
    val result = SQL"""INSERT INTO analyses_fractions(code,
                   nom,
                   statut,
                   datecreation,
                   datemodification,
                   auteur,
                   commentaires,
                   nominternational,
                   nature,
                   codesupport,
                   actif,
                   jobExecutionId)
                VALUES (
                ${fraction.code},
                ${fraction.name},
                ${fraction.state},
                ${fraction.creationDate.map(_.toDate)},
                ${fraction.updateDate.map(_.toDate)},
                ${fraction.author},
                ${fraction.comment},
                ${fraction.internationalName},
                ${fraction.nature},
                ${fraction.supportCode},
                ${fraction.actif},
                ${fraction.jobExecutionId}
                )""".executeUpdate()
    (fraction.code, result)
  }

  override def insert(fraction: Fraction): (String, Int) = {
    // The status is resolved before the connection is borrowed; an unknown or missing state stores
    // "" in statut.
    val statut = getFractionStatut(fraction.state)

    db.withConnection { implicit c =>
      val result = SQL"""INSERT INTO analyses_fractions(code,
                   nom,
                   statut,
                   datecreation,
                   datemodification,
                   auteur,
                   commentaires,
                   nominternational,
                   nature,
                   codesupport,
                   actif,
                   jobExecutionId)
                VALUES (
                ${fraction.code},
                ${fraction.name},
                $statut,
                ${fraction.creationDate.map(_.toDate)},
                ${fraction.updateDate.map(_.toDate)},
                ${fraction.author},
                ${fraction.comment},
                ${fraction.internationalName},
                ${fraction.nature},
                ${fraction.supportCode},
                ${fraction.actif},
                ${fraction.jobExecutionId}
                )""".executeUpdate()
      (fraction.code, result)
    }
  }

  /**
   * Same insert as insert(Fraction), except that label goes to nom and natureFractionCode goes to
   * nature. It runs on the caller's connection, so synchro can use it inside its transaction.
   */
  def insertWithConnection(fraction: FractionSandre)(implicit c: Connection): (String, Int) = {
    val statut = getFractionStatut(fraction.state)

    val result = SQL"""INSERT INTO analyses_fractions(code,
                   nom,
                   statut,
                   datecreation,
                   datemodification,
                   auteur,
                   commentaires,
                   nominternational,
                   nature,
                   codesupport,
                   actif,
                   jobExecutionId)
                VALUES (
                ${fraction.code},
                ${fraction.label},
                $statut,
                ${fraction.creationDate.map(_.toDate)},
                ${fraction.updateDate.map(_.toDate)},
                ${fraction.author},
                ${fraction.comment},
                ${fraction.internationalName},
                ${fraction.natureFractionCode},
                ${fraction.supportCode},
                ${fraction.actif},
                ${fraction.jobExecutionId}
                )""".executeUpdate()
    (fraction.code, result)
  }

  /**
   * Wraps insertWithConnection in a pooled connection.
   */
  override def insert(fraction: FractionSandre): (String, Int) = db.withConnection { implicit c => insertWithConnection(fraction) }

  /**
   * Overwrites every column except code on the row that matches fraction.code. It returns the rows
   * changed, which is 0 for an unknown code; no row is inserted then.
   */
  override def updateWithConnection(fraction: Fraction)(implicit c: Connection) : Int = {
    val statut = getFractionStatut(fraction.state)

    SQL"""
                 update analyses_fractions set
                 nom = ${fraction.name},
                 statut = $statut,
                 datecreation = ${fraction.creationDate.map(_.toDate)},
                 datemodification = ${fraction.updateDate.map(_.toDate)},
                 auteur = ${fraction.author},
                 commentaires = ${fraction.comment},
                 nominternational = ${fraction.internationalName},
                 nature = ${fraction.nature},
                 codesupport = ${fraction.supportCode},
                 actif= ${fraction.actif},
                 jobExecutionId=${fraction.jobExecutionId}
                 where code = ${fraction.code}"""
      .executeUpdate()
  }

  override def update(fraction: Fraction): Int = db.withConnection { implicit c => updateWithConnection(fraction)}

  /**
   * update a fraction sandre
   *
   * @param fraction Fraction to update
   * @return the number of updates
   */
  override def update(fraction: FractionSandre): Int = {
    // The FractionSandre argument type selects the matching updateWithConnection overload.
    val resultUpdate = db.withConnection {
      implicit c =>
        updateWithConnection(fraction)
    }
    resultUpdate
  }

  /**
   * FractionSandre counterpart of the update: label goes to nom, natureFractionCode goes to
   * nature, and the status also goes through getFractionStatut.
   */
  def updateWithConnection(fraction: FractionSandre)(implicit c: Connection): Int = {
    val statut = getFractionStatut(fraction.state)
    SQL"""
                 update analyses_fractions set
                 nom = ${fraction.label},
                 statut = $statut,
                 datecreation = ${fraction.creationDate.map(_.toDate)},
                 datemodification = ${fraction.updateDate.map(_.toDate)},
                 auteur = ${fraction.author},
                 commentaires = ${fraction.comment},
                 nominternational = ${fraction.internationalName},
                 nature = ${fraction.natureFractionCode},
                 codesupport = ${fraction.supportCode},
                 actif= ${fraction.actif},
                 jobExecutionId=${fraction.jobExecutionId}
                 where code = ${fraction.code}""".executeUpdate()
  }

  /**
   * Returns (updated, inserted). For example, with three fractions of which the first two codes
   * exist, insertandupdate false gives (2, 0) and true gives (2, 1). All writes share one
   * transaction, so an exception rolls the whole batch back.
   */
  def synchro(listFraction : Seq[FractionSandre], insertandupdate: Boolean): (Int, Int) = {
    db.withTransaction{
      implicit c =>
        // foldLeft(0, 0) starts from the tuple (0, 0).
        listFraction.foldLeft(0, 0) { (result, fraction) => {
          // The existence check calls get, which borrows its own connection rather than using c.
          if (get(fraction.code).isDefined) {
            updateWithConnection(fraction)(c)
            (result._1 + 1, result._2)
          }
          else if(insertandupdate) {
            insertWithConnection(fraction)(c)
            (result._1, result._2 + 1)
          }
          else {
            (result._1, result._2)
          }
        }
        }
    }
  }

  /**
   * Returns the rows deleted, 0 for an unknown code; deleteFraction opens its own
   * db.withTransaction block.
   */
  override def delete(code: String): Int = db.withTransaction { implicit c =>
    deleteFraction(code)
  }

  /**
   * Adds up, across all per-point tables, the analyses that use this fraction; for example, 4 rows
   * in one table and 3 in another give 7.
   */
  override def getCountDelete(code: String): Int = {
    db.withTransaction{
      implicit c =>
        var result = 0
        // Only points that have at least one operation are scanned; their codebss values name the
        // per-point analysis tables.
        val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(SqlParser.str("codebss").*)
        qualitometers.foreach(codeBss2 => {
          // The characters - / space and . become _, so "12-3/4 5.6" maps to the table
          // analyses_12_3_4_5_6.
          val qualitometer = codeBss2.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
          // The savepoint lets a failing probe be undone on its own, which leaves the transaction
          // usable for the next tables.
          val save = c.setSavepoint()
          // The probe fails when the table is missing or empty, since single needs exactly one
          // row, or when numanalyse cannot be read as a Double. #$ splices the table name into the
          // SQL text instead of binding it.
          val sqlTest = Try(SQL"SELECT numanalyse FROM analyses_#$qualitometer limit 1".as(SqlParser.scalar[Double].single))
          sqlTest match {
            case Success(_) => {
              c.releaseSavepoint(save)
              result = result + SQL"SELECT count(numanalyse) FROM analyses_#$qualitometer WHERE codefraction=${code.toString}".as(scalar[Int].single)
            }
            // On failure the message is only logged, and that table adds nothing to the result.
            case Failure(err) => logUtil.error(err.getMessage)
              c.rollback(save)
          }
        })
        result
    }
  }

  /**
   * Deletes the row with exactly this code and returns the number of rows removed.
   */
  private def deleteFraction(code: String): Int = db.withTransaction {
    implicit c =>
      SQL"DELETE FROM analyses_fractions WHERE code = ${code.toString}".executeUpdate()
  }

  /**
   * Deletes every fraction that no probed analysis table references, then deletes rows with an
   * empty or null code. The returned number counts only the first group.
   */
  override def purge(): Int = db.withTransaction {
    implicit c =>
      val listOfCodes = SQL"SELECT Distinct code FROM analyses_fractions".as(SqlParser.str("code").*)
      logUtil.info(s"Found ${listOfCodes.size} analyses_fractions")
      val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(SqlParser.str("codebss").*)

      // exists is called once per code and probes every table each time.
      val listOfFinaleCodes = listOfCodes.filter (!exists(_, qualitometers))
      logUtil.info(s"Found ${listOfFinaleCodes.size} fractions to delete")
      // Each code goes through delete, which opens its own transaction block.
      listOfFinaleCodes.foreach(delete)

      // The plain SQL(...) form is used because the query has no parameters; its row count is
      // discarded.
      SQL("DELETE FROM Analyses_Fractions WHERE code = '' or code is null").executeUpdate()

      listOfFinaleCodes.size
  }

  /**
   * True when any probed table has at least one analysis with this fraction; a missing count row
   * counts as 0. It uses the same probe-and-savepoint scheme as getCountDelete.
   */
  private def exists(code: String, qualitometers :Seq[String]): Boolean = {
    db.withTransaction {
      implicit c =>
        var total: Int = 0
        qualitometers.foreach(codeBss2 => {
          val qualitometer = codeBss2.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
          val save = c.setSavepoint()
          val sqlTest = Try(SQL"SELECT numanalyse FROM analyses_#$qualitometer limit 1".as(scalar[Double].single))
          sqlTest match {
            case Success(_) => {
              c.releaseSavepoint(save)
              total += SQL"select count(numanalyse) from analyses_#$qualitometer where codefraction=${code.toString}"
                .as(scalar[Int].singleOpt).getOrElse(0)
            }
            case Failure(err) => logUtil.error(err.getMessage)
              c.rollback(save)
          }
        })
        total > 0
    }
  }

  /**
   * Moves analyses from code to newCode in every probed table and returns the total number of rows
   * updated; analyses_fractions itself is left unchanged. Rows in tables whose probe fails keep
   * the old code.
   */
  override def replace(code: String, newCode: String): Int = {
    db.withTransaction{
      implicit c =>
        var result = 0
        val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(SqlParser.str("codebss").*)
        qualitometers.foreach(codeBss2 => {
          val qualitometer = codeBss2.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
          val save = c.setSavepoint()
          val sqlTest = Try(SQL"SELECT numanalyse FROM analyses_#$qualitometer limit 1".as(SqlParser.scalar[Double].single))
          sqlTest match {
            case Success(_) => {
              c.releaseSavepoint(save)
              // Only codefraction changes; rows that already hold newCode are not counted.
              result += SQL"UPDATE analyses_#$qualitometer set codefraction=${newCode.toString} WHERE codefraction=${code.toString}"
                .executeUpdate()
            }
            case Failure(err) => logUtil.error(err.getMessage)
              c.rollback(save)
          }
        })
        result
    }
  }
}
