/*
 * Reads and replaces the electricity and communication rows of one installation in the
 * INST_ELECTRICITE_COM table using Anorm. Both operations come in two forms: the plain form opens
 * a connection from the injected Database and hands it to the WC form, which runs on a connection
 * the caller supplies. Updating deletes every existing row for the installation, then inserts one
 * row per given entry.
 */
package fr.belrabex.daeau.installation.links.elecCom

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormElecCom @Inject() (implicit database: Database) extends InstallationElecComDao {

  override def getElecComs(idStation: Long): Seq[ElecCom] = {
    database.withConnection { implicit c =>
      getElecComsWC(idStation)
    }
  }

  override def getElecComsWC(idStation: Long)(implicit c: Connection): Seq[ElecCom] = {
    // Each matching row is mapped by ElecCom.parser; the query sets no order, so the order of the
    // result is not fixed.
    SQL"SELECT * FROM INST_ELECTRICITE_COM WHERE codeinstallation = $idStation".as(ElecCom.parser.*)
  }

  override def updateElecComs(idStation: Long, elecComs: Seq[ElecCom]): Int = {
    // A transaction keeps the delete and the inserts together, so a failing insert rolls back the
    // delete too.
    database.withTransaction { implicit c =>
      updateElecComsWC(idStation, elecComs)
    }
  }

  /**
   * Opens no transaction itself, so callers need one on the connection they pass to keep the
   * delete and inserts together.
   */
  override def updateElecComsWC(idStation: Long, elecComs: Seq[ElecCom])(implicit c: Connection): Int = {
    // The result adds deleted and inserted row counts, so replacing 2 rows with 3 gives 2 + 3 = 5.
    // An empty sequence only deletes, since the sum of no inserts is 0.
    SQL"DELETE FROM INST_ELECTRICITE_COM WHERE codeinstallation = $idStation".executeUpdate() +
    elecComs.map(elecCom => {
      SQL"""INSERT INTO INST_ELECTRICITE_COM (codeinstallation, hastelegestion, descriptiontelegestion, hassupervision, descriptionsupervision,
                                                modecommunication, transformateur, dispositifsecours, fonctionnementnormalsecours,
                                                fonctionnementdegradesecours, installationarmoire, emplacementdispogroupe, longueurcable, demarreur,
                                                variateur)
          VALUES (
             $idStation,
             ${elecCom.remoteManagement},
             ${elecCom.remoteDescription},
             ${elecCom.supervision},
             ${elecCom.supervisionDescription},
             ${elecCom.communicationMode},
             ${elecCom.transformer},
             ${elecCom.rescueDevice},
             ${elecCom.normalMode},
             ${elecCom.degradedMode},
             ${elecCom.prerequisiteInstallation},
             ${elecCom.availableSpace},
             ${elecCom.cableWitdh},
             ${elecCom.starter},
             ${elecCom.dimmer}
      )""".executeUpdate()
    }).sum
  }
}
