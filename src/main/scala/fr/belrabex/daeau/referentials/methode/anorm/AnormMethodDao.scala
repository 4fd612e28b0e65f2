/*
 * Reads and writes the methodes table with Anorm SQL over the injected Play Database, and counts,
 * purges or rewrites references to a method code in prelevements, qualitometres_points_operations
 * and per-qualitometer analyses tables. Public methods open their own connection or transaction
 * and delegate to the WithConnection and createWC variants, which take an implicit Connection and
 * so run on whatever connection the caller holds. The analyses tables are named from each
 * qualitometer's codebss, and getCountDelete, exists and replace probe each such table under a
 * savepoint, skipping it when the probe fails. purge uses exists to choose unreferenced codes and
 * removes them through delete.
 */
package fr.belrabex.daeau.referentials.methode.anorm

import java.sql.Connection

import javax.inject.Inject
import anorm.SqlParser.{scalar, str}
import anorm._
import play.api.db.Database
import fr.belrabex.daeau.referentials.methode.itf.MethodDao
import fr.belrabex.daeau.referentials.methode.model.{Method, MethodInput}
import fr.belrabex.rabbitmq.util.LogUtil

import scala.util.{Failure, Success, Try}

class AnormMethodDao @Inject()(implicit db: Database, logUtil: LogUtil) extends MethodDao {

  /**
    * Retrieve all methods
    * @return all methods
    */
  override def getAll(): Seq[Method] = db.withConnection { implicit c =>
    // Maps each row with Method.parser; an empty table gives an empty Seq.
    SQL"select * from methodes".as(Method.parser.*)
  }

  /**
    * Retrieve a method from id
    * @param code method id
    * @return requested method
    */
  override def get(code: String): Option[Method] = db.withConnection{ implicit c =>
    // singleOpt gives None when no row has this code and fails if more than one row does.
    SQL"select * from methodes where code=$code".as(Method.parser.singleOpt)
  }

  /**
    * Synchronize the methods list
    * @param listMethode list of methods
    * @return the count of items updated and the count of items added
    */
  override def synchro(listMethode: Seq[Method], insertandupdate: Boolean): (Int, Int) = db.withTransaction{ implicit c =>
    // The accumulator is (updated, inserted): existing codes are updated and counted first, and
    // missing codes are inserted and counted second only when insertandupdate is true. For three
    // methods of which two exist, the result is (2, 1), or (2, 0) with insertandupdate false.
    listMethode.foldLeft(0,0)((result, methode) =>
      get(methode.code) match{
        case None => if (insertandupdate) {insertWithConnection(methode);(result._1,result._2 + 1)} else (result._1,result._2)
        case Some(script) => updateWithConnection(methode); (result._1 + 1, result._2)
      })
  }

  /**
    * @return the count of methods
    */
  override def getCount(): Int = db.withConnection{ implicit connection =>
    // count(code) skips rows whose code is null, so such rows are not in the total.
    SQL"select count(code) from methodes".as(scalar[Int].single)
  }

  /**
   * Runs on the caller's connection and returns the code with the number of rows inserted;
   * optional dates are converted with toDate and None is bound as null.
   */
  def insertWithConnection(method : Method)(implicit c: Connection) = {
    val result : Int = SQL"""INSERT INTO methodes(code,
                   nom,
                   statut,
                   datecreation,
                   datemodification,
                   auteur,
                   reference,
                   commentaires,
                   libellelong,
                   nominternational,
                   actif,
                   jobExecutionId
                    )
                VALUES (
                ${method.code},
                ${method.name},
                ${method.status},
                ${method.creationDate.map(_.toDate)},
                ${method.updateDate.map(_.toDate)},
                ${method.author},
                ${method.reference},
                ${method.comment},
                ${method.longLabel},
                ${method.internationalName},
                ${method.active},
                ${method.jobExecutionId}
                )""".executeUpdate()
    (method.code, result)
  }
  /**
    * insert a new method
    * @param method method object
    */
  override def insert(method: Method) = db.withConnection { implicit c =>
    insertWithConnection(method)
  }

  override def create(method: MethodInput) : (String,Int) = db.withConnection{implicit c =>
    createWC(method)
  }

  /**
   * Same insert as insertWithConnection but built from a MethodInput, on the caller's connection.
   */
  override def createWC(method: MethodInput)(implicit c: Connection) : (String,Int) = {
    val result : Int = SQL"""INSERT INTO methodes(code,
                   nom,
                   statut,
                   datecreation,
                   datemodification,
                   auteur,
                   reference,
                   commentaires,
                   libellelong,
                   nominternational,
                   actif,
                   jobExecutionId)
                VALUES (
                ${method.code},
                ${method.name},
                ${method.status},
                ${method.creationDate.map(_.toDate)},
                ${method.updateDate.map(_.toDate)},
                ${method.author},
                ${method.reference},
                ${method.comment},
                ${method.longLabel},
                ${method.internationalName},
                ${method.active},
                ${method.jobExecutionId}
                )""".executeUpdate()
    (method.code, result)
  }

  /**
   * Overwrites every column except code for the row matching method.code and returns the rows
   * changed, which is 0 when the code is absent.
   */
  def updateWithConnection(method : Method)(implicit c: Connection) : Int = {
    SQL"""
                update methodes set
                nom = ${method.name},
                statut = ${method.status},
                datecreation = ${method.creationDate.map(_.toDate)},
                datemodification = ${method.updateDate.map(_.toDate)},
                auteur = ${method.author},
                reference = ${method.reference},
                commentaires = ${method.comment},
                libellelong = ${method.longLabel},
                nominternational = ${method.internationalName},
                actif = ${method.active},
                jobExecutionId= ${method.jobExecutionId}
                where code = ${method.code}""".executeUpdate()
  }
  /**
    * update a method
    * @param method method object
    */
  override def update(method: Method) : Int = db.withConnection{implicit c =>
    updateWithConnection(method)
  }

  /**
    * Delete method
    * @param code method id
    */
  override def delete(code: String): Int = db.withTransaction {_ =>
    // deleteMethod opens its own transaction from db instead of using the one opened here.
    deleteMethod(code)
  }

  override def getCountDelete(code: String) : Int = db.withTransaction{ implicit c =>
    var result = 0

    result += SQL"SELECT count(numprelevement) FROM prelevements WHERE codemethodefractionprincipal=$code".as(scalar[Int].single)
    result += SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE methodeanalyse=${code.toInt}".as(scalar[Int].single)
    result += SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE protocolebiologique=${code.toDouble}".as(scalar[Int].single)

    // Only qualitometers that appear in qualitometres_points_operations are scanned for analyses
    // tables.
    val qualitometers =  SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(str("codebss").*)

    qualitometers.foreach(codeBss => {
      // Builds the table suffix from codebss, e.g. AB-12/3.4 x becomes AB_12_3_4_x, giving
      // analyses_AB_12_3_4_x; the #$ interpolation splices it into the SQL as text rather than
      // binding it.
      val qualitometer = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
      // The savepoint lets a failed probe be undone without losing the counts already read in this
      // transaction.
      val save = c.setSavepoint()

      // the analyses table of the qualitometer may not exist
      Try(SQL"SELECT numanalyse FROM #${"analyses_" + qualitometer} limit 1".as(scalar[Double].single)) match {
        // single needs exactly one row, so an empty analyses table also goes to the Failure branch
        // and is skipped.
        case Success(_) =>
          c.releaseSavepoint(save)
          result += SQL"SELECT count(numanalyse) FROM #${"analyses_" + qualitometer} WHERE codemethode=$code".as(scalar[Int].single)
          result += SQL"SELECT count(numanalyse) FROM #${"analyses_" + qualitometer} WHERE codemethodefraction=$code".as(scalar[Int].single)
          result += SQL"SELECT count(numanalyse) FROM #${"analyses_" + qualitometer} WHERE methodeextraction=$code".as(scalar[Int].single)

        case Failure(e) =>
          logUtil.error(e.getMessage)
          // Rolling back to the savepoint discards the failed probe so the following statements
          // can still run.
          c.rollback(save)
      }
    })

    // Example: 2 prelevements, 1 operation row and 3 analyses rows give 6.
    result
  }

  /**
    * Delete method
    * @param code method id
    */
  private def deleteMethod(code: String): Int = db.withTransaction { implicit c =>
    SQL"DELETE FROM methodes WHERE code = $code"
      .executeUpdate()
  }

  /**
    * Purge methodes from code
    */
  override def purge() : Int = db.withTransaction{implicit c =>

    // Null codes are left out here; they and empty codes are removed by the final delete.
    val listOfCodes: Seq[String] = SQL"SELECT Distinct code FROM methodes WHERE code IS NOT NULL".as(str("code").*)
    logUtil.info("Found " + listOfCodes.size + " methodes")
    val qualitometers =  SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(str("codebss").*)
    // exists opens its own transaction for each code, so each check is separate from this one.
    val listOfFinaleCodes = listOfCodes.filter(!exists(_, qualitometers))
    logUtil.info("Found " + listOfFinaleCodes.size + " methods to delete")
    // delete works through its own transaction from db rather than through c.
    listOfFinaleCodes.foreach(code => delete(code))

    // Removes rows with an empty or null code; these are not counted in the returned size.
    SQL"DELETE FROM methodes WHERE code = '' or code IS NULL".executeUpdate()
    listOfFinaleCodes.size
  }

  /**
   * Returns true once any stage finds a reference: prelevements first, then operations, then
   * analyses tables, each later stage running only while the total is still zero.
   */
  private def exists(code: String, qualitometers: Seq[String]) : Boolean = db.withTransaction { implicit c =>
    var total: Int = SQL"select count(numprelevement) from prelevements where codemethodefractionprincipal=$code".as(scalar[Int].singleOpt).getOrElse(0)

    if(total == 0)
      // A non-numeric code becomes None through Try and is bound as null; equality with null
      // matches no row, so that test counts nothing.
      total = SQL"select count(codequalitometre) from qualitometres_points_operations where methodeanalyse=${Try(code.toInt).toOption} or protocolebiologique=${Try(code.toDouble).toOption}".as(scalar[Int].singleOpt).getOrElse(0)

    if(total == 0)
      qualitometers.foreach(codeBss => {
        val qualitometer = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
        val save = c.setSavepoint()
        // the analyses table of the qualitometer may not exist
        Try(SQL"SELECT numanalyse FROM #${"analyses_" + qualitometer} limit 1".as(scalar[Double].single)) match {
          case Success(_) =>
            c.releaseSavepoint(save)
            // One query covers the three method columns, so a row matching several of them counts
            // once.
            total += SQL"select count(numanalyse) from #${"analyses_" + qualitometer} where codemethode=$code or codemethodefraction=$code or methodeextraction=$code".as(scalar[Int].singleOpt).getOrElse(0)

          case Failure(e) =>
            logUtil.error(e.getMessage)
            c.rollback(save)
        }
      })

    total > 0
  }

  /**
    * replace method in all tables by another
    * @param code Method id
    * @param newCode new method id
    */
  override def replace(code: String, newCode: String): Int = db.withTransaction{ implicit c =>
    var result = 0
    result += SQL"UPDATE prelevements set codemethodefractionprincipal=$newCode WHERE codemethodefractionprincipal=$code".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set methodeanalyse=${newCode.toInt} WHERE methodeanalyse=${code.toInt}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set protocolebiologique=${newCode.toDouble} WHERE protocolebiologique=${code.toDouble}".executeUpdate()

    val qualitometers =  SQL"SELECT Distinct codebss FROM qualitometres WHERE codequalitometre in (select distinct codequalitometre from qualitometres_points_operations)".as(str("codebss").*)

    qualitometers.foreach(codeBss => {
      val qualitometer = codeBss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
      val save = c.setSavepoint()

      // the analyses table of the qualitometer may not exist
      Try(SQL"SELECT numanalyse FROM #${"analyses_" + qualitometer} limit 1".as(scalar[Double].single)) match {
        // Same probe as in getCountDelete: an absent or empty analyses table is skipped after
        // rolling back to its savepoint.
        case Success(_) =>
          c.releaseSavepoint(save)
          result += SQL"UPDATE #${"analyses_" + qualitometer} set codemethode=$newCode WHERE codemethode=$code".executeUpdate()
          result += SQL"UPDATE #${"analyses_" + qualitometer} set codemethodefraction=$newCode WHERE codemethodefraction=$code".executeUpdate()
          result += SQL"UPDATE #${"analyses_" + qualitometer} set methodeextraction=$newCode WHERE methodeextraction=$code".executeUpdate()

        case Failure(e) =>
          logUtil.error(e.getMessage)
          c.rollback(save)
      }
    })

    result
  }
}
