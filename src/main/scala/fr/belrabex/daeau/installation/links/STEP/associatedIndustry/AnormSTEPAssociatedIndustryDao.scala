/*
 * Stores the industries associated with a STEP installation in inst_step_installations. The plain
 * methods open a connection (read) or a transaction (update) from the injected Database and
 * delegate to the WC methods, which run the SQL on a caller-supplied connection. Updating replaces
 * every row of the installation.
 */
package fr.belrabex.daeau.installation.links.STEP.associatedIndustry

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormSTEPAssociatedIndustryDao @Inject()(implicit database : Database) extends STEPAssociatedIndustryDao {

  override def getSTEPAssociatedIndustries(idStation: Long): Seq[STEPAssociatedIndustry] = {
    database.withConnection { implicit  c =>
      getSTEPAssociatedIndustriesWC(idStation)
    }
  }

  override def getSTEPAssociatedIndustriesWC(idStation: Long)(implicit c: Connection): Seq[STEPAssociatedIndustry] = {
    SQL"""SELECT * FROM inst_step_installations WHERE codeinstallation = $idStation""".as(STEPAssociatedIndustry.parser.*)
  }

  override def updateSTEPAssociatedIndustries(idStation: Long, STEPAssociatedIndustries: Seq[STEPAssociatedIndustry]): Int = {
    // The transaction keeps the delete and the inserts together: if one insert fails, the delete
    // is rolled back.
    database.withTransaction { implicit  c =>
      updateSTEPAssociatedIndustriesWC(idStation, STEPAssociatedIndustries)
    }
  }

  override def updateSTEPAssociatedIndustriesWC(idStation: Long, STEPAssociatedIndustries: Seq[STEPAssociatedIndustry])
                                               (implicit c: Connection): Int = {

      // The result is rows deleted plus rows inserted, so 3 old rows and 2 new items give 5; an
      // empty Seq only deletes.
      SQL"""DELETE FROM inst_step_installations WHERE codeinstallation = $idStation""".executeUpdate() +
        STEPAssociatedIndustries.map{asscociatedIndustry =>
          SQL"""INSERT INTO inst_step_installations (codeinstallation, codeindustrie, datedebut, datefin, commentaires)
          VALUES (
             $idStation,
             ${asscociatedIndustry.code},
             ${asscociatedIndustry.startDate.map(_.toDate)},
             ${asscociatedIndustry.endDate.map(_.toDate)},
             ${asscociatedIndustry.comment}
      )""".executeUpdate()
        }.sum
  }
}
