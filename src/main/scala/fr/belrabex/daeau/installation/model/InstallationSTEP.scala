/*
 * Holds one station's authorisation, capacity, treatment and discharge attributes as an immutable
 * record. A JSON format serialises it, and an Anorm row parser builds it from a query result. The
 * parser reads nineteen columns by position, so the SELECT's column order decides which value
 * fills which field.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime

/**
 * Every field except idStation is optional, and the field order matches the parser's column
 * indices 1 to 19.
 */
case class InstallationSTEP(idStation: Long,
                            autorisationDecree: Option[Boolean],
                            numDecree: Option[String],
                            autorisationDecreeDate: Option[DateTime],
                            decreeDuration: Option[Int],
                            treatmentCapacity: Option[Double],
                            wastewaterTreatmentSector: Option[Long],
                            sludgeTreatmentSector: Option[Long],
                            sludgeTreatment: Option[Long],
                            finishingLagoon: Option[Boolean],
                            rejectType: Option[Long],
                            ReuseTreatedWastewater: Option[Boolean],
                            sandCleaningMaterialsIUnit: Option[Boolean],
                            fatsUnit: Option[Boolean],
                            drainMaterialUnit: Option[Boolean],
                            sludgeDisposalSystem: Option[Long],
                            receivingMedium: Option[String],
                            populationEquivalent: Option[Long],
                            icpe: Option[Boolean])

object InstallationSTEP {
  /**
   * Reads and writes are derived from the constructor, so JSON keys are the field names as
   * spelled, including the capitalised ReuseTreatedWastewater.
   */
  implicit val format = ai.x.play.json.Jsonx.formatCaseClass[InstallationSTEP]

  implicit val parser = {
    // Indices are 1-based row positions. A NULL in column 1 fails the parse because it is read as
    // a plain Long, while NULLs in the other columns become None.
    get[Long](1) ~
      get[Option[Boolean]](2) ~
      get[Option[String]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[Int]](5) ~
      get[Option[Double]](6) ~
      get[Option[Long]](7) ~
      get[Option[Long]](8) ~
      get[Option[Long]](9) ~
      get[Option[Boolean]](10) ~
      get[Option[Long]](11) ~
      get[Option[Boolean]](12) ~
      get[Option[Boolean]](13) ~
      get[Option[Boolean]](14) ~
      get[Option[Boolean]](15) ~
      get[Option[Long]](16) ~
      get[Option[String]](17) ~
      get[Option[Long]](18) ~
      get[Option[Boolean]](19) map {
      // The ~ pattern unpacks the nested pairs from left to right, so the last name, icpe, binds
      // column 19.
      case idStation ~ autorisationDecree ~ numDecree ~ autorisationDecreeDate ~ decreeDuration ~ treatmentCapacity
        ~ wastewaterTreatmentSector ~ sludgeTreatmentSector ~ sludgeTreatment ~ finishingLagoon
        ~ rejectType ~ reuseTreatedWastewater ~ sandCleaningMaterialsIUnit ~ fatsUnit
        ~ drainMaterialUnit ~ sludgeDisposalSystem ~ receivingMedium ~ populationEquivalent ~ icpe=>
        InstallationSTEP(idStation, autorisationDecree, numDecree, autorisationDecreeDate, decreeDuration, treatmentCapacity
          , wastewaterTreatmentSector, sludgeTreatmentSector, sludgeTreatment, finishingLagoon
          , rejectType, reuseTreatedWastewater, sandCleaningMaterialsIUnit, fatsUnit
          , drainMaterialUnit, sludgeDisposalSystem, receivingMedium, populationEquivalent, icpe )
    }
  }
}
