/*
 * Reads and rewrites the utilisateurs_stations rows that list the station ids a user may see, and
 * answers which stations a module may show. Each row carries a modeselect: CONTRIB and NETWORK
 * rows are recomputed from the user's habilitations through the contributor and network link DAOs,
 * while rows of other modes are changed only by delete, deleteWithSelectedMode and insert. Public
 * methods open their own connection; the WC variants take the caller's implicit one, so several
 * steps can share one transaction.
 */
package fr.belrabex.daeau.user.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.constants.StationTypeConstants
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import fr.belrabex.daeau.station.links.network.StationNetworkDao
import fr.belrabex.daeau.user.itf.{UserHabilitationDao, UserStationDao}
import fr.belrabex.daeau.user.model.UserStation
import play.api.db.Database

/**
 * The stations each user may see (utilisateurs_stations): chosen one by one, or given by the
 * contributors and networks of the user's habilitations (modeselect CONTRIB and NETWORK).
 */
class AnormUserStationDao @Inject()(database: Database, userHabilitationDao: UserHabilitationDao,
                                    stationContributorDao: StationContributorDao,
                                    stationNetworkDao: StationNetworkDao) extends UserStationDao {
  /**
   * modeselect values of the rows derived from habilitations;
   * updateContributorsAndNetworkshabilitationsWC deletes and rewrites only rows carrying one of
   * these two.
   */
  private val CONTRIB = "CONTRIB"
  private val NETWORK = "NETWORK"

  override def get(login: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_stations WHERE login = $login".as(UserStation.parser.*)
  }

  override def get(login: String, stationType: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_stations WHERE login = $login AND typestation = $stationType"
      .as(UserStation.parser.*)
  }

  /**
   * Removes the user's rows of every type and mode, returning how many went.
   */
  override def delete(login: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_stations WHERE login = $login".executeUpdate()
  }

  override def deleteWithSelectedMode(login: String, selectMode: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_stations WHERE login = $login AND modeselect = $selectMode".executeUpdate()
  }

  /**
   * Each row is inserted by its own statement on one connection, without the transaction the
   * update below uses.
   */
  override def insert(stations: Seq[UserStation]): Int = database.withConnection { implicit c =>
    insertWC(stations)
  }

  /**
   * Sums the update counts of one INSERT per station, so an empty Seq runs nothing and returns 0.
   * stationCode is written to identifiant, the column getAvailableStation later casts to INTEGER;
   * values inside SQL"..." are bound as parameters, not pasted into the text.
   */
  private def insertWC(stations: Seq[UserStation])(implicit c: Connection): Int =
    stations.map(s => SQL"""INSERT INTO utilisateurs_stations (login, typestation, identifiant, modeselect)
                            VALUES (${s.login}, ${s.stationType}, ${s.stationCode}, ${s.selectedMode})""".executeUpdate()).sum

  override def updateContributorsAndNetworkshabilitations(login: String, selectMode: String, admin: String): Int =
    // The transaction makes the delete and the re-inserts commit together: if an insert fails, the
    // delete is rolled back and the user keeps the old rows. The second argument reaches the WC
    // method as the station type.
    database.withTransaction { implicit c =>
      updateContributorsAndNetworkshabilitationsWC(login, selectMode, admin)
    }

  /**
   * Replaces the user's CONTRIB and NETWORK stations of the type by those that the habilitations
   * give now. An administrator ("1") sees every station, so none is written for him.
   */
  override def updateContributorsAndNetworkshabilitationsWC(login: String, stationType: String, admin: String)
                                                          (implicit c: Connection): Int = {
    // Rows of other modes for this type, and all rows of other types, are kept.
    SQL"""DELETE FROM utilisateurs_stations WHERE login = $login AND typestation = $stationType
          AND modeselect IN ($CONTRIB, $NETWORK)""".executeUpdate()
    // For an administrator the delete above still runs, so he is left with no CONTRIB or NETWORK
    // rows, and 0 is returned.
    if (admin == "1") 0 else
      // The two lists are each distinct but not merged: a station given by both a contributor and
      // a network gets two rows, one per mode. With 3 contributor stations and 2 network stations,
      // 5 INSERTs run and 5 is returned; the count of deleted rows is never returned.
      insertWC(getStationAuthorizeContributorWC(login, stationType).map(id => UserStation(login, stationType, id.toString, Some(CONTRIB))) ++
        getStationAuthorizeNetworkWC(login, stationType).map(id => UserStation(login, stationType, id.toString, Some(NETWORK))))
  }

  /**
   * FORBIDEN when the user holds the module's FORBIDEN habilitation, ALL for an administrator or
   * the module's ALL habilitation, else SOME with the ids of the user's stations of the type.
   */
  override def getAvailableStation(login: String, stationType: String, module: String): (String, Seq[Int]) =
    database.withConnection { implicit c =>
      val habilitations = userHabilitationDao.getAll(login).map(_.habilitation)
      val isAdmin = SQL"SELECT isadmin FROM utilisateurs WHERE login = $login".as(scalar[Option[String]].singleOpt).flatten
      // FORBIDEN is tested first, so it wins even over isadmin = "1" or the ALL habilitation; a
      // missing user row or a NULL isadmin gives None and counts as not admin. distinct drops a
      // station listed under both CONTRIB and NETWORK.
      if (habilitations.contains(module + "_" + StationTypeConstants.FORBIDEN)) (StationTypeConstants.FORBIDEN, Seq())
      else if (isAdmin.contains("1") || habilitations.contains(module + "_" + StationTypeConstants.ALL)) (StationTypeConstants.ALL, Seq())
      else (StationTypeConstants.SOME, SQL"""SELECT CAST(identifiant AS INTEGER) FROM utilisateurs_stations
                                            WHERE login = $login AND typestation = $stationType""".as(scalar[Int].*).distinct)
    }

  /**
   * The stations linked to the user's own contributor.
   */
  override def getContributorStations(login: String, stationType: String): Seq[Int] = database.withConnection { implicit c =>
    // codeintervenant is read as Double, as in User, and truncated by toInt (12.0 gives 12); no
    // user row or a NULL code passes an empty id list.
    val contributor = SQL"SELECT codeintervenant FROM utilisateurs WHERE login = $login".as(scalar[Option[Double]].singleOpt).flatten
    stationContributorDao.getContributorLinksByConributorIdsWC(stationType, contributor.map(_.toInt).toSeq).map(_.idStation.toInt).distinct
  }

  override def getStationAuthorizeContributor(login: String, stationType: String): Seq[Int] =
    database.withConnection { implicit c => getStationAuthorizeContributorWC(login, stationType) }

  private def getStationAuthorizeContributorWC(login: String, stationType: String)(implicit c: Connection): Seq[Int] =
    stationContributorDao.getContributorLinksByConributorIdsWC(stationType,
      userHabilitationDao.getContributorsHabilitationsWC(login, stationType)).map(_.idStation.toInt).distinct

  override def getStationAuthorizeNetwork(login: String, stationType: String): Seq[Int] =
    database.withConnection { implicit c => getStationAuthorizeNetworkWC(login, stationType) }

  private def getStationAuthorizeNetworkWC(login: String, stationType: String)(implicit c: Connection): Seq[Int] =
    stationNetworkDao.getNetworksByNetworkIdsWC(stationType, userHabilitationDao.getNetworksHabilitationsWC(login, stationType))
      .map(_.idStation).distinct
}
