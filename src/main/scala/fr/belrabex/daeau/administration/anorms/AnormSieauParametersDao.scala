/*
 * Reads and writes rows of the parametres table through Anorm, keyed by module and identifiant,
 * with "SIEAU" as the default module. Methods without the WC suffix open a connection from the
 * injected Database, and most pass it on to a WC variant that takes an implicit Connection, so
 * code already holding a connection or transaction can reuse that logic. The typed getters parse
 * the stored text value and return None when the row, the value or the parse is missing. updateWC
 * upserts one row, and updateMultipleParameters runs several upserts in one transaction.
 */
package fr.belrabex.daeau.administration.anorms

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.administration.model.SieauParametersUnsafe
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.administration.model.SieauParameters
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

class AnormSieauParametersDao @Inject()(implicit database: Database) extends SieauParametersDao {
  def get(parameter: String, module: String = "SIEAU"): Option[SieauParameters] =
    database.withConnection { implicit c => getWC(parameter, module) }

  override def getWC(parameter: String, module: String = "SIEAU")(implicit c: Connection): Option[SieauParameters] = {
    // singleOpt yields None for no row and fails if more than one row matches the module and
    // identifier.
    SQL"select * from parametres where identifiant=${parameter} and module=${module}"
      .as(SieauParameters.parser.singleOpt)
  }

  override def getString(parameter: String, module: String = "SIEAU"): Option[String] = database.withConnection { implicit c =>
    getWC(parameter, module).flatMap(p => p.value)
  }

  override def getInt(parameter: String, module: String = "SIEAU"): Option[Int] = database.withConnection { implicit c =>
    // Try wraps both the query and toInt, so a value such as "12a", or a database error, becomes
    // None instead of an exception.
    Try(getWC(parameter, module).flatMap(p => p.value.map(_.toInt))).toOption.flatten
  }

  override def getDouble(parameter: String, module: String = "SIEAU"): Option[Double] = database.withConnection { implicit c =>
    Try(getWC(parameter, module).flatMap(p => p.value.map(_.toDouble))).toOption.flatten
  }

  override def getBoolean(parameter: String, module: String = "SIEAU"): Option[Boolean] =
    database.withConnection { implicit c => getBooleanWC(parameter, module)
    }
  override def getBooleanWC(parameter: String, module: String = "SIEAU")(implicit c: Connection): Option[Boolean] = {
    // toBoolean accepts only "true" or "false" in any letter case, so a stored "1" or "yes" yields
    // None.
    Try(getWC(parameter, module).flatMap(p => p.value.map(_.toBoolean))).toOption.flatten
  }

  def getAll(filterStr: Option[String] = None, module: String = "SIEAU") : Seq[SieauParameters] = database.withConnection { implicit c =>
    if(filterStr.isEmpty) // show all
      SQL"select * from parametres where module=${module}".as(SieauParameters.parser.*)
    else {
      // The filter is wrapped in % for a substring match, so "mail" matches "smtp_mail_host", and
      // it is bound as a parameter, not spliced into the SQL.
      val filterSQL : String = s"%${filterStr.get}%"
      SQL"select * from parametres where module=${module} AND identifiant LIKE ${filterSQL}".as(SieauParameters.parser.*)
    }
  }

  override def getAllModules() : Seq[SieauParametersUnsafe] = database.withConnection { implicit c =>
      // Unlike getAll, no module filter is applied, and rows are read with the
      // SieauParametersUnsafe parser.
      SQL"select * from parametres"
        .as(SieauParametersUnsafe.parser.*)
  }

  def insert(sieauparameters: SieauParameters, user: Option[String] = None) = database.withConnection { implicit c =>
    insertWC(sieauparameters, user)
  }

  def insertWC(sieauparameters: SieauParameters, user: Option[String] = None)(implicit c: Connection) = {
     // datecreation gets the current time, and a None user stores a null loginmaj; the affected
     // row count is returned.
     SQL"""insert into parametres (module,identifiant,valeur,datecreation,loginmaj)
            values
            (${sieauparameters.module},${sieauparameters.parameter},${sieauparameters.value},${new DateTime().toDate},$user)""".executeUpdate()
  }

  def update(sieauparameters: SieauParameters, user: Option[String] = None) = database.withConnection { implicit c =>
    updateWC(sieauparameters, user)
  }

  def updateWC(sieauparameters: SieauParameters, user: Option[String] = None)(implicit c: Connection) = {
    val existed = SQL"""select count(*) from parametres where module=${sieauparameters.module} and identifiant=${sieauparameters.parameter}"""
      .as(scalar[Int].single)

    // Every matching row is updated and the count returned; with no match the row is inserted
    // instead.
    if(existed>=1){
      SQL"""update parametres set
                valeur=${sieauparameters.value},
                datecreation=${new DateTime().toDate},
                loginmaj=$user
            where module=${sieauparameters.module} and identifiant=${sieauparameters.parameter}""".executeUpdate()
    }
    else {
      insertWC(sieauparameters,user)
    }
  }

  def delete(sieauparameters: SieauParameters) = database.withConnection { implicit c =>
    SQL"DELETE FROM parametres WHERE module=${sieauparameters.module} and identifiant=${sieauparameters.parameter}".executeUpdate()
  }

  /**
   * If any upsert throws, the whole transaction rolls back. The result sums the affected counts,
   * so two existing parameters plus one new one give 3. updateWC gets no user here, so loginmaj is
   * written as null.
   */
  override def updateMultipleParameters(sieauparameters: Seq[SieauParameters]) : Int = database.withTransaction { implicit c =>
    sieauparameters.map(param => {
      updateWC(param)
    }).sum
  }

  override def getValue(param: String): Option[String] =
    database.withConnection { implicit c =>
      // There is no module filter here; when an identifier is present in several modules, the
      // SIEAU row is preferred, otherwise the first row returned is used.
      SQL"""select valeur from parametres where identifiant=$param order by case when module=${"SIEAU"} then 0 else 1 end limit 1"""
        .as(scalar[String].singleOpt)
    }
}
