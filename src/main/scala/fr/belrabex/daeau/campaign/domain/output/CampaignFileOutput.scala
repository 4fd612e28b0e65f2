/*
 * Builds a JSON-ready summary of one campaign job file. It copies the ids, name, start date and
 * status from a JobFile and takes the qualitometer codes and counts from the caller.
 */
package fr.belrabex.daeau.campaign.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.job.model.JobFile
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CampaignFileOutput (jobId: Long,
                               jobExecutionId: Long,
                               nameFile: String,
                               date: Option[DateTime],
                               statusCode: Int,
                               qualitometers: Seq[String],
                               nbStation: Int,
                               nbOperation: Int,
                               nbAnalyse: Int,
                               nbParameter: Int)

object CampaignFileOutput {
  /**
   * The file's startDate becomes date and its status becomes statusCode, and the counts are passed
   * through unchanged.
   */
  def toOutput(file: JobFile, qualitometers: Seq[String], nbStation: Int, nbOperation: Int,
               nbAnalyse: Int, nbParameter: Int) : CampaignFileOutput = CampaignFileOutput(
    file.jobId, file.jobExecutionId, file.fileName, file.startDate, file.status, qualitometers, nbStation, nbOperation,
    nbAnalyse, nbParameter
  )
  /**
   * Implicit JSON format so Play can read and write the summary, with optional date.
   */
  implicit val format: Format[CampaignFileOutput] = Jsonx.formatCaseClass[CampaignFileOutput]
}
