/*
 * Builds an InfoTerreBorehole record from one InfoTerre XML element by reading each child tag
 * through the XMLUtil helpers and matching the borehole nature against a list of SANDRE codes. The
 * projection is set to the WGS84 constant from InfoTerreUtil, so x and y hold the XML longitude
 * and latitude. A separate JSON reader extracts an integer department field.
 */
package fr.belrabex.daeau.installation.model

import fr.belrabex.daeau.installation.utils.{InfoTerreUtil, XMLUtil}
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads}

import scala.xml.NodeSeq

case class InfoTerreBorehole
(
  code: String,
  designation: Option[String],
  newBSS: Option[String],
  name: Option[String],
  x: Option[Double],
  y: Option[Double],
  projection: Option[Double],
  ignMap: Option[String],
  townCode: Option[String],
  nature: Option[Int],
  depth: Option[Double],
  internalCasingDiameter: Option[Double],
  creationDate: Option[DateTime],
  altitude: Option[Double],
  staticEventDepth: Option[Double],
  staticEventDate: Option[DateTime],
  updateDate: Option[DateTime],
  comments: Option[String],
  dataOrigin: Option[String],
  jobExecutionId: Option[Int]
)

object InfoTerreBorehole {

  /**
   * Builds the free-text comments and the data-origin label from extra tags before creating the
   * record, and stores the caller's job execution id on the result.
   */
  def parseInfoTerre(xml: NodeSeq, jobExecutionId: Int, sandreCodes: Seq[SandreCode]) = {
    val documents  = XMLUtil.getStringOption((xml \ "documents").text)
      .map(d => "Documents: " + d)
    val nbMeasures = XMLUtil.getStringOption((xml \ "nb_mesures_piezo").text)
      .map(d => "Mesures Piézo: " + d)
    val nbAnalysis = XMLUtil.getStringOption((xml \ "nb_analyses_eau").text)
      .map(d => "Analyses: " + d)
    val topoMap    = XMLUtil.getStringOption((xml \ "carte_topo").text)
      .map(d => "Carte topo: " + d)

    // Only the sections present in the XML end up in the comments, one per line
    val comments = Seq(documents, nbMeasures, nbAnalysis, topoMap)
      .filter(_.isDefined).map(_.get).mkString("\n")

    val author = XMLUtil.getStringOption((xml \ "auteur_dossier").text)
    val organism = XMLUtil.getStringOption((xml \ "organisme").text)

    val elemNature = XMLUtil.getStringOption((xml \ "nature").text)
      .map(n => n.toLowerCase)
      .getOrElse("")

    // The name match ignores case, so an XML nature of "Forage" matches a code named "forage";
    // when nothing matches, the InfoTerreUtil default nature is used.
    val nature = sandreCodes.find(s => s.name.toLowerCase == elemNature) match {
      case Some (codeSandre) => codeSandre.code
      case None              => InfoTerreUtil.BOREHOLE_NATURE
    }

    // The code is the raw indice text, so a missing tag is not turned into None here. Comments is
    // always Some, even when no section was found, and the origin reads e.g. "InfoTerre (Org, )"
    // when there is no author.
    InfoTerreBorehole(
      (xml \ "indice").text,
      XMLUtil.getStringOption((xml \ "designation").text),
      XMLUtil.getStringOption((xml \ "bss_id").text),
      XMLUtil.getStringOption((xml \ "lieu_dit").text),
      XMLUtil.getDoubleOption((xml \ "longitude").text),
      XMLUtil.getDoubleOption((xml \ "latitude").text),
      Some(InfoTerreUtil.WGS84_PROJECTION),
      XMLUtil.getStringOption((xml \ "numcart").text),
      XMLUtil.getStringOption((xml \ "insee_commune").text),
      Some(nature),
      XMLUtil.getDoubleOption((xml \ "prof_atteinte").text),
      XMLUtil.getDoubleOption((xml \ "diametre_tubage").text),
      XMLUtil.getDateOption((xml \ "date_realisation").text),
      XMLUtil.getDoubleOption((xml \ "zsol").text),
      XMLUtil.getDoubleOption((xml \ "prof_eau_sol").text),
      XMLUtil.getDateOption((xml \ "date_eau_sol").text),
      XMLUtil.getDateOption((xml \ "date_dossier").text),
      Some(comments),
      Some("InfoTerre ("+organism.getOrElse("")+", " + author.getOrElse("")+")"),
      Some(jobExecutionId)
    )
  }

  /**
   * Reads only the department field of a JSON object as an Int; a missing or non-integer value
   * yields a JsError.
   */
  val departmentRead: Reads[Int] = (JsPath \ "department").read[Int]
}
