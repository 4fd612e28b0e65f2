/*
 * Reads, replaces and deletes the rows of table aep_uge_aup for a codeuge value, using Anorm SQL
 * over a Play Database. Each operation has a plain form that opens its own connection or
 * transaction, and a WC form that takes an implicit Connection so callers can run it inside a
 * transaction they already hold. Reads use withConnection, while writes use withTransaction.
 */
package fr.belrabex.daeau.referentials.managementUnits.anorms

import java.sql.Connection

import fr.belrabex.daeau.referentials.managementUnits.itf.ManagementUnitsAUPDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitAUP
import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormManagementUnitsAUPDao @Inject() (implicit database: Database) extends ManagementUnitsAUPDao {

  override def getAllManagementUnitsAUP(): Seq[ManagementUnitAUP] = database.withConnection{ implicit c =>
    // Each row is mapped by ManagementUnitAUP.parser; an empty table gives an empty Seq.
    SQL"select * from aep_uge_aup".as(ManagementUnitAUP.parser *)
  }

  override def getManagementUnitAUP(managementCode: Long): Seq[ManagementUnitAUP] = database.withConnection { implicit c =>
    getManagementUnitAUPWC(managementCode)
  }

  override def getManagementUnitAUPWC(managementCode: Long)(implicit c: Connection): Seq[ManagementUnitAUP] =
    // The interpolated code is bound as a query parameter. Several rows or none may match.
    SQL"select * from aep_uge_aup where codeuge = $managementCode".as(ManagementUnitAUP.parser *)

  override def updateManagementUnitsAUP(managementCode: Long, managementUnitsAUP: Seq[ManagementUnitAUP]): Int =
    // The delete and all inserts share one transaction, so a failing insert rolls back the delete
    // too.
    database.withTransaction { implicit c =>
      updateManagementUnitsAUPWC(managementCode, managementUnitsAUP)
    }

  // Replaces all rows of the management unit: deletes existing ones, then inserts the given ones
  override def updateManagementUnitsAUPWC(managementCode: Long, managementUnitsAUP: Seq[ManagementUnitAUP])(implicit c: Connection): Int = {

    // The delete runs before the inserts so the new rows are not removed. The result adds deleted
    // and inserted counts: 2 old rows and 3 new ones give 5. With an empty Seq the rows are only
    // deleted, since the sum adds 0.
    SQL"DELETE FROM aep_uge_aup WHERE codeuge = $managementCode".executeUpdate() +
    managementUnitsAUP.map { u => SQL"""INSERT INTO aep_uge_aup (codeuge, annee, aup, aupetiage, auphorsetiage, anneefin,
                mois01,
                mois02,
                mois03,
                mois04,
                mois05,
                mois06,
                mois07,
                mois08,
                mois09,
                mois10,
                mois11,
                mois12)
              VALUES (
                 $managementCode,
                 ${u.year},
                 ${u.aup},
                 ${u.aupLowWater},
                 ${u.aupExceptLowWater},
                 ${u.yearEnd},
                 ${u.month01},
                 ${u.month02},
                 ${u.month03},
                 ${u.month04},
                 ${u.month05},
                 ${u.month06},
                 ${u.month07},
                 ${u.month08},
                 ${u.month09},
                 ${u.month10},
                 ${u.month11},
                 ${u.month12}
              )""".executeUpdate()
    }.sum
  }

  override def deleteManagementUnitsAUP(managementCode: Long): Int = database.withTransaction { implicit c =>
    deleteManagementUnitsAUPWC(managementCode)
  }

  /**
   * Returns the number of rows removed, 0 when the code has none.
   */
  override def deleteManagementUnitsAUPWC(managementCode: Long)(implicit c: Connection): Int =
    SQL"DELETE FROM aep_uge_aup WHERE codeuge = $managementCode".executeUpdate()

}
