/*
 * Recomputes stored piezometer measures after a station's landmark or altimetric reference
 * changes. changeLandmark runs the recalculation for type -1 first, then for each "SIES" data type
 * flagged as a monitoring chronicle. changeLandmarkForPiezo rebuilds each measure's NGF as
 * altitude plus landmark height minus the initial depth, keeps any earlier correction offset, and
 * writes each changed row back through the caller's implicit Connection.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.piezometry.domain.PiezometerLinks
import fr.belrabex.daeau.station.itf.DataTypeDao
import fr.belrabex.utils.{DateUtil, PiezometryUtils}

class PiezometerLandmarkChange @Inject()(
    implicit PiezometerMeasureDao: PiezometerMeasureDao, PiezometryEventDao: PiezometryEventDao,
    DataTypeDao: DataTypeDao, SieauParametersDao: SieauParametersDao){

  /**
   * Type -1 is handled explicitly and filtered out of the data-type list, so it is processed
   * exactly once.
   */
  def changeLandmark(piezo: PiezometerLinks, user: String)(implicit c: Connection): Unit = {
    changeLandmarkForPiezo(piezo, user, -1)
    DataTypeDao.getDataTypesByProject("SIES").filter(d => d.id.toInt != -1 && d.monitoringChronicle.contains(true))
      .foreach(dt => changeLandmarkForPiezo(piezo, user, dt.id.toInt) )
  }

  def changeLandmarkForPiezo(piezo: PiezometerLinks, user: String, typeId: Int)(implicit c: Connection): Unit = {
    val measures = PiezometryUtils.getPiezoMeasures(piezo.idStation, typeId)
    var updateLandmarkDate = Option.empty[org.joda.time.DateTime]
    val updatedMeasures = measures.flatMap(m => {
      // Measures without an initial depth, or with cote 1, are left untouched.
      if (m.initialValue.isDefined && !m.cote.contains(1)) {
        // The .get calls throw if the station has no landmark or altimetry-system links.
        PiezometryUtils.getMeasureLandmarkAndRefAlti(m, piezo.link_landmarks.get, piezo.link_altimetrySystems.get) match {
          case None => None
          case Some((landmark, sysAlti)) =>
            if (landmark.height.isEmpty || sysAlti.altitude.isEmpty)
              None
            else {
              val l = landmark.height.getOrElse(0d)
              val alti = sysAlti.altitude.getOrElse(0d)
              val initialNGF = m.initialNGF
              val initialProf = m.initialValue.get
              val ngf = m.NGF
              val needUpdateLandmark = m.landmark != landmark.height || m.refAlti != sysAlti.altitude
              // Example: alti 100, l 0.5 and initialProf 12 give an expected initialNGF of 88.5. A
              // missing or different stored value forces a rewrite.
              val needUpdateValue = if (initialNGF.isEmpty || initialNGF.get != (alti + l - initialProf)) true else false
              if (needUpdateValue) {
                // Records the date of the first measure, in load order, whose value must be
                // recomputed.
                if(updateLandmarkDate.isEmpty)
                  updateLandmarkDate = Some(m.date)
                // Keeps an earlier correction: with NGF 89 and initialNGF 88, diff is 1, so the
                // value becomes 11 and NGF becomes 89.5.
                val diffNGF = if (initialNGF.isDefined && ngf.isDefined && ngf.get != initialNGF.get)
                  ngf.get - initialNGF.get
                else 0d

                Some(m.copy(
                  initialNGF = Some(alti + l - initialProf),
                  cote = Some(2),
                  value = Some(initialProf - diffNGF),
                  NGF = Some(alti + l - initialProf + diffNGF),
                  refAlti = Some(alti),
                  landmark = Some(l),
                  updateDate = Some(new org.joda.time.DateTime()),
                  updateLogin = Some(user)
                ))
              }
              else {
                // The NGF is already consistent, so only the references change, and the existing
                // update date and login are kept.
                if(needUpdateLandmark)
                  Some(m.copy(
                    refAlti = Some(alti),
                    landmark = Some(l)
                  ))
                else None
              }
            }
        }
      }
    else None
    })
    // The event is logged only for type -1, and its count includes measures whose landmark was the
    // only change.
    if (updateLandmarkDate.isDefined && typeId == -1) {
      PiezometryEventDao.addTechnicalEvent(piezo.idStation, "Changement de repère effectué le "+DateUtil.getDateWithHour(new org.joda.time.DateTime)+". " +
        "La première mesure impactée est au "+DateUtil.getDateWithHour(updateLandmarkDate)+"."+
        " "+updatedMeasures.length+" ont été mises à jour.", Some(true))
    }
    if (updatedMeasures.nonEmpty) {
      // Each row is updated on its own, matched by station, type and measure date.
      updatedMeasures.map(m => {
        SQL"""UPDATE chroniques_brutes SET
                 valeurngf = ${m.initialNGF},
                 valeurmesurecorrigee = ${m.value},
                 valeurngfcorrigee = ${m.NGF},
                 referencealtimetrique = ${m.refAlti},
                 repere = ${m.landmark},
                 datemaj = ${m.updateDate.map(_.toDate)},
                 loginmaj = ${m.updateLogin}
                 WHERE codepiezometre=${piezo.idStation} AND typeid = $typeId AND datemesure = ${m.date.toDate}
                """.executeUpdate()
      })
    }
  }
}
