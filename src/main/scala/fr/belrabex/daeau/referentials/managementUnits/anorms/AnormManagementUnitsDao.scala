package fr.belrabex.daeau.referentials.managementUnits.anorms

import javax.inject.Inject

import anorm.{SqlParser, _}
import fr.belrabex.daeau.referentials.managementUnits.itf.{ManagementUnitsAUPDao, ManagementUnitsDao, ManagementUnitsStationLinkDao}
import fr.belrabex.daeau.referentials.managementUnits.model.{ManagementUnit, ManagementUnitInput, ManagementUnitWithLinks}
import play.api.db.Database

/**
  * DAO for the management units
  * @param database Connection pool
  */
class AnormManagementUnitsDao @Inject()(implicit database: Database,
                                        managementUnitsAUPDao: ManagementUnitsAUPDao,
                                        managementUnitsStationLinkDao: ManagementUnitsStationLinkDao)
  extends ManagementUnitsDao {

  /**
    * Get a management unit from its id
    * @param id The id of the wanted management unit
    * @return The wanted unit
    */
  override def getManagementUnit(id: Int): Option[ManagementUnitWithLinks] = {
    database.withConnection { implicit c =>
      // singleOpt returns None when no row matches and fails if several rows share the code.
      SQL"select * from aep_uge where codeuge = $id"
        .as(ManagementUnit.parser.singleOpt)
        .map(m => new ManagementUnitWithLinks(m, Some(managementUnitsAUPDao.getManagementUnitAUPWC(m.managementCode)),
          Some(managementUnitsStationLinkDao.getManagementUnitStationLinkWC(m.managementCode))))
    }
  }

  /**
  * Get all the management units
  * @return All the management units
  */
  override def getAllManagementUnits(): Seq[ManagementUnitWithLinks] = database.withTransaction { implicit c =>
    // Each unit triggers two more lookups by managementCode, both inside this block.
    SQL"select * from aep_uge"
      .as(ManagementUnit.parser.*)
      .map(u => new ManagementUnitWithLinks(u, Some(managementUnitsAUPDao.getManagementUnitAUPWC(u.managementCode)),
        Some(managementUnitsStationLinkDao.getManagementUnitStationLinkWC(u.managementCode))))
  }

  /**
  * Update a management unit
  * @param managementUnit The unit to update (and the new values)
  */
  override def updateManagementUnit(managementUnit: ManagementUnitWithLinks): Int = {
    // Transaction so the unit row and both link updates commit or roll back together.
    val resultUpdate = database.withTransaction { implicit c =>
      // The result adds the affected rows of all three steps; a None link list adds 0 through
      // Option.sum. Absent dates are bound as SQL null.
      SQL"""
                 update aep_uge set
                 identifiant = ${managementUnit.id},
                 nom = ${managementUnit.name},
                 parent = ${managementUnit.parent},
                 datedebutetiage = ${managementUnit.lowWaterStartDate.map(date => date.toDate)},
                 datefinetiage = ${managementUnit.lowWaterEndDate.map(date => date.toDate)},
                 ventilationannuelle = ${managementUnit.annualBreakdown},
                 ventilationmensuelle = ${managementUnit.monthlyBreakdown},
                 ventilationetiage = ${managementUnit.lowWaterVentilation},
                 ventilationhorsetiage = ${managementUnit.lowWaterOutVentilation},
                 x = ${managementUnit.x},
                 y = ${managementUnit.y}
                 where codeuge = ${managementUnit.managementCode}""".executeUpdate() +
      managementUnit.link_aup.map(links => managementUnitsAUPDao.updateManagementUnitsAUPWC(managementUnit.managementCode, links)).sum +
      managementUnit.linkStations.map(links => managementUnitsStationLinkDao.updateManagementUnitsStationLinkWC(managementUnit.managementCode, links)).sum
    }

    // Total count across the unit row and its links, e.g. 1 + 3 + 2 = 6, not just the unit row.
    resultUpdate
  }

  /**
  * Create a management unit
  * @param managementUnitInput The unit to create
  * @return The id of the new management unit and the number of inserted rows
  */
  override def createManagementUnit(managementUnitInput: ManagementUnitInput): (Int, Int) = {
    database.withTransaction { implicit c =>
      // Returns the new code with the inserted row count, normally 1.
      createWC(managementUnitInput)
    }
  }

  /**
  * Create a management unit with the given connection
  * @param managementUnitInput The unit to create
  * @return The id of the new management unit and the number of inserted rows
  */
  override def createWC(managementUnitInput: ManagementUnitInput)(implicit c: java.sql.Connection): (Int, Int) = {
  /**
   * Next code is the current maximum plus one, e.g. 41 gives 42; on an empty table coalesce yields
   * 0, so the first unit gets 1.
   */
  if (!c.getAutoCommit) {
    SQL"lock table aep_uge in exclusive mode".execute()
  }
  val id = SQL"select coalesce(max(codeuge),0) from aep_uge"
        .as(SqlParser.scalar[Int].single) + 1
      val result =
      // descriptif, codemaitreouvrage and codeexploitant are written only here; the update leaves
      // them as created.
      SQL"""INSERT INTO aep_uge(codeuge,
                   identifiant,
                   nom,
                   descriptif,
                   codemaitreouvrage,
                   codeexploitant,
                   parent,
                   datedebutetiage,
                   datefinetiage,
                   ventilationannuelle,
                   ventilationmensuelle,
                   ventilationetiage,
                   ventilationhorsetiage,
                   x,
                   y)
                VALUES (
                $id,
                ${managementUnitInput.id},
                ${managementUnitInput.name},
                ${managementUnitInput.descriptive},
                ${managementUnitInput.supervisorCode},
                ${managementUnitInput.operatorCode},
                ${managementUnitInput.parent},
                ${managementUnitInput.lowWaterStartDate.map(date => date.toDate)},
                ${managementUnitInput.lowWaterEndDate.map(date => date.toDate)},
                ${managementUnitInput.annualBreakdown},
                ${managementUnitInput.monthlyBreakdown},
                ${managementUnitInput.lowWaterVentilation},
                ${managementUnitInput.lowWaterOutVentilation},
                ${managementUnitInput.x},
                ${managementUnitInput.y}
                )""".executeUpdate()
      (id, result)
  }

}
