package fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump

import java.sql.Connection

import anorm._
import com.google.inject.Inject
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump.UpdatedPump._
import play.api.db.Database

/**
 * The WC variants run on the caller's connection and never open their own transaction.
 */
class AnormUpdatedPumpDao @Inject()(implicit database: Database) extends UpdatedPumpDao {

  /**
    * Get all updated pumps
    *
    * @param idSurvey
    * @param idExploitation
    * @return all updated pumps
    */
  override def getUpdatedPumps(idSurvey: Long, idExploitation: Long): Seq[UpdatedPump] =
    database.withConnection{ implicit c => getUpdatedPumpsWC(idSurvey, idExploitation)}

  /**
    * Get all updated pumps
    *
    * @param idSurvey
    * @param idExploitation
    * @param c
    * @return all updated pumps
    */
  override def getUpdatedPumpsWC(idSurvey: Long, idExploitation: Long)(implicit c: Connection): Seq[UpdatedPump] = {
    // Interpolated values are bound as statement parameters. An empty Seq means no rows match.
    SQL"SELECT * FROM agri_declarations_pompes_maj WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation"
      .as(UpdatedPump.parser.*)
  }

  /**
    * Update all pumps from an survey
    *
    * @param updatedPumps
    * @param idExploitation
    * @return modified rows
    */
  override def updateUpdatedPumps(idSurvey: Long, idExploitation: Long, updatedPumps: Seq[UpdatedPump]): Int =
    // The delete and all inserts run in one transaction, so a failed insert rolls back the delete
    // too.
    database.withTransaction{ implicit c => updateUpdatedPumpsWC(idSurvey, idExploitation, updatedPumps)}

  /**
    * Update all pumps from an survey
    *
    * @param updatedPumps
    * @param idExploitation
    * @param c
    * @return modified rows
    */
  override def updateUpdatedPumpsWC(idSurvey: Long, idExploitation: Long, updatedPumps: Seq[UpdatedPump])
                                   (implicit c: Connection): Int = {
    // Replaces the whole set for this survey and exploitation: the delete must run before the
    // inserts, or it would remove the rows just written. The result adds deleted rows to inserted
    // rows, so it is not the pump count. For example, 3 old rows and 2 new pumps return 5. An
    // empty list only deletes.
    SQL"DELETE FROM agri_declarations_pompes_maj WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation".executeUpdate() +
      updatedPumps.map { updatedPump =>
        SQL"""INSERT INTO agri_declarations_pompes_maj (enqueteid, codeexploitation, codeinstallation, id, natureequipement, categorieequipement,
                                                                tauxaffectation, debitmaximum, debitfonctionnement, location, partage, commentaires, typepompe)
          VALUES (
             $idSurvey,
             $idExploitation,
             ${updatedPump.idInstallation},
             ${updatedPump.id},
             ${updatedPump.materielType},
             ${updatedPump.mobilityCode},
             ${updatedPump.assignmentRate},
             ${updatedPump.maxFlow},
             ${updatedPump.operatingFlow},
             ${updatedPump.rent},
             ${updatedPump.isShared},
             ${updatedPump.comment},
             ${updatedPump.pumpType}
      )""".executeUpdate()
      }.sum
  }
}
