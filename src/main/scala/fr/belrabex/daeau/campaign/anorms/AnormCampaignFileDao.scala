/*
 * Builds the list of files imported for one campaign, each with its latest execution and the
 * counts tied to it. One SQL query picks the rows from the job execution tables. The mapping then
 * calls the injected JobExecutionDao several times per row to fill in the figures for
 * CampaignFileOutput. All queries and calls run inside a single connection borrowed from the
 * database.
 */
package fr.belrabex.daeau.campaign.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.campaign.domain.output.CampaignFileOutput
import fr.belrabex.daeau.campaign.itf.CampaignFileDao
import fr.belrabex.daeau.job.itf.JobExecutionDao
import fr.belrabex.daeau.job.model.JobFile
import play.api.db.Database

class AnormCampaignFileDao @Inject() (implicit database: Database, jobExecutionDao: JobExecutionDao) extends CampaignFileDao {

  def getAll(id: Double): Seq[CampaignFileOutput] = {
    database.withConnection{ implicit c =>
      // The inner query takes the distinct executions linked to the campaign through its
      // operations. It drops null or empty file names and keeps each name's latest datedebut. The
      // outer query keeps only the execution-file rows whose datedebut equals that latest date, so
      // two runs sharing it both appear.
      val fileExecutions = SQL"""
                select jobid, jobexecutionid, g.nomfichier, codestatut, execution_timestamp
                  from jobs_execution_files jef
                         left join jobs_execution je on jef.jobexecutionid = je.id
                         left join (
                    select nomfichier, max(datedebut) as date
                    from (select distinct je.id from jobs_execution je
                            left join qualitometres_points_operations q on (je.id = q.jobexecutionid)
                            left join campagnes cs on (q.codecampagne = cs.codecampagne)
                              where cs.codecampagne = $id) j
                            left join jobs_execution_files jef on jef.jobexecutionid = j.id
                    where nomfichier is not null
                      and nomfichier != ''
                    group by nomfichier
                ) g on jef.nomfichier = g.nomfichier
                  where jef.datedebut = g.date
            """.as(JobFile.parser.*)

      // The qualitometer code is fetched first because the analyse and parameter counts need it as
      // an argument, so this order must stay.
      fileExecutions.map(f => {
        val nbStation = jobExecutionDao.countStationWC(f.jobExecutionId)
        val nbOperation = jobExecutionDao.countOperationWC(f.jobExecutionId)
        val qualito = jobExecutionDao.getQualitometerCode(f.jobExecutionId)
        val nbAnalyse = jobExecutionDao.countAnalyseWC(qualito, f.jobExecutionId)
        val nbParameter = jobExecutionDao.countParameterWC(qualito, f.jobExecutionId)
        CampaignFileOutput.toOutput(f, qualito, nbStation, nbOperation, nbAnalyse, nbParameter)
      })
    }
  }
}
