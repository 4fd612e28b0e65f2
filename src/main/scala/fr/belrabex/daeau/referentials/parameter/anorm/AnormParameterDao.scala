/*
 * Reads and writes parameter rows in analyses_parametres and the many tables that refer to a
 * parameter by its code, using Anorm over Play's Database. Most public methods open their own
 * connection or transaction and hand off to a method ending in WC or WithConnection, which takes
 * an implicit Connection so callers can chain several steps on one transaction. Several methods
 * check whether a parameter is still in use by looking in three places: shared tables, two
 * comma-separated lists stored in the parametres table, and one analyses_ table per qualitometer,
 * whose name is built from its codebss. purge combines exists and delete and streams progress over
 * SSE, replace moves every reference from one code to another, and synchro creates or updates rows
 * from ParametreSandre records.
 */
package fr.belrabex.daeau.referentials.parameter.anorm

import java.sql.{Connection, Savepoint}

import fr.belrabex.daeau.referentials.parameter.domain.{Parameter, ParameterEDILABO, ParameterInput, ParameterLight}
import fr.belrabex.daeau.referentials.parameter.itf.ParameterDao
import fr.belrabex.daeau.referentials.unit.model.UnitCallInput
import fr.belrabex.rabbitmq.api.constant.SSERouting
import fr.belrabex.rabbitmq.util.{LogUtil, SSEUtil}
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.parameter.domain._
import fr.belrabex.utils.DateUtil
import javax.inject.Inject
import play.api.db.Database
import play.api.libs.json.Json

import scala.util.{Failure, Success, Try}

/**
 * Every dependency is implicit: db gives out connections and transactions, logUtil records
 * failures that are caught, and sseUtil pushes purge progress to one user.
 */
class AnormParameterDao @Inject()(implicit db: Database, logUtil: LogUtil, sseUtil: SSEUtil) extends ParameterDao {

  /**
   * Each returned row is one campaign parameter, joined to the names of its parameter, unit and
   * fraction. The inner joins and the notnull filters drop any row that lacks a unit, fraction or
   * support. analyses_supports is joined but none of its columns is selected, so it only removes
   * rows whose support code has no match. Anorm expands paramId into one bind value per element
   * inside in (...).
   */
  override def getAllParameterEDILABO(campaignId: Double, paramId : Seq[String]): Seq[ParameterEDILABO] = db.withConnection { implicit c =>
    SQL"""
          select codeparametre,
                 analyses_parametres.nom as nomparametre,
                 codelieu,
                 codeunite,
                 analyses_unites.nom     as nomunite,
                 analyses_unites.symbole as symboleunite,
                 campagnes_parametres.codefraction,
                 analyses_fractions.nom  as nomfraction,
                 campagnes_parametres.codesupport
          from campagnes_parametres,
                 analyses_parametres,
                 analyses_fractions,
                 analyses_supports,
                 analyses_unites
          where codecampagne = $campaignId
                 and codeparametre = analyses_parametres.code
                 and analyses_parametres.code in ($paramId)
                 and codeunite = analyses_unites.code
                 and campagnes_parametres.codefraction = analyses_fractions.code
                 and campagnes_parametres.codesupport = analyses_supports.code
                 and codeunite notnull
                 and campagnes_parametres.codefraction notnull
                 and campagnes_parametres.codesupport notnull
    """.as(ParameterEDILABO.parser.*)
  }
  /**
   * The in-subquery reads the parameter codes of the same campaign, so it narrows nothing beyond
   * codecampagne. Apart from that, the rows and their mapping are the same as in the overload
   * above.
   */
  override def getAllParameterEDILABO(campaignId: Double): Seq[ParameterEDILABO] = db.withConnection { implicit c =>
    SQL"""
          select codeparametre,
                 analyses_parametres.nom as nomparametre,
                 codelieu,
                 codeunite,
                 analyses_unites.nom     as nomunite,
                 analyses_unites.symbole as symboleunite,
                 campagnes_parametres.codefraction,
                 analyses_fractions.nom  as nomfraction,
                 campagnes_parametres.codesupport
          from campagnes_parametres,
                 analyses_parametres,
                 analyses_fractions,
                 analyses_supports,
                 analyses_unites
          where codecampagne = $campaignId
                 and codeparametre = analyses_parametres.code
                 and analyses_parametres.code in ( select  codeparametre from campagnes_parametres  where codecampagne = $campaignId )
                 and codeunite = analyses_unites.code
                 and campagnes_parametres.codefraction = analyses_fractions.code
                 and campagnes_parametres.codesupport = analyses_supports.code
                 and codeunite notnull
                 and campagnes_parametres.codefraction notnull
                 and campagnes_parametres.codesupport notnull
    """.as(ParameterEDILABO.parser.*)
  }

  /**
   * Full rows, mapped column by column through Parameter.parser.
   */
  override def getAll(): Seq[Parameter] = db.withConnection { implicit c =>
    SQL"select * from analyses_parametres".as(Parameter.parser.*)
  }

  /**
   * Only parameters that appear in inst_analyses, in the four-column light form.
   */
  override def getAllInstallationParameters(): Seq[ParameterLight] = db.withConnection { implicit c =>
    SQL"select code, nom, libellecourt, libellelong from analyses_parametres where code in (select codeparametre from inst_analyses)".
      as(ParameterLight.parser.*)
  }

  /**
   * Every parameter in the light form: code, name and both labels, without the rest of the row.
   */
  override def getAllLight(): Seq[ParameterLight] = db.withConnection { implicit c =>
    SQL"select code, nom, libellecourt, libellelong from analyses_parametres".as(ParameterLight.parser.*)
  }

  /**
   * Opens a connection only for this call and leaves the lookup to getWC.
   */
  override def get(code: String): Option[Parameter] = db.withConnection { implicit c =>
    getWC(code)
  }

  /**
   * singleOpt gives None when no row has this code, and Anorm raises an error if more than one row
   * matches.
   */
  override def getWC(code: String)(implicit c: Connection): Option[Parameter] = {
    SQL"select * from analyses_parametres where code=$code".as(Parameter.parser.singleOpt)
  }

  /**
   * calcule is compared as the text '1', so only rows flagged that way are returned.
   */
  override def getCalculateParameter(): Seq[Parameter] = db.withConnection { implicit c =>
    SQL"select * from analyses_parametres where calcule='1'".as(Parameter.parser.*)
  }

  /**
   * count(code) always returns one row, so single succeeds even on an empty table, where the
   * result is 0.
   */
  override def getCount(): Int = db.withConnection { implicit c =>
    SQL"select count(code) from analyses_parametres".as(scalar[Int].single)
  }

  /**
   * Opens a connection and inserts through createWC, with no explicit transaction.
   */
  override def create(parameter : ParameterInput): (String, Int) = db.withConnection { implicit c =>
    createWC(parameter)
  }

  /**
   * Binds every ParameterInput field. An Option that is None is written as null, and the dates are
   * turned into java Date values by toDate. Returns the input code paired with the affected row
   * count, which is 1 on success. A key or constraint violation surfaces as an exception from
   * executeUpdate.
   */
  override def createWC(parameter : ParameterInput)(implicit c: Connection): (String, Int) = {
    val result: Int =
      SQL"""INSERT INTO analyses_parametres(code,
                    nom, statut, datecreation,
                    datemodification, auteur, libellecourt, libellelong, definition, reference, commentaires, nominternational,
                    calcule, nature, type, unitereference1, unitereference2, unitereference3, codificationsubstancechimique,
                    actif, codefraction, codesupportdefault, bancarise, codeparametrescalcul, codecas, codesinternes,
                    unitereference4, unitereference5, unitereference6, codesise, lddefault, lqdefault,job_execution_id)
                VALUES (
                ${parameter.code},
                ${parameter.name},
                ${parameter.status},
                ${parameter.creationDate.map(_.toDate)},
                ${parameter.updateDate.map(_.toDate)},
                ${parameter.author},
                ${parameter.shortLabel},
                ${parameter.longLabel},
                ${parameter.definition},
                ${parameter.reference},
                ${parameter.comment},
                ${parameter.internationalName},
                ${parameter.calculate},
                ${parameter.nature},
                ${parameter.typeParam},
                ${parameter.unitReference1},
                ${parameter.unitReference2},
                ${parameter.unitReference3},
                ${parameter.chemicalSubstance},
                ${parameter.active},
                ${parameter.fractionCode},
                ${parameter.defaultSupportCode},
                ${parameter.banked},
                ${parameter.computedParameterCode},
                ${parameter.casCode},
                ${parameter.internalCode},
                ${parameter.unitReference4},
                ${parameter.unitReference5},
                ${parameter.unitReference6},
                ${parameter.siseCode},
                ${parameter.ld},
                ${parameter.lq},
                ${parameter.jobExecutionId}
                )""".executeUpdate()
     (parameter.code , result)
  }

  /**
   * Opens a connection and updates through updateWC.
   */
  override def update(parameter : Parameter): Int = db.withConnection { implicit c =>
    updateWC(parameter)
  }

  /**
   * Overwrites every column except code and job_execution_id with the values in the Parameter.
   * Returns the number of rows changed, which is 0 when no row has that code.
   */
  override def updateWC(parameter : Parameter)(implicit c: Connection): Int = {
    SQL"""
            update analyses_parametres set
            nom = ${parameter.name},
            statut = ${parameter.status},
            datecreation = ${parameter.creationDate.map(_.toDate)},
            datemodification = ${parameter.updateDate.map(_.toDate)},
            auteur = ${parameter.author},
            libellecourt = ${parameter.shortLabel},
            libellelong = ${parameter.longLabel},
            definition = ${parameter.definition},
            reference = ${parameter.reference},
            commentaires = ${parameter.comment},
            nominternational = ${parameter.internationalName},
            calcule = ${parameter.calculate},
            nature = ${parameter.nature},
            type = ${parameter.typeParam},
            unitereference1 = ${parameter.unitReference1},
            unitereference2 = ${parameter.unitReference2},
            unitereference3 = ${parameter.unitReference3},
            codificationsubstancechimique = ${parameter.chemicalSubstance},
            actif = ${parameter.active},
            codefraction = ${parameter.fractionCode},
            codesupportdefault = ${parameter.defaultSupportCode},
            bancarise = ${parameter.banked},
            codeparametrescalcul = ${parameter.computedParameterCode},
            codecas = ${parameter.casCode},
            codesinternes = ${parameter.internalCode},
            unitereference4 = ${parameter.unitReference4},
            unitereference5 = ${parameter.unitReference5},
            unitereference6 = ${parameter.unitReference6},
            codesise = ${parameter.siseCode},
            lddefault = ${parameter.ld},
            lqdefault = ${parameter.lq}
            where code = ${parameter.code}
    """.executeUpdate()
  }

  /**
   * The outer transaction wraps deleteParameter, which opens a transaction of its own. A database
   * error is logged and returned as 0, not thrown.
   */
  override def delete(code : String): Int = db.withTransaction { implicit c =>
    deleteParameter(code)
  }

  /**
   * Counts every reference to code. A result above 0 means the parameter is still in use
   * somewhere. The sum has three parts: the shared tables, the two stored code lists, and each
   * per-qualitometer analyses_ table.
   */
  override def getCountDelete(code: String): Int = db.withTransaction { implicit c =>
    var result : Int = 0
    // These eleven counts are summed. Where the column is numeric, it is cast to varchar so the
    // string code can be compared directly. For example, codeparametre 1340 is compared as the
    // text "1340".
    result = (result +
      SQL"SELECT count(codeparametre) FROM qualitometres_operations_resultats where cast(codeparametre as varchar)=$code".as(scalar[Int].single)
      + SQL"SELECT count(parametre) FROM qualitometres_points_operations_env where cast(parametre as varchar)=$code".as(scalar[Int].single)
      + SQL"SELECT count(code) FROM analyses_parametres_selections where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM analyses_seuils where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM courbes_references_qualito where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM courbes_references_qualito_param where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(parametre) FROM qualitometres_superpositions where cast(parametre as varchar)=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM campagnes_parametres where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM campagnes_planif_parametres where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM inst_activites_emissions where codeparametre=$code".as(scalar[Int].single)
      + SQL"SELECT count(codeparametre) FROM inst_analyses where codeparametre=$code".as(scalar[Int].single))

    //for catchment_pesticides
    val catchmentPesticides = SQL"select valeur from parametres where identifiant = 'CATCHMENT_PESTICIDES'".as(scalar[String].singleOpt).getOrElse("")
    // Adds exactly 1 when the code appears in the CATCHMENT_PESTICIDES list. For example, "12, 34"
    // with code "34" adds 1. A missing setting becomes "", which matches no real code.
    result = (result + {
      if(catchmentPesticides.split(", ")
        .exists(_ == code)) 1 else 0
    })

    //for selected parameters
    val selectedParameters = SQL"select valeur from parametres where identifiant = 'SELECTED_PARAMETERS'".as(scalar[String].singleOpt).getOrElse("")
    // Same check against the SELECTED_PARAMETERS list, adding at most 1.
    result = (result + {
      if(selectedParameters.split(", ")
        .exists(_ == code)) 1 else 0
    })

    // Lists only qualitometers that have operation points. Each one may own a table of analyses.
    val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (SELECT distinct codequalitometre from qualitometres_points_operations)"
      .as(str("codebss").*)
    qualitometers.foreach(codeBss2 =>  {
      // Turns a codebss into a table-name suffix by replacing '-', '/', ' ' and '.' with '_'. For
      // example, "0123-4X/0010" gives analyses_0123_4X_0010.
      val qualitometer = codeBss2.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
      // The savepoint keeps the transaction usable when the probe fails on a missing table. On
      // PostgreSQL, whose notnull and ~ syntax this file uses, a failed statement blocks every
      // later statement until a rollback.
      val save: Savepoint = c.setSavepoint()
      // #$ splices the raw text into the SQL, which is needed for a table name and cannot be done
      // with a bind value. single needs exactly one row, so an empty table also fails the probe
      // and is skipped; it would have added 0 anyway.
      Try(SQL"SELECT numanalyse from analyses_#$qualitometer limit 1".as(scalar[Double].single)) match {
        case Success(_) => {
          c.releaseSavepoint(save)
          // The savepoint is released before counting, so the count runs as an ordinary statement
          // of the transaction.
          result = result + SQL"SELECT count(numanalyse) from analyses_#$qualitometer where codeparametre=$code".as(scalar[Int].single)
        }
        // Logs the error and rolls back to the savepoint. The total is left as it was.
        case Failure(err) => {
          logUtil.error(err.getMessage)
          c.rollback(save)
          result
        }
      }
    })
    // The total includes at most 1 from each stored code list and any number of rows from the
    // tables.
    result
  }

  /**
   * Deletes the row in its own transaction. Any exception, such as a foreign-key refusal, is
   * logged with its stack trace and turned into 0. A return of 1 means the row was removed, and 0
   * means it was missing or the delete failed.
   */
  private def deleteParameter(code: String): Int = db.withTransaction { implicit c =>
    try {
      SQL"DELETE FROM analyses_parametres WHERE code=$code".executeUpdate()
    } catch {
      case e: Exception =>
      logUtil.error(e.getMessage + " " + e.getStackTrace().map(_.toString))
      0
    }
  }

  /**
   * Removes every parameter that exists finds unused, sending progress messages along the way.
   * Steps 0 to 90 percent cover checking and 90 to 100 cover deleting. Returns how many codes were
   * picked for deletion.
   */
  override def purge(user : String): Int = db.withTransaction { implicit c =>
    // The first message carries purge 0, before any counting starts.
    sseUtil.send(SSERouting.REFERENCIAL_PARAMETER_PURGE_LOADING, Json.obj(
      "purge" -> 0
    ).toString(), user)

    // The codes and the qualitometer list are read once and reused for each exists call, which
    // avoids reloading the list per code.
    val listOfCodes = SQL"SELECT Distinct code FROM analyses_parametres".as(str("code").*)
    logUtil.info("Found " + listOfCodes.size + " analyses_parametres")

    val qualitometers =  SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)"
      .as(str("codebss").*)

    // Holds the last percentage that was sent. The filter's closure changes it.
    var percent : Double = 0

    val listOfFinaleCodes = listOfCodes.zipWithIndex.filter { case(code, index) =>
      // Checking maps onto 0 to 90 percent. With 200 codes, index 3 gives 1.35, which is above the
      // sent value 1, so percent becomes 2 and one message goes out. percent rises by only 1 per
      // code, so with 10 codes (9 points each) it reaches 9 before the jump to 90.
      val currentPercent = index * 90.0 / listOfCodes.size

      if(currentPercent > percent) {
        percent = percent + 1
        sseUtil.send(SSERouting.REFERENCIAL_PARAMETER_PURGE_LOADING, Json.obj(
          "percent" -> percent,
          "message" -> s"checking parameter $code exist"
        ).toString(), user)
      }
      // Keeps the codes that nothing references. exists opens a separate transaction for each
      // code.
      !exists(code, qualitometers)
    }.map(_._1)

    sseUtil.send(SSERouting.REFERENCIAL_PARAMETER_PURGE_LOADING, Json.obj(
      "percent" -> 90,
      "message" -> "Deleting data"
    ).toString(), user)
    // Each delete runs in its own transaction, so earlier deletions stay even if a later one
    // fails. Failed deletes return 0 and are still counted in the returned size.
    listOfFinaleCodes.foreach(delete(_))

    sseUtil.send(SSERouting.REFERENCIAL_PARAMETER_PURGE_LOADING, Json.obj(
      "percent" -> 100,
      "message" -> "Deleting data"
    ).toString(), user)

    // Logged after the deletes, with the number of codes that were selected.
    logUtil.info("Found " + listOfFinaleCodes.size + " parameters to delete")

    listOfFinaleCodes.size
  }

  /**
   * Returns true as soon as one source has a reference, so later queries are skipped. The
   * per-table scan over qualitometers runs only when every other check found nothing.
   */
  private def exists(code: String, qualitometers: Seq[String]): Boolean = db.withTransaction { implicit c =>
      // qualitometres_operations_resultats.codeparametre is bound as a number. A non-numeric code
      // binds null, and the comparison = null matches no row, so the count is 0.
      var total : Int = SQL"select count(codeparametre) from qualitometres_operations_resultats where codeparametre=${Try(code.toDouble).toOption}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if(total == 0) {
      // The same numeric binding applies to qualitometres_points_operations_env.parametre.
      total = SQL"select count(parametre) from qualitometres_points_operations_env where parametre=${Try(code.toDouble).toOption}"
        .as(scalar[Int].singleOpt).getOrElse(0)
    }

    if(total == 0) {
      // This table and the next two compare codeparametre with the code as text.
      total = SQL"select count(code) from analyses_parametres_selections where codeparametre=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
    }

    if(total == 0) {
      total = SQL"select count(codeparametre) from analyses_seuils where codeparametre=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
    }

    if(total == 0) {
      total = SQL"select count(codeparametre) from courbes_references_qualito where codeparametre=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
    }

    if(total == 0) {
      total = SQL"select count(codeparametre) from courbes_references_qualito_param where codeparametre=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
    }

    if(total == 0) {
      // qualitometres_superpositions.parametre is also bound as a number, or as null when the code
      // is not numeric.
      total = SQL"select count(parametre) from qualitometres_superpositions where parametre=${Try(code.toDouble).toOption}"
        .as(scalar[Int].singleOpt).getOrElse(0)
    }

    //test catchment_pesticides
    if(total == 0) {
      val catchmentPesticides = SQL"select valeur from parametres where identifiant = 'CATCHMENT_PESTICIDES'".as(scalar[String].singleOpt).getOrElse("")
      // This check splits on "," alone, unlike the ", " used in getCountDelete and replace.
      // Pieces are trimmed, so "12,34" and "12, 34" both match both codes.
      total = (if(catchmentPesticides.split(",")
        .exists(_.trim == code)) 1 else 0)
    }

    //test selected parameters
    if(total == 0) {
      // Like CATCHMENT_PESTICIDES above: the list is split on "," and each piece is trimmed.
      val selectedParameters = SQL"select valeur from parametres where identifiant = 'SELECTED_PARAMETERS'".as(scalar[String].singleOpt).getOrElse("")
      total = (if(selectedParameters.split(",")
        .exists(_.trim == code)) 1 else 0)
    }
    if(total == 0) {
      // Adds up the matches from every qualitometer table that exists. The result is only compared
      // with 0, so the exact sum does not matter.
      qualitometers.foreach(codeBss2 =>  {
        val qualitometer = codeBss2.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')

        try {
          val save: Savepoint = c.setSavepoint()
          // singleOpt with getOrElse lets an empty table pass the probe, while a missing table
          // still fails it.
          Try(SQL"SELECT numanalyse from analyses_#$qualitometer limit 1".as(scalar[Double].singleOpt).getOrElse(0)) match {
            case  Success(_) => {
              c.releaseSavepoint(save)
              // total is added to for each table that exists.
              total = total + SQL"select count(numanalyse) from analyses_#$qualitometer where codeparametre=$code"
                .as(scalar[Int].singleOpt).getOrElse(0)
            }
            // Logs the error and rolls back to the savepoint, so the next table can still be
            // queried.
            case Failure(err) => {
              logUtil.error(err.getMessage)
              c.rollback(save)
              total
            }
          }

        } catch {
          // Catches failures around the savepoint itself and logs them. That qualitometer then
          // adds nothing.
          case e: Exception =>
            logUtil.error(e.getMessage + " " + e.getStackTrace().map(_.toString))
            0
        }
      })
    }
    // true means at least one reference was found, so purge keeps the code.
    total > 0
  }

  override def replace(code: String, newCode: String): Int = db.withTransaction { implicit c =>
    var result : Int = 0
    // newCode's first reference unit. It is "" when newCode has no row, and then every unit column
    // is left alone.
    val defaultUnit = SQL"select unitereference1 from analyses_parametres where code=$newCode".as(scalar[String].singleOpt).getOrElse("")
      // A numeric column stores the code as a Double, so "1340" is bound as 1340.0.
      if(defaultUnit.equals("")) {
        result = result + SQL"UPDATE qualitometres_operations_resultats set codeparametre=${newCode.toDouble} WHERE codeparametre=${code.toDouble}"
         .executeUpdate()

      }else {
        result = result +  SQL"UPDATE qualitometres_operations_resultats set codeparametre=${newCode.toDouble}, codeunite=${defaultUnit.toDouble} WHERE codeparametre=${code.toDouble}"
          .executeUpdate()
      }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE qualitometres_points_operations_env set parametre=${newCode.toDouble} WHERE parametre=${code.toDouble}"
      .executeUpdate()
    }else {
    result = result +  SQL"UPDATE qualitometres_points_operations_env set parametre=${newCode.toDouble}, unite=${defaultUnit.toDouble} WHERE parametre=${code.toDouble}"
      .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE analyses_parametres_selections set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      // The text columns take the code and the unit as strings, with no conversion.
      result = result +  SQL"UPDATE analyses_parametres_selections set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE analyses_seuils set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE analyses_seuils set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE courbes_references_qualito set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE courbes_references_qualito set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE courbes_references_qualito_param set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE courbes_references_qualito_param set codeparametre=$newCode, codeUnite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE qualitometres_superpositions set parametre=${newCode.toDouble} WHERE parametre=${code.toDouble}"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE qualitometres_superpositions set parametre=${newCode.toDouble}, unite=${defaultUnit.toDouble} WHERE parametre=${code.toDouble}"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      // qualitometres_superpositions_parametres is updated here but is not counted by
      // getCountDelete or exists.
      result = result + SQL"UPDATE qualitometres_superpositions_parametres set parametre=${newCode.toDouble} WHERE parametre=${code.toDouble}"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE qualitometres_superpositions_parametres set parametre=${newCode.toDouble}, unite=${defaultUnit.toDouble} WHERE parametre=${code.toDouble}"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE campagnes_parametres set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE campagnes_parametres set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }
    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE campagnes_planif_parametres set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE campagnes_planif_parametres set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }

    if(defaultUnit.equals("")) {
      result = result + SQL"UPDATE inst_analyses set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()
    }else {
      result = result +  SQL"UPDATE inst_analyses set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
        .executeUpdate()
    }
    // inst_activites_emissions has only its code updated, never a unit, whatever defaultUnit is.
    result = result +  SQL"UPDATE inst_activites_emissions set codeparametre=$newCode WHERE codeparametre=$code"
      .executeUpdate()

    //for catchment_pesticides
    val catchmentPesticides = SQL"select valeur from parametres where identifiant = 'CATCHMENT_PESTICIDES'".as(scalar[String].singleOpt).getOrElse("").split(", ")
    // The old code is replaced by newCode in the list, without duplicating newCode.
    if(catchmentPesticides.exists(_ == code)) {
      // Example: the list "12, 34, 56" with code 34 and newCode 56 becomes "12, 56". Pieces are
      // rejoined with ", ", the same separator used for the split.
      val newPesticides = catchmentPesticides.map(p => if(p == code) newCode else p).distinct.mkString(", ")
      // Adds 1 when the setting row is rewritten.
      result = result + SQL"UPDATE parametres set valeur=$newPesticides where identifiant = 'CATCHMENT_PESTICIDES'".executeUpdate()
    }

    //for selected parameters
    val selectedParameters = SQL"select valeur from parametres where identifiant = 'SELECTED_PARAMETERS'".as(scalar[String].singleOpt).getOrElse("").split(", ")
    // Same rewrite for SELECTED_PARAMETERS. It happens only when the old code is actually in the
    // list.
    if(selectedParameters.exists(_ == code)) {
      val newParameters = selectedParameters.map(p => if(p == code) newCode else p).distinct.mkString(", ")
      result = result + SQL"UPDATE parametres set valeur=$newParameters where identifiant = 'SELECTED_PARAMETERS'".executeUpdate()
    }

    // The same qualitometer list as in purge. Each table is probed with its own savepoint before
    // it is changed.
    val qualitometers = SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)"
      .as(str("codebss").*)

    qualitometers.foreach(codeBss2 =>  {
      val qualitometer = codeBss2.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
      val save: Savepoint = c.setSavepoint()
      // single fails on an empty table, so the update is skipped there; it would have changed no
      // rows.
      Try(SQL"SELECT numanalyse from analyses_#$qualitometer limit 1".as(scalar[Double].single)) match {
        case  Success(_) => {
          c.releaseSavepoint(save)
          // As for the shared tables above, codeunite is only set when defaultUnit is not
          // empty.
          if(defaultUnit.equals("")) {
            result = result + SQL"UPDATE analyses_#$qualitometer set codeparametre=$newCode WHERE codeparametre=$code"
              .executeUpdate()
          }else {
            result = result +  SQL"UPDATE analyses_#$qualitometer set codeparametre=$newCode, codeunite=$defaultUnit WHERE codeparametre=$code"
              .executeUpdate()
          }
        }
        // Rolls back only this probe. Earlier updates in the transaction stay in place.
        case Failure(err) => {
          logUtil.error(err.getMessage)
          c.rollback(save)
          result
        }
      }
    })
    // The sum of the row counts from every statement, including 1 for each rewritten setting list.
    result
  }

  /**
   * The whole batch runs in one transaction, and getWC and the WithConnection calls use that same
   * connection. The fold counts updated codes first and inserted codes second. Codes that are
   * missing are skipped when insertandupdate is false. For example, three known codes and one new
   * code give (3, 1), or (3, 0) without insertion.
   */
  override def synchro(listParam: Seq[ParametreSandre], insertandupdate: Boolean): (Int, Int) = db.withTransaction { implicit c =>
    listParam.foldLeft((0, 0)) { (result, param) =>
      // An existing row decides between update and insert. Row counts returned by the writes are
      // ignored, so each counter goes up once per parameter.
      getWC(param.CdParametre) match {
        case Some(_) =>
          updateWithConnection(param)
          (result._1 + 1, result._2)
        case None if insertandupdate =>
          insertWithConnection(param)
          (result._1, result._2 + 1)
        case None => result
      }
    }
  }

  /**
    *
    * @param parameter the parameter to update
    * @param c the connection to use
    * @return the number of updated rows
    */

  override def updateWithConnection(parameter: ParametreSandre)(implicit c : Connection): Int = {
    // Reference units come from the quantitative chemical branch if present, otherwise from the
    // microbiological branch, otherwise nothing. Each .get sits inside Try, so a None anywhere on
    // a path moves on to the next choice.
    val units: Seq[UnitCallInput] = Try(parameter.ParametreChimique.get.ParChimiqueQuant.get.UniteReference.get)
      .toOption.getOrElse(Try(parameter.ParametreMicrobiologique.get.UniteReference.get)
      .toOption.getOrElse(Seq()))
    // Position i of the list goes to unitereference(i+1), and a missing position becomes None,
    // which is written as null. With two units, unit3 to unit6 are null and any earlier values in
    // those columns are cleared.
    val unit1 = Try(units(0).CdUniteReference).toOption
    val unit2 = Try(units(1).CdUniteReference).toOption
    val unit3 = Try(units(2).CdUniteReference).toOption
    val unit4 = Try(units(3).CdUniteReference).toOption
    val unit5 = Try(units(4).CdUniteReference).toOption
    val unit6 = Try(units(5).CdUniteReference).toOption

    // Turns the status label into its stored digit. A missing or unknown label is stored as "".
    val statut = parameter.StParametre match {
      case Some("Proposition") => "0"
      case Some("Provisoire") => "1"
      case Some("Validé") => "2"
      case Some("Gelé")  => "3"
      case _ => ""
    }
    // Only the listed columns are rewritten. Other columns, such as codesise and codefraction,
    // keep their current values.
    SQL"""
                 update analyses_parametres set
                 nom = ${parameter.NomParametre},
                 statut = $statut,
                 datecreation = ${DateUtil.formatDate(parameter.DateCreationParametre).map(_.toDate)},
                 datemodification = ${DateUtil.formatFullDate(parameter.DateMajParametre).map(_.toDate)},
                 auteur = ${parameter.AuteurParametre},
                 libellecourt = ${parameter.LbCourtParametre},
                 libellelong = ${parameter.LbLongParametre},
                 definition = ${parameter.DfParametre},
                 calcule = ${parameter.ParametreCalcule},
                 unitereference1 = $unit1,
                 unitereference2 = $unit2,
                 unitereference3 = $unit3,
                 unitereference4 = $unit4,
                 unitereference5 = $unit5,
                 unitereference6 = $unit6
                 where code = ${parameter.CdParametre}
    """.executeUpdate()
  }

  /**
    *
    * @param parameter the parameter to insert
    * @param c the connection to use
    * @return 1 and the number of inserted rows
    */
  override def insertWithConnection(parameter: ParametreSandre)(implicit c : Connection): (Int, Int) = {
    // The units are derived the same way as in updateWithConnection. Columns left out of the
    // insert take their database defaults.
    val units: Seq[UnitCallInput] = Try(parameter.ParametreChimique.get.ParChimiqueQuant.get.UniteReference.get)
      .toOption.getOrElse(Try(parameter.ParametreMicrobiologique.get.UniteReference.get)
      .toOption.getOrElse(Seq()))
    val unit1 = Try(units(0).CdUniteReference).toOption
    val unit2 = Try(units(1).CdUniteReference).toOption
    val unit3 = Try(units(2).CdUniteReference).toOption
    val unit4 = Try(units(3).CdUniteReference).toOption
    val unit5 = Try(units(4).CdUniteReference).toOption
    val unit6 = Try(units(5).CdUniteReference).toOption

   // Same status-to-digit mapping as in updateWithConnection.
   val statut = parameter.StParametre match {
      case Some("Proposition") => "0"
      case Some("Provisoire") => "1"
      case Some("Validé") => "2"
      case Some("Gelé") => "3"
      case _ => ""
   }
    // The first element of the returned pair is always 1, and the second is the row count reported
    // by the insert.
    val result: Int =
      SQL"""INSERT INTO analyses_parametres(code,
                    nom, statut, datecreation,
                    datemodification, auteur, libellecourt, libellelong, definition,
                    calcule, unitereference1, unitereference2, unitereference3,
                    unitereference4, unitereference5, unitereference6)
                VALUES (
                ${parameter.CdParametre},
                ${parameter.NomParametre},
                $statut,
                ${DateUtil.formatDate(parameter.DateCreationParametre).map(_.toDate)},
                ${DateUtil.formatFullDate(parameter.DateMajParametre).map(_.toDate)},
                ${parameter.AuteurParametre},
                ${parameter.LbCourtParametre},
                ${parameter.LbLongParametre},
                ${parameter.DfParametre},
                ${parameter.ParametreCalcule},
                $unit1,
                $unit2,
                $unit3,
                $unit4,
                $unit5,
                $unit6
                )""".executeUpdate()
    (1, result)
  }

  /**
    *
    * @param param the parameter to update
    * @return the number of updated rows
    */
  override def update(param: ParametreSandre): Int = db.withConnection { implicit c =>
    // Runs on its own connection, outside any transaction.
    updateWithConnection(param)
  }

  /**
    *
    * @param param the parameter to insert
    * @return 1 and the number of inserted rows
    */
  override def insert(param: ParametreSandre): (Int, Int) = db.withConnection { implicit c =>
    // Runs on its own connection, like update, outside any transaction.
    insertWithConnection(param)
  }

  /**
   * Resolves a free-form identifier to a parameter code by trying tiers of matches, ignoring case.
   * The tiers are exact code, SISE code, membership in the SISE list, name, long label, name
   * without hyphens, internal codes, and finally accent-free variants. Returns None when no tier
   * matches.
   */
  override def getCodeParametre(id: String): Option[String] = db.withConnection { implicit c =>
    // Surrounding the id with commas makes it match a whole list element. Against
    // ','||codesise||',', id "12" matches codesise "5,12,7" but not "123".
    val like = "%," + id + ",%"

    // Only these lowercase accented letters are replaced. For example, "Nitrité" becomes
    // "Nitrite", while uppercase accented letters are left unchanged.
    val idsansaccent = id.replace('é', 'e').replace('è', 'e').replace('ê', 'e').replace('ë','e').replace('à', 'a').replace('â', 'a').replace('ô', 'o')
    // like2 matches the accent-free id anywhere inside codesinternes.
    val like2 = "%" + idsansaccent + "%"
    // like3 matches the accent-free id as a whole element between semicolons in codesinternes.
    val like3 = "%;" + idsansaccent + ";%"
    // Ordered by ordre ascending, so the match with the lowest tier number is returned. A code
    // matching both tier 8 and tier 1 yields its tier 1 row.
    val code_param : Option[String] = SQL"""select code from (
                                                      SELECT code, 1 as ordre FROM Analyses_Parametres WHERE UPPER(code) = UPPER($id)
                                                      union SELECT code,2   as ordre FROM Analyses_Parametres WHERE UPPER(codesise) =  UPPER($id)
                                                      union SELECT code,3   as ordre FROM Analyses_Parametres WHERE UPPER(','||codesise||',') like  UPPER($like)
                                                      union select code,4   as ordre FROM Analyses_Parametres WHERE UPPER(Nom)=UPPER($id)
                                                      union select code,5   as ordre FROM Analyses_Parametres WHERE UPPER(LibelleLong)=UPPER($id)
                                                      union select code,6   as ordre FROM Analyses_Parametres WHERE upper(Nom)= UPPER(replace ($id, '-',''))
                                                      union select code,7   as ordre FROM Analyses_Parametres WHERE UPPER(codesinternes) like upper($like)
                                                      union select code,8   as ordre FROM Analyses_Parametres WHERE UPPER(LibelleLong)= UPPER($idsansaccent)
                                                      or UPPER(nom) = UPPER($idsansaccent) or  UPPER(codesinternes) like upper($like2) or  UPPER(codesinternes) like upper($like3)
                                                      ) ensemble order by ordre asc limit 1
                                                """.as(scalar[String].singleOpt)
    // Passes on the Option from the query: Some with the best-ranked code, or None.
    if(code_param.isDefined) code_param else None

  }

  /**
   * Looks up by exact codesise, with case mattering. Anorm raises an error if more than one
   * parameter has that codesise.
   */
  override def getCodeParametreBycodeSiseau(codesise: String) : Option[String] = db.withConnection { implicit c =>
    SQL"""select code from analyses_parametres where codesise=$codesise""".as(scalar[String].singleOpt)
  }

  /**
   * Only numeric codes above 99000 are considered. The largest one is returned as a Double.
   */
  override def getMaxCodeParametre : Double = db.withConnection { implicit c =>
    // $$ produces a literal $ in the anorm interpolator, ending the regex. The regex keeps
    // digit-only codes so the cast cannot fail. Codes are compared to 99000 as numbers.
    val code = SQL"""SELECT max(cast(code as double precision )) FROM ANALYSES_PARAMETRES where code ~ '^[0-9]*$$' and (case when code ~ '^[0-9]+$$' then cast(code as double precision) else 0 end) > 99000 """.as(scalar[Double].singleOpt)
    // Returns 99000.0 when the query produces no value.
    if (code.isDefined) code.get else 99000.0
  }



}
