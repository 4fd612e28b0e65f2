/*
 * Maps one database row of 17 columns to a TankCivilEng record, and converts that record to and
 * from JSON, through implicit values that anorm and Play JSON pick up.
 */
package fr.belrabex.daeau.installation.links.tank.civilGen

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx

/**
 * Only idStation is required; every other field is an Option, so a column holding SQL NULL becomes
 * None instead of failing the row.
 */
case class TankCivilEng (idStation: Long,
                         tankType: Option[Long],
                         numberTanks: Option[Int],
                         natureTanks: Option[Long],
                         coatingTanks: Option[Long],
                         usefulVolume: Option[Double],
                         dedicatedVolume: Option[Double],
                         altiLevelTN: Option[Double],
                         radierTankLevel: Option[Double],
                         totalHeightTour: Option[Double],
                         fillingDevice: Option[Long],
                         fillingMode: Option[Long],
                         fillingType: Option[Long],
                         recoveryFlow: Option[Double],
                         storageType: Option[Long],
                         overflowRating: Option[Double],
                         area: Option[Double])

object TankCivilEng {
  // Columns are read by position, in the order of the case class fields
  implicit val parser = {
      // Indexes are 1-based column positions, so column 1 feeds idStation and column 17 feeds
      // area; a null in column 1 makes the row fail to parse.
      get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[Int]](3) ~
      get[Option[Long]](4) ~
      get[Option[Long]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[Double]](9) ~
      get[Option[Double]](10) ~
      get[Option[Long]](11) ~
      get[Option[Long]](12) ~
      get[Option[Long]](13) ~
      get[Option[Double]](14) ~
      get[Option[Long]](15) ~
      get[Option[Double]](16) ~
      get[Option[Double]](17) map {
      // Pattern names bind by position only, so tankLevelMNGA carries column 8 into altiLevelTN.
      case idStation  ~ typeTank ~ numberTank ~ natureTank  ~ coatingTank ~ usefulVolume ~ dedicatedVolume ~
        tankLevelMNGA ~ radierTankLevel ~ totalHeightTour ~ fillingDevice ~ fillingMode ~ fillingType  ~
        recoveryFlow  ~ storageType ~ overflowRating ~ area =>
        TankCivilEng(idStation, typeTank, numberTank, natureTank, coatingTank, usefulVolume, dedicatedVolume,
          tankLevelMNGA, radierTankLevel, totalHeightTour, fillingDevice, fillingMode, fillingType, recoveryFlow,
          storageType, overflowRating, area)
    }
  }

  /**
   * The derived Format both reads and writes JSON whose keys are the case class field names.
   */
  implicit val writer = Jsonx.formatCaseClass[TankCivilEng]
}
