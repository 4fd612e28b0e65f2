package fr.belrabex.daeau.piezometry.itf

import javax.inject.Inject

import fr.belrabex.daeau.piezometry.domain.{ControlError, PiezometerWithLinks}
import fr.belrabex.daeau.piezometry.model.situation.PiezoChronicSituation
import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import fr.belrabex.utils.{PiezometryUtils, ReferentialUtil}
import org.joda.time.DateTime

import scala.util.{Failure, Success, Try}

class PiezometerControl @Inject()(implicit PiezometerMeasureDao: PiezometerMeasureDao, sandreCodeDao: SandreCodeDao){
  def checkControlErrors(piezo: PiezometerWithLinks, situation: PiezoChronicSituation,
                         sandreListPeriodicity: Option[Seq[SandreCode]] = None,
                         check6Found: Option[Option[DateTime]] = None): PiezometerWithLinks = {
    // Any exception in a check (such as piezo.id being empty or lastMeasureDate being unset) drops
    // every result, and the piezometer comes back with its previous controlErrors untouched rather
    // than an empty list.
    Try{
      val errors = Seq(
        check_1_sysAlti(piezo, situation),
        check_2_landmark(piezo, situation),
        check_3_MeasureMethod(piezo, situation),
        check_4_landmarkAssociation(piezo),
        check_5_periodiciteAcquisition(piezo, sandreListPeriodicity),
        check_6_status_qualification(piezo.id.get, situation, check6Found)
      ).flatten
      errors
    }
   match {
      case Success(res) => piezo.copy(controlErrors = Some(res))
      case Failure(_) => piezo
    }
  }

  /*
  Check that each piezo have a sysalti for each measure start date and end date
   */
  def check_1_sysAlti(piezo: PiezometerWithLinks, situation: PiezoChronicSituation): Option[ControlError] = {
    // No checks if no measures
    if (situation.startDate.isEmpty)
      return None

    // The start and the end may be covered by two different entries. Gaps between them are not
    // checked.
    val foundStart = piezo.link_altimetrySystems.getOrElse(Seq()).exists(alt =>
      alt.altitude.isDefined && alt.startDate.isDefined &&
        alt.startDate.get.getMillis <= situation.startDate.get.getMillis)
    // This assumes lastMeasureDate is set whenever startDate is. If it is not, the get throws, and
    // the Try in checkControlErrors swallows the error.
    val foundEnd = piezo.link_altimetrySystems.getOrElse(Seq()).exists(alt =>
      alt.altitude.isDefined && (alt.endDate.isEmpty ||
        alt.endDate.get.getMillis >= situation.lastMeasureDate.get.getMillis))

    if (foundStart && foundEnd)
      None
    else
      // The error is dated at the first uncovered bound: the start date if nothing covers it,
      // otherwise the last measure date.
      Some(ControlError(1, if(foundStart) situation.lastMeasureDate else situation.startDate, Some("Altimetry system not found for some measures")))
  }

  /*
  Check that each piezo have a landmark for each measure start date and end date
 */
  def check_2_landmark(piezo: PiezometerWithLinks, situation: PiezoChronicSituation): Option[ControlError] = {
    // No checks if no measures
    if (situation.startDate.isEmpty)
      return None

    val foundStart = piezo.link_landmarks.getOrElse(Seq()).exists(alt =>
      alt.height.isDefined && alt.startDate.isDefined &&
        alt.startDate.get.getMillis <= situation.startDate.get.getMillis)
    val foundEnd = piezo.link_landmarks.getOrElse(Seq()).exists(alt =>
      alt.height.isDefined && (alt.endDate.isEmpty ||
        alt.endDate.get.getMillis >= situation.lastMeasureDate.get.getMillis))

    if (foundStart && foundEnd)
      None
    else
      Some(ControlError(2, if(foundStart) situation.lastMeasureDate else situation.startDate, Some("Landmarks not found for some measures")))
  }

  /*
  Check that each piezo have a measure method for each measure start date and end date
 */
  def check_3_MeasureMethod(piezo: PiezometerWithLinks, situation: PiezoChronicSituation): Option[ControlError] = {
    // No checks if no measures
    if (situation.startDate.isEmpty)
      return None

    val foundStart = piezo.link_measureMethod.getOrElse(Seq()).exists(alt =>
      alt.startDate.isDefined &&
        alt.startDate.get.getMillis <= situation.startDate.get.getMillis)
    val foundEnd = piezo.link_measureMethod.getOrElse(Seq()).exists(alt =>
      alt.endDate.isEmpty ||
        alt.endDate.get.getMillis >= situation.lastMeasureDate.get.getMillis)

    if (foundStart && foundEnd)
      None
    else
      Some(ControlError(3, if(foundStart) situation.lastMeasureDate else situation.startDate, Some("Measure method not found for some measures")))
  }

  /*
  Check that each landmark have an associated sys alti (raising error if a landmark has no linked sys alti)
   */
  def check_4_landmarkAssociation(piezo: PiezometerWithLinks): Option[ControlError] = {
    val badLandmarks = piezo.link_landmarks.getOrElse(Seq()).filter(l =>
      PiezometryUtils.getLandmarkSysAlti(l, piezo.link_altimetrySystems.getOrElse(Seq())).isEmpty)

    if (badLandmarks.isEmpty)
      None
    else
      // Only the first bad landmark is reported, and its start date may be empty.
      Some(ControlError(4, badLandmarks.head.startDate, Some("Landmark found without associated Altimetric System")))
  }

  /*
  Check that each piezometer have a periodicty of acquisition that belong to the last sandre referential
   */
  def check_5_periodiciteAcquisition(piezo: PiezometerWithLinks, sandreListPeriodicity: Option[Seq[SandreCode]] = None): Option[ControlError] = {
    // No checks if no measure methods
    if (piezo.link_measureMethod.getOrElse(Seq()).isEmpty)
      return None

    // The list is looked up only when the caller did not pass one, so a caller checking many
    // piezometers can fetch it once.
    val labels = sandreListPeriodicity.getOrElse(sandreCodeDao.getSandreList("MODES_MESURES.PERIODICITE"))
    val badMeasureMethod = piezo.link_measureMethod.getOrElse(Seq()).filter(mm => {
      // A measure method with no periodicity is looked up as code 0. Any method whose resolved
      // label is longer than 7 characters is flagged.
      ReferentialUtil.getSandreLabel("MODES_MESURES.PERIODICITE",
        mm.periodicityAcqui.getOrElse(0).toLong)(labels).length > 7
    })

    if (badMeasureMethod.isEmpty)
      None
    else
      Some(ControlError(5, badMeasureMethod.head.startDate, Some("Bad periodicty found")))
  }

  /*
  Check that state/qual association belong to accepted couples
   */
  def check_6_status_qualification(piezoId: Int, situation: PiezoChronicSituation,
                                   check6Found: Option[Option[DateTime]] = None): Option[ControlError] = {
    // Some(None) means no error was found beforehand and Some(Some(date)) means one was found at
    // that date. Only None triggers the DAO query.
    if(check6Found.isDefined){
      val errorFound = check6Found.get
      if (errorFound.isEmpty)
        None
      else
        Some(ControlError(6, errorFound, Some("Bad couple status/qualification")))
    }else {
      // No checks if no measures
      if (situation.startDate.isEmpty)
        return None

      val errorFound = PiezometerMeasureDao.searchBadStatusAndQualification(piezoId)
      if (errorFound.isEmpty)
        None
      else
        Some(ControlError(6, errorFound, Some("Bad couple status/qualification")))
    }
  }
}
