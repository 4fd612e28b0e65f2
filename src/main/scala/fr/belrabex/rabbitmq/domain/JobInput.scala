/*
 * Describes a job to run, serialised as JSON by the Jsonx format in its companion, with keys
 * following the field names. Only jobExecutionId, routingKey and jobType are required; every other
 * field is an Option.
 */
package fr.belrabex.rabbitmq.domain

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A job to run, as the job service receives it.
 */
case class JobInput(jobExecutionId: Long,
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
                    nextJobId: Option[Long],
                    user: Option[String])

object JobInput {
  implicit val format: Format[JobInput] = Jsonx.formatCaseClass[JobInput]
}
