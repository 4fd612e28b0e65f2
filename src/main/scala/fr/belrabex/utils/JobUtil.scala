/*
 * Decodes a job's JSON filters and parameters with Play JSON Reads, logging an ERROR entry through
 * JobLogUtil when they are missing or fail to validate. It also matches file names against simple
 * star patterns.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.job.model.{JobState, JobParameters}
import play.api.libs.json.{Json, Reads}

object JobUtil  {
  /**
   * Only the first filter string is parsed. A missing or empty list returns default and logs an
   * error unless isOptionnal is set; a failed validation always logs its errors and returns
   * default.
   */
  def getFilters[A](jobParameters : JobParameters, jobExecutionId : Long, JobLogUtil : JobLogUtil, default : A, isOptionnal : Boolean = false)
                   (implicit rds: Reads[A]) : A =
    if(jobParameters.filters.isEmpty || jobParameters.filters.get.isEmpty) {
      if(!isOptionnal)
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters", "")
      default
    } else {
      Json.parse(jobParameters.filters.get.head).validate[A].fold(
        error => {
          JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
          default
        },
        value => value
      )
    }

  def getParameters[A](jobParameters : JobParameters, jobExecutionId : Long, JobLogUtil : JobLogUtil)
                      (implicit rds: Reads[A]) : Seq[A] =
    if(jobParameters.parameters.isEmpty || jobParameters.parameters.get.isEmpty) {
      JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : parameters","")
      Seq[A]()
    } else {
      // Each parameter string is validated on its own, and failures are logged and skipped. Valid
      // values are prepended, so the result comes out in reverse order: inputs a, b, c give Seq(c,
      // b, a).
      jobParameters.parameters.get.foldLeft(Seq[A]())(
        (acc, p) => Json.parse(p).validate[A].fold(
          error => {
            JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : parameters, " + error, "")
            acc
          },
          value =>
            value +: acc
        ))
    }

  /**
   * Only the prefix before the first star and the segment after it are checked. For example,
   * "log*.csv" matches "log_1.csv", "a*b*c" ignores "c", and "*" splits to nothing, so it matches
   * any name.
   */
  def fileMatchFilter(filter : String, fileName : String) : Boolean =
    if(filter.contains("*")) {
      val splitted: Seq[String] = filter.split("\\*")
      val starts = if(splitted.nonEmpty) splitted.head else ""
      val ends = if(splitted.length > 1) splitted(1) else ""

      fileName.startsWith(starts) && fileName.endsWith(ends)
    }
    else
      fileName == filter
}
