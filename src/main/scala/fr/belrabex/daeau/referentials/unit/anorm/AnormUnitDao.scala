/*
 * Reads and writes unit rows in analyses_unites through Anorm, taking connections from the
 * injected Play Database. Most lookups and writes come in pairs: a public method opens a
 * connection and delegates to a variant that takes an implicit java.sql.Connection, so the same
 * SQL can also run inside a caller's transaction, as synchro does. Usage counting, purge and code
 * replacement check a fixed list of referencing tables plus one dynamically named analyses_ table
 * per station. Each per-station probe is guarded by a savepoint, so a failing probe is undone
 * alone while the rest of the transaction's work is kept, and its error is logged through LogUtil.
 */
package fr.belrabex.daeau.referentials.unit.anorm

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.unit.itf.UnitDao
import fr.belrabex.daeau.referentials.unit.model.{Unit, UnitInput, UnitLight, UnitSandre}
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

import scala.util.{Failure, Success, Try}

class AnormUnitDao @Inject()()(implicit db: Database, logUtil: LogUtil) extends UnitDao {

  override def getAll(): Seq[Unit] =
    db.withConnection { implicit c =>
      // Every row is mapped with Unit.parser; an empty table gives an empty Seq.
      SQL"""select * from analyses_unites""".as(Unit.parser.*)
    }

  override def getAllLight(): Seq[UnitLight] =
    db.withConnection { implicit c =>
      SQL"""select code, nom, symbole from analyses_unites""".as(UnitLight.parser.*)
    }

  override def getCount(): Int = db.withConnection { implicit c =>
    // count(code) skips rows whose code is null; an aggregate without GROUP BY always returns
    // exactly one row, which is what single requires.
    SQL"""select count(code) from analyses_unites""".as(scalar[Int].single)
  }

  /**
   * Returns (updated, inserted). Example: three units where one code already exists and two do not
   * give (1, 2) when insertandupdate is true, and (1, 0) when it is false, because the new ones
   * are then skipped. All writes share one transaction.
   */
  override def synchro(listUnit: Seq[UnitSandre], insertandupdate: Boolean): (Int, Int) = {

    db.withTransaction { implicit c =>
      listUnit.foldLeft((0, 0)){ (result, unite) =>

        getUnit(unite.code) match {
          case Some(u) =>
            // The affected-row count is discarded; the unit is counted as updated because its code
            // was found.
            updateWithConnection(unite)
            (result._1 + 1, result._2)
          case None =>
            if (insertandupdate) {
              insertWithConnection(unite)
              (result._1, result._2 + 1)
            }
            else
              result
        }
      }
    }
  }

  override def getUnit(units: String): Option[Unit] = {
    db.withConnection { implicit c =>
      getUnitWC(units)
    }
  }

  override def getUnitWC(units: String)(implicit c: java.sql.Connection): Option[Unit] = {
    // singleOpt gives None when no row has this code and fails if more than one does.
    SQL"""select * from analyses_unites where code = $units""".as(Unit.parser.singleOpt)
  }

  override def create(unit: UnitInput): (String, Int) = {
    db.withConnection { implicit c =>
      createWC(unit)
    }
  }

  /**
   * Returns the code paired with the number of inserted rows. Optional dates are converted with
   * toDate, and None is bound as SQL null.
   */
  override def createWC(unit: UnitInput)(implicit c: java.sql.Connection): (String, Int) = {
    val result =
      SQL"""INSERT INTO analyses_unites(code,
                    nom, symbole, statut, datecreation, datemodification, auteur, commentaires,
                    nominternational, actif, codesinternes,job_execution_id)
                VALUES (
                ${unit.code},
                ${unit.name},
                ${unit.symbol},
                ${unit.status},
                ${unit.creationDate.map(_.toDate)},
                ${unit.updateDate.map(_.toDate)},
                ${unit.author},
                ${unit.comment},
                ${unit.internationalName},
                ${unit.active},
                ${unit.internalCode},
                ${unit.jobExecutionID}
                )""".executeUpdate()
    (unit.code, result)
  }

  /**
   * State labels map to status digits, for example Some("Validé") becomes "2"; any other label or
   * None becomes an empty string. actif and job_execution_id are not in the column list, so they
   * get the table's defaults.
   */
  def insertWithConnection (unit:UnitSandre)(implicit c: java.sql.Connection)= {
    val statut = unit.state match {
      case (Some("Proposition")) => "0"
      case (Some("Provisoire")) => "1"
      case (Some("Validé")) => "2"
      case (Some("Gelé")) => "3"
      case (_) => ""
    }

    val result =
      SQL"""INSERT INTO analyses_unites(code,
                    nom, symbole, statut, datecreation, datemodification, auteur, commentaires,
                    nominternational,  codesinternes)
                VALUES (
                ${unit.code},
                ${unit.label},
                ${unit.symbol},
                $statut,
                ${unit.creationDate.map(_.toDate)},
                ${unit.updateDate.map(_.toDate)},
                ${unit.author},
                ${unit.comment},
                ${unit.internationalName},
                ${unit.reference}
                   )""".executeUpdate()
    (unit.code, result)
  }

  /**
   * Runs insertWithConnection on a fresh connection and returns its (code, row count) pair.
   */
  override def insert(unite: UnitSandre) = {
    db.withConnection { implicit c =>
      insertWithConnection(unite)
    }
  }

  /**
   * Uses the same state-to-digit mapping as insertWithConnection, so the two must be changed
   * together. Returns the number of rows whose code matched, 0 for an unknown code.
   */
  def updateWithConnection(unit:UnitSandre)(implicit c: java.sql.Connection):Int = {
    val statut = unit.state match {
      case (Some("Proposition")) => "0"
      case (Some("Provisoire")) => "1"
      case (Some("Validé")) => "2"
      case (Some("Gelé")) => "3"
      case (_) => ""
    }

    // actif and job_execution_id are not written, so values set through create or updateWC survive
    // a sync update.
    SQL"""
                update analyses_unites set
                nom = ${unit.label},
                symbole = ${unit.symbol},
                statut = $statut,
                datecreation = ${unit.creationDate.map(_.toDate)},
                datemodification = ${unit.updateDate.map(_.toDate)},
                auteur = ${unit.author},
                commentaires = ${unit.comment},
                nominternational = ${unit.internationalName},
                codesinternes = ${unit.reference}
                where code = ${unit.code}""".executeUpdate()
  }

  override def update(unite: UnitSandre) :Int = {
    db.withConnection { implicit c =>
      updateWithConnection(unite)
    }
  }
  override def update(unite: Unit) :Int = {
    db.withConnection { implicit c =>
      updateWC(unite)
    }
  }

  /**
   * Unlike the UnitSandre path, status is written exactly as held by the Unit. The code only
   * selects the row and is never changed here.
   */
  override def updateWC(unite: Unit)(implicit c: java.sql.Connection):Int = {

    SQL"""
            update analyses_unites set
            nom = ${unite.name},
            symbole = ${unite.symbol},
            statut = ${unite.status},
            datecreation = ${unite.creationDate.map(_.toDate)},
            datemodification = ${unite.updateDate.map(_.toDate)},
            auteur = ${unite.author},
            commentaires = ${unite.comment},
            nominternational = ${unite.internationalName},
            actif = ${unite.active},
            codesinternes = ${unite.internalCode}
            where code = ${unite.code}""".executeUpdate()
  }

  /**
   * Returns the number of rows removed, 0 for an unknown code. No references are checked here;
   * getCountDelete reports them and purge filters on exists before calling this.
   */
  override def delete(code: String): Int =
    db.withTransaction { implicit c =>
      deleteUnit(code)
    }

  private def deleteUnit(code: String): Int =
    db.withTransaction { implicit c =>
      SQL"""DELETE FROM analyses_unites WHERE code = ${code.toString}""".executeUpdate()
    }

  /**
   * Sums the references to the unit across all tables. Example: two rows in analyses_seuils and
   * one parameter with unitereference3 equal to the code give 3. Each unitereference column is
   * counted separately, so a parameter that uses the unit in two slots counts twice.
   */
  override def getCountDelete(code: String): Int = {

    db.withTransaction { implicit c =>
      var result = 0
      result += SQL"""SELECT count(codeunite) FROM qualitometres_operations_resultats WHERE cast(codeunite as varchar)=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(codequalitometre) FROM qualitometres_points_operations_env WHERE cast(unite as varchar)=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres_selections WHERE codeunite=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(codeunite) FROM analyses_seuils WHERE codeunite=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(codeunite) FROM courbes_references_qualito WHERE codeunite=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(codeunite) FROM courbes_references_qualito_param WHERE codeunite=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(unite) FROM qualitometres_superpositions WHERE cast(unite as varchar)=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres WHERE unitereference1=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres WHERE unitereference2=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres WHERE unitereference3=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres WHERE unitereference4=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres WHERE unitereference5=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(code) FROM analyses_parametres WHERE unitereference6=$code""".as(scalar[Int].single)
      // Station codes come only from qualitometres that have at least one row in
      // qualitometres_points_operations.
      val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(str("codebss").*)
      qualitometers.foreach{ codeBss =>
        // The table name is derived by turning '-', '/', ' ' and '.' into '_', so "AB-12/3" gives
        // analyses_AB_12_3. It is spliced with #$ as raw SQL text, because a table name cannot be
        // a bound parameter.
        val q = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
        // The savepoint marks the state before the probe, so a failed probe can be rolled back
        // alone without losing the counts gathered so far.
        val save = c.setSavepoint()
        // probe the per-station analysis table; it may not exist
        Try(SQL"""SELECT numanalyse FROM analyses_#$q limit 1""".as(scalar[Double].single)) match {
          case Failure(err) =>
            logUtil.error(err.getMessage)
            // Only the probe is undone; the earlier counting queries stay in effect.
            c.rollback(save)
          case Success(_) =>
            c.releaseSavepoint(save)
            // The savepoint is already released here, so a failure in this count is not caught and
            // ends the whole call.
            result += SQL"""SELECT count(numanalyse) FROM analyses_#$q WHERE codeunite=$code""".as(scalar[Int].single)
        }
      }
      result
    }
  }

  /**
   * Deletes every unit code that exists reports as unused, then removes rows with an empty or null
   * code. It returns only the number of unused codes. Example: 10 codes of which 7 are referenced
   * gives 3, whatever the blank-code delete removed.
   */
  def purge(): Int = {
    db.withTransaction { implicit c =>
      val listOfCodes = SQL"""SELECT Distinct code FROM analyses_unites""".as(str("code").*)
      logUtil.info("Found " + listOfCodes.size + " analyses_unites")
      val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(str("codebss").*)
      // exists runs once per code and may scan every station table, so the cost grows with codes
      // multiplied by stations.
      val listOfFinaleCodes = listOfCodes.filter(! exists(_, qualitometers))
      logUtil.info("Found " + listOfFinaleCodes.size + " units to delete")
      // Each delete goes through db.withTransaction again, and its row count is ignored.
      listOfFinaleCodes.foreach{ x => delete(x)}
      SQL"""DELETE FROM analyses_unites WHERE code = '' or code is null""".executeUpdate()
      listOfFinaleCodes.size
    }
  }

  /**
   * Stops at the first table that returns a nonzero count, so the later queries run only while
   * total is still 0. singleOpt with getOrElse(0) treats a missing row as no reference. Unlike
   * getCountDelete, qualitometres_points_operations_env.unite is compared without a cast here.
   */
  private def exists(code: String, qualitometers: Seq[String]): Boolean = {

    db.withTransaction { implicit c =>
      var total = SQL"""select count(codeunite) from qualitometres_operations_resultats where cast(codeunite as varchar)=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(codequalitometre) from qualitometres_points_operations_env where unite=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres_selections where codeunite=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(codeunite) from analyses_seuils where codeunite=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(codeunite) from courbes_references_qualito where codeunite=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(codeunite) from courbes_references_qualito_param where codeunite=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(unite) from qualitometres_superpositions where cast(unite as varchar)=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres where unitereference1=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres where unitereference2=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres where unitereference3=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres where unitereference4=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres where unitereference5=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      if (total == 0)
        total = SQL"""select count(code) from analyses_parametres where unitereference6=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
      // Station tables are scanned only when every fixed table gave 0. The probe and savepoint
      // handling follows getCountDelete.
      if (total == 0) {
        qualitometers.foreach { codeBss =>
          val q = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
          val save = c.setSavepoint()
          Try(SQL"""SELECT numanalyse FROM analyses_#$q limit 1""".as(scalar[Double].single)) match {
            case Failure(err) =>
              logUtil.error(err.getMessage)
              c.rollback(save)
            case Success(_) =>
              c.releaseSavepoint(save)
              total += SQL"""select count(numanalyse) from analyses_#$q where codeunite=${code.toString}""".as(scalar[Int].singleOpt).getOrElse(0)
          }
        }
      }

      // true as soon as any table, fixed or per-station, holds at least one reference.
      total > 0
    }
  }

  /**
   * Points every reference from code to newCode and returns the total number of rows updated. The
   * analyses_unites row itself is not touched. One transaction covers all statements, so an
   * exception rolls them all back.
   */
  override def replace(code: String, newCode: String): Int = {

    db.withTransaction { implicit c =>
      var result = 0
      // This table and qualitometres_superpositions bind the codes as numbers. For example, "12"
      // and "27" become 12.0 and 27.0. A code that is not numeric throws NumberFormatException
      // before any update runs.
      result += SQL"""UPDATE qualitometres_operations_resultats set codeunite=${newCode.toDouble} WHERE codeunite=${code.toDouble}""".executeUpdate()
      result += SQL"""UPDATE qualitometres_points_operations_env set unite=${newCode.toString} WHERE unite=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres_selections set codeunite=${newCode.toString} WHERE codeunite=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_seuils set codeunite=${newCode.toString} WHERE codeunite=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE courbes_references_qualito set codeunite=${newCode.toString} WHERE codeunite=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE courbes_references_qualito_param set codeunite=${newCode.toString} WHERE codeunite=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE qualitometres_superpositions set unite=${newCode.toDouble} WHERE unite=${code.toDouble}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres set unitereference1=${newCode.toString} WHERE unitereference1=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres set unitereference2=${newCode.toString} WHERE unitereference2=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres set unitereference3=${newCode.toString} WHERE unitereference3=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres set unitereference4=${newCode.toString} WHERE unitereference4=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres set unitereference5=${newCode.toString} WHERE unitereference5=${code.toString}""".executeUpdate()
      result += SQL"""UPDATE analyses_parametres set unitereference6=${newCode.toString} WHERE unitereference6=${code.toString}""".executeUpdate()
      val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(str("codebss").*)
      qualitometers.foreach{ codeBss =>
        val q = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
        val save = c.setSavepoint()
        Try(SQL"""SELECT numanalyse FROM analyses_#$q limit 1""".as(scalar[Double].single)) match {
          case Failure(err) =>
            logUtil.error(err.getMessage)
            c.rollback(save)
          case Success(_) =>
            c.releaseSavepoint(save)
            // Each station table that passed the probe gets the same repointing, and its updated
            // rows are added to result.
            result += SQL"""UPDATE analyses_#$q set codeunite=${newCode.toString} WHERE codeunite=${code.toString}""".executeUpdate()
        }
      }
      result
    }
  }

  /**
   * Resolves a unit code from an identifier and a label. Example: id "mg/L" gives like "%mg/L%",
   * like1 "mg/L%" and like3 "%;mg/L;%", and like3 matches an entry inside a semicolon-separated
   * codesinternes.
   */
  override def getCodeUnite(id: String, libelle: String): Option[String] = db.withConnection { implicit c =>

    val like = s"%$id%"
    val like1 = s"$id%"
    // Only the listed lowercase accented letters are replaced, so "é" becomes "e" while uppercase
    // accented letters stay as they are. This accent-free form is used only in like2.
    val idsansaccent = id.replace('é','e').replace('è','e').replace('ê','e').replace('ë','e').replace('à','a').replace('â','a').replace('ô','o')
    val like2 = s"%$idsansaccent%"
    val like3 = s"%;$id;%"
    // The union tags each match with its rank, and the row with the smallest ordre is kept. An exact
    // code match therefore takes precedence over a match from a later branch, such as a
    // codesinternes pattern. When nothing matches, the result is None.
    val codeUnite = SQL"""select code from (
                                                      SELECT code, 1 as ordre FROM Analyses_Unites WHERE UPPER(code) = UPPER($id)
                                                      union SELECT code,2   as ordre FROM Analyses_Unites WHERE symbole =  $libelle
                                                      union SELECT code,3   as ordre FROM Analyses_Unites WHERE nom =  $libelle
                                                      union select code,4   as ordre FROM Analyses_Unites WHERE UPPER(Nom)=UPPER($libelle)
                                                      union select code,5   as ordre FROM Analyses_Unites WHERE UPPER(symbole)=UPPER($libelle)
                                                      union select code,6   as ordre FROM Analyses_Unites WHERE upper(codesinternes)= UPPER($id)
                                                      union select code,7   as ordre FROM Analyses_Unites WHERE
                                                      UPPER(codesinternes) like upper($like1) OR UPPER(codesinternes) like upper($like)
                                                       OR UPPER(codesinternes) like upper($like2)  OR UPPER(codesinternes) like upper($like3)
                                                      ) ensemble order by ordre asc limit 1
                                                """.as(scalar[String].singleOpt)
    // The query result is returned as it is: the best-ranked code, or None.
    if (codeUnite.isDefined) {
      codeUnite
    }
    else {
      None
    }
  }

}
