/*
 * Reads and rewrites rows of the aep_uge_station table, which ties a management unit code
 * (codeuge) to stations, using Anorm over the injected Play Database. Each public method opens its
 * own connection or transaction and delegates to a matching WC variant. The WC variants take an
 * implicit Connection, so a caller can combine them inside a transaction it already holds.
 */
package fr.belrabex.daeau.referentials.managementUnits.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.referentials.managementUnits.itf.ManagementUnitsStationLinkDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitStationLink
import javax.inject.Inject
import play.api.db.Database

class AnormManagementUnitsStationLinkDao @Inject()(implicit database: Database) extends ManagementUnitsStationLinkDao{

  override def getAllManagementUnitsStationLink(): Seq[ManagementUnitStationLink] = database.withConnection{ implicit c =>
    // Every row of the table is mapped through ManagementUnitStationLink.parser, with no
    // filtering.
    SQL"select * from aep_uge_station".as(ManagementUnitStationLink.parser.*)
  }

  override def getManagementUnitStationLink(managementCode: Long): Seq[ManagementUnitStationLink] = database.withConnection{ implicit c =>
      getManagementUnitStationLinkWC(managementCode)
  }

  override def getManagementUnitStationLinkWC(managementCode: Long)(implicit c: Connection): Seq[ManagementUnitStationLink] = {
    // The SQL interpolator binds managementCode as a parameter rather than splicing it into the
    // text.
    SQL"select * from aep_uge_station where codeuge = $managementCode"
      .as(ManagementUnitStationLink.parser.*)
  }

  override def updateManagementUnitsStationLink(managementCode: Long, managementUnitsStationLink: Seq[ManagementUnitStationLink]): Int = {
    // A transaction makes the delete and the inserts commit or roll back together.
    database.withTransaction { implicit c =>
      updateManagementUnitsStationLinkWC(managementCode, managementUnitsStationLink)
    }
  }

  // replaces all station links of the management unit with the given ones
  override def updateManagementUnitsStationLinkWC(managementCode: Long, managementUnitsStationLink: Seq[ManagementUnitStationLink])(implicit c: Connection): Int = {
    // The delete runs before the inserts. The result adds the deleted count to the summed insert
    // counts; for example, 3 old links replaced by 2 new ones gives 3 + 2 = 5. An empty sequence
    // simply clears the unit.
    SQL"DELETE FROM aep_uge_station WHERE codeuge = $managementCode".executeUpdate() +
      managementUnitsStationLink.map { u =>
        // codeuge is taken from managementCode, not from the link, so every inserted row belongs
        // to the unit being replaced.
        SQL"""INSERT INTO aep_uge_station (codeuge, typestation, idstation, reel, coeffReel, previ, coeffPrevi)
              VALUES (
                 $managementCode,
                 ${u.stationType},
                 ${u.stationId},
                 ${u.real},
                 ${u.coeffReal},
                 ${u.previ},
                 ${u.coeffPrevi}
              )""".executeUpdate()
      }.sum
  }

  override def deleteManagementUnitsStationLink(managementCode: Long): Int = {
    database.withTransaction { implicit c =>
      deleteManagementUnitsStationLinkWC(managementCode)
    }
  }

  override def deleteManagementUnitsStationLinkWC(managementCode: Long)(implicit c: Connection): Int = {
    // Returns 0 when the unit has no links.
    SQL"DELETE FROM aep_uge_station WHERE codeuge = $managementCode".executeUpdate()
  }

}
