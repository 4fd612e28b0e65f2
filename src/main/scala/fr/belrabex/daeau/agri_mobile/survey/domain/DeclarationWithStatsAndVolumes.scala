package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.declaration.volume.DeclarationVolumes
import org.joda.time.DateTime

/**
 * Declaration with stats
 *
 * @param idDeclaration declaration id
 * @param idContributor contributor id
 * @param statusCode status code
 * @param updateDate update date
 * @param updateLogin update login
 * @param comment comment
 * @param lastStep last step
 * @param idSurvey survey id
 * @param idExploitation exploitation id
 * @param realVolume real volume
 * @param prevVolume prev volume
 * @param nbPtReal number of real points
 * @param nbPtPrevi number of prev points
 * @param nbPts number of points
 */
case class DeclarationWithStatsAndVolumes (
   idDeclaration: Long,
   idContributor: Long,
   statusCode: Option[Int],
   updateDate: Option[DateTime],
   updateLogin: Option[String],
   comment: Option[String],
   lastStep: Option[Int],
   idSurvey: Option[Long],
   idExploitation: Option[Long],
   realVolume: Option[Double],
   prevVolume: Option[Double],
   nbPtReal: Option[Long],
   nbPtPrevi: Option[Long],
   nbPts: Option[Long],
   year: Option[Int] = None,
   link_volumes: Option[Seq[DeclarationVolumes]] = None,
   eligibleTankVolume: Option[Double] = None) {

  /**
   * Copies every field of the light declaration, year included, attaches the given volumes and
   * always leaves eligibleTankVolume as None.
   */
  def this(declaration: DeclarationWithStatsLight, link_volumes: Option[Seq[DeclarationVolumes]]) = {
    this(declaration.idDeclaration, declaration.idContributor,
      declaration.statusCode, declaration.updateDate, declaration.updateLogin, declaration.comment,
      declaration.lastStep, declaration.idSurvey, declaration.idExploitation, declaration.realVolume,
      declaration.prevVolume, declaration.nbPtReal, declaration.nbPtPrevi, declaration.nbPts, declaration.year, link_volumes,
      None)
  }

  /**
   * The declaration's own realVolume is ignored and volumeReal is used instead, so passing None
   * clears the real volume even when the declaration has one.
   */
  def this(declaration: DeclarationWithStatsLight, volumeReal: Option[Double],  link_volumes: Option[Seq[DeclarationVolumes]], eligibleTankVolume: Option[Double]) = {
    this(declaration.idDeclaration, declaration.idContributor,
      declaration.statusCode, declaration.updateDate, declaration.updateLogin, declaration.comment,
      declaration.lastStep, declaration.idSurvey, declaration.idExploitation, volumeReal,
      declaration.prevVolume, declaration.nbPtReal, declaration.nbPtPrevi, declaration.nbPts, declaration.year, link_volumes,
      eligibleTankVolume)
  }
}

object DeclarationWithStatsAndVolumes {
  /**
   * Case class field names become the JSON keys, so renaming a field such as link_volumes changes
   * the serialized form.
   */
  implicit val format = Jsonx.formatCaseClass[DeclarationWithStatsAndVolumes]
}
