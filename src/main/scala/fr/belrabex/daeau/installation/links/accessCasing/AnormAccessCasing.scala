/*
 * Reads and replaces the access-casing rows of INST_ACCES_OUVRAGE for one installation code
 * through Anorm. Each method without the WC suffix opens a connection from the injected Play
 * database and delegates to its WC twin. The WC twin runs on the caller's connection, so several
 * calls can share one connection.
 */
package fr.belrabex.daeau.installation.links.accessCasing

import java.sql.Connection
import javax.inject.Inject
import anorm._
import fr.belrabex.daeau.installation.links.accessCasing.AccessCasing._
import play.api.db.Database

class AnormAccessCasing @Inject()(implicit database: Database)
  extends InstallationAccessCasingDao {

  override def getAccessCasings(idStation: Long): Seq[AccessCasing] = {
    database.withConnection { implicit connection =>
      getAccessCasingsWC(idStation)
    }
  }

  override def getAccessCasingsWC(idStation: Long)(implicit c: Connection): Seq[AccessCasing] = {
    // The parser comes from the AccessCasing companion import; parser.* maps every matching row to
    // a casing and gives an empty Seq when none match.
    SQL"""SELECT * FROM INST_ACCES_OUVRAGE WHERE codeinstallation = $idStation""".as(parser.*)
  }

  override def updateAccessCasings(idStation: Long, accessCasings: Seq[AccessCasing]): Int = {
    database.withConnection { implicit c =>
      this.updateAccessCasingsWC(idStation, accessCasings)
    }
  }

  override def updateAccessCasingsWC(idStation: Long, accessCasings: Seq[AccessCasing])(implicit c: Connection): Int = {
    // Deletes before inserting and returns deleted plus inserted counts: two old rows and three
    // new casings give 5, while an empty list only deletes.
    SQL"""DELETE FROM INST_ACCES_OUVRAGE WHERE codeinstallation = $idStation""".executeUpdate() +
      accessCasings.map {
        accessCasing =>
          SQL"""INSERT INTO INST_ACCES_OUVRAGE (codeinstallation, accesverrouille, clesdifferentesacces, typeverrouillage,
                                                    commentairemode, marquefermeture, modelefermeture)
          VALUES (
             $idStation,
             ${accessCasing.lockedAccess},
             ${accessCasing.differentsKeysAccess},
             ${accessCasing.closeType},
             ${accessCasing.description},
             ${accessCasing.closingBrand},
             ${accessCasing.closingModel}
      )""".executeUpdate()
      }.sum
  }
}
