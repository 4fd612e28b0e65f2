/*
 * Reads qualitometer records through Anorm on the injected Play database. The single lookup runs
 * on a connection the caller supplies and turns any query failure into a debug log and None. The
 * batch lookup opens one connection and reuses it for every code. A separate query lists the
 * qualitometer codes recorded by executions of a named job within a date window.
 */
package fr.belrabex.daeau.quality.anorms

import java.sql.Connection

import anorm._
import anorm.SqlParser._
import fr.belrabex.daeau.quality.domain.output.QualitometerListOutput
import fr.belrabex.daeau.quality.itf.QualitometerListDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.{Try, Success, Failure}

class AnormQualitometerListDao @Inject()(implicit database: Database, logUtil: LogUtil)
    extends QualitometerListDao {

  /**
   * singleOpt returns None when no row matches and fails when several match, which also ends as
   * None. Code 12.7 reads table qualitometres_liste_12, because toInt truncates.
   */
  override def getQualitometerByTaxon(codeQualito : Double, codeTaxon: String)(implicit c: Connection) : Option[QualitometerListOutput] = {
    (Try {
      // the table suffix is inlined as an integer, the other values are bound parameters
      SQL"""
      select distinct codequalitometre, codebss, nom, x, y, typeprojection, altitude, typestation
      from qualitometres,
        qualitometres_liste_#${codeQualito.toInt}
      where codequalitometre = $codeQualito
        and codetaxon = $codeTaxon
    """.as(QualitometerListOutput.parser.singleOpt)
    }) match {
      case Success(result) => result
      case Failure(err) => logUtil.debug(s"Can't find qualito for id $codeQualito: " + err)
        None
    }
  }

  override def getQualitometersByTaxon(codeQualito : Seq[Double], codeTaxon: String): Seq[Option[QualitometerListOutput]] = {
    database.withConnection{ implicit c =>
          // Empty results are dropped, so the output may be shorter than the input but keeps its
          // order.
          codeQualito.map(getQualitometerByTaxon(_, codeTaxon))
              .filter(_.isDefined)
    }
  }

  override def getQualitometersCodeByJob(name: String, startDate: DateTime, endDate: DateTime) : Seq[Double] =
    database.withConnection{ implicit c =>
      // Both timestamp bounds are inclusive.
      SQL"""
                select distinct qpo.codequalitometre
                from qualitometres_points_operations qpo,
                     jobs_execution je,
                     jobs j
                where qpo.jobexecutionid = je.id
                  and qpo.jobexecutionid notnull
                  and je.job_id = j.id
                  and j.nom = $name
                  and j.nom notnull
                  and je.execution_timestamp >= ${startDate.toDate}
                  and je.execution_timestamp <= ${endDate.toDate}
            """
          .as(scalar[Double].*)
    }
}
