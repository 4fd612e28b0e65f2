/*
 * Holds the settings of one job execution, built either directly or from a RabbitMQ JobInput, and
 * converted to and from JSON by a play-json Format that Jsonx derives.
 */
package fr.belrabex.daeau.job.model

import ai.x.play.json.Jsonx
import fr.belrabex.rabbitmq.domain.JobInput
import play.api.libs.json.Format

/**
 * Built directly, isManualImport and returnsData default to Some(false), while fileContent has no
 * default and must be given.
 */
case class JobParameters(jobExecutionId: Long,
                         routingKey: String,
                         message: Option[String],
                         jobType: String,
                         path: Option[String],
                         pathType: Option[String],
                         propertiesFile: Option[Boolean],
                         parameters: Option[Seq[String]],
                         filters: Option[Seq[String]],
                         dataTypes: Option[Seq[String]],
                         emails: Option[Seq[String]],
                         nextJobId:	Option[Long],
                         user: Option[String],
                         isManualImport : Option[Boolean] = Some(false),
                         returnsData: Option[Boolean] = Some(false),
                         fileContent: Option[String]) {

  /**
   * Copies the thirteen fields JobInput shares, in order, and sets isManualImport, returnsData and
   * fileContent to None rather than the Some(false) defaults.
   */
  def this(input: JobInput) {
    this(input.jobExecutionId, input.routingKey, input.message, input.jobType, input.path, input.pathType,
      input.propertiesFile, input.parameters, input.filters, input.dataTypes, input.emails, input.nextJobId,
      input.user, None, None, None)
  }
}

object JobParameters {
  /**
   * Though named writes, a Format both reads and writes JSON.
   */
  implicit val writes: Format[JobParameters] = Jsonx.formatCaseClass[JobParameters]
}
