package fr.belrabex.daeau.installation.links.STEP.equipments

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormSTEPEquipmentsDao @Inject()(implicit database: Database) extends STEPEquipmentsDao {

  /**
    * Get STEP equipments by station Id
    *
    * @param idStation station identifier
    * @return list of equipments composing the station
    */
  override def getSTEPEquipments(idStation: Long): Seq[STEPEquipments] = {
    database.withConnection{ implicit c =>
      getSTEPEquipmentsWC(idStation)
    }
  }

  /**
    * Get STEP equipments by station Id with connection
    *
    * @param idStation station identifier
    * @param c implicit connextion
    * @return list of equipments composing the station
    */
  override def getSTEPEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[STEPEquipments] = {
    // The interpolated idStation is bound as a parameter.
    SQL"""SELECT * FROM inst_step_equipements WHERE codeinstallation = $idStation""".as(STEPEquipments.parser.*)
  }

  /**
    * Update STEP equipments
    *
    * @param idStation station identifier
    * @param STEPEquipments list of equipment to save
    * @return number of row updated
    */
  override def updateSTEPEquipments(idStation : Long, STEPEquipments: Seq[STEPEquipments]): Int = {
    // Borrows a pooled connection only for this call. Use the WC variant to share one connection
    // with other queries.
    database.withConnection { implicit c =>
      updateSTEPEquipmentsWC(idStation, STEPEquipments)
    }
  }

  /**
    * Update STEP equipments with connection
    *
    * @param idStation station identifier
    * @param STEPEquipments list of equipment to save
    * @param c implicit connection
    * @return number of row updated
    */
  override def updateSTEPEquipmentsWC(idStation : Long, STEPEquipments: Seq[STEPEquipments])
                                     (implicit c: Connection): Int = {

    // Replaces the whole equipment set: existing rows are deleted, then one row is inserted per
    // element. The result adds deleted and inserted counts, so 3 old rows replaced by 2 new gives
    // 5. An empty sequence just clears the station.
    SQL"""DELETE FROM inst_step_equipements WHERE codeinstallation = $idStation""".executeUpdate() +
    STEPEquipments.map{ STEPEquipment =>
      SQL"""INSERT INTO inst_step_equipements (codeinstallation, mesurevolumeentree, mesurevolumesortie)
          VALUES (
             $idStation,
             ${STEPEquipment.inputVolumeMeasurementDevice},
             ${STEPEquipment.outputVolumeMeasurementDevice}
      )""".executeUpdate()}.sum
  }
}
