/*
 * Models a tank declaration together with an optional list of period links, and gives it a JSON
 * format. A declaration can be built field by field or from an existing DeclarationTank plus its
 * periods; the companion's implicit format then serializes and parses it.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes.DeclarationSampleTankPeriode

/**
 * Only the three ids and link_periodes lack defaults, so every other field may be omitted when
 * building in code.
 */
case class DeclarationTankWithLinks(idSurvey : Long,
                                    idExploitation : Long,
                                    idInstallation : Long,
                                    capacity : Option[Double] = None,
                                    fillingMode: Option[Long] = None,
                                    fillingType: Option[Long] = None,
                                    recoveryFlow : Option[Double] = None,
                                    sharedRetention : Option[Boolean] = None,
                                    usedPercentage : Option[Double] = None,
                                    idTank : Option[Long] = None,
                                    comment: Option[String] = None,
                                    fillingPeriod: Option[Long] = None,
                                    reserveFlow: Option[Double] = None,
                                    tankType: Option[Long] = None,
                                    link_periodes: Option[Seq[DeclarationSampleTankPeriode]]) {
  /**
   * Copies a DeclarationTank's fields positionally, so the argument order must follow the primary
   * constructor's parameter order.
   */
  def this(tank : DeclarationTank,
           link_periodes: Option[Seq[DeclarationSampleTankPeriode]]) =
    this(tank.idSurvey, tank.idExploitation, tank.idInstallation, tank.capacity, tank.fillingMode,
      tank.fillingType, tank.recoveryFlow, tank.sharedRetention, tank.usedPercentage, tank.idTank,
      tank.comment, tank.fillingPeriod, tank.reserveFlow, tank.tankType, link_periodes)
}

 object DeclarationTankWithLinks {
   /**
    * Jsonx.formatCaseClass derives the format for both reading and writing this type.
    */
   implicit val accessibilitesWrites = Jsonx.formatCaseClass[DeclarationTankWithLinks]
 }
