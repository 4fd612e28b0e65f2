/*
 * Models a water-mass record whose seven fields are all optional, with an implicit JSON format for
 * one record and a reader for a JSON array of them.
 */
package fr.belrabex.daeau.referentials.watermass.domain

import org.joda.time.DateTime
import ai.x.play.json.Jsonx

/**
 * Every field defaults to None, so a record can be built from any subset of values.
 */
case class WaterMassSandre (
                               CdMasseDEau: Option[String] = None,
                               CdEuMasseDEau: Option[String] = None,
                               NomMasseDEau: Option[String] = None,
                               StMasseDEau: Option[String] = None,
                               CdCategorieMasseDEau: Option[String] = None,
                               DateCreationMasseDEau: Option[DateTime] = None,
                               DateMajMasseDEau: Option[String] = None
                          )

object WaterMassSandre {
  implicit val waterMassFormat = Jsonx.formatCaseClass[WaterMassSandre]
  /**
   * Reuses the single-record format to parse a whole JSON array into a Seq.
   */
  implicit val waterMassreads = play.api.libs.json.Reads.seq[WaterMassSandre](waterMassFormat)
}
