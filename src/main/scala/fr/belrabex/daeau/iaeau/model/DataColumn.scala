/*
 * Holds a column's index, name and format string, with a JSON format for it.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class DataColumn(column: Int, name: String, dataFormat: String)
/**
 * Being implicit, Play JSON finds it wherever a DataColumn is read or written.
 */
object DataColumn { implicit val format: Format[DataColumn] = Jsonx.formatCaseClass[DataColumn] }
