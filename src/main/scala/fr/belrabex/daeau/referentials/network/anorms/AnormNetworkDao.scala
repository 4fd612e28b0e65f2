/*
 * Stores and reads water networks in the reseaux table and keeps four station link tables (piezo,
 * qualito, pluvio, hydro) and user habilitations in step with them. Methods ending in WC, plus
 * updateWithConnection and insertWithConnection, run on the caller's connection so they can share
 * an outer transaction; the others open their own connection or transaction through the injected
 * Database and delegate. New codes are read as max plus one on the same connection as the insert
 * that uses them. Removal detaches links before deleting the network row, and purge removes only
 * networks nothing refers to. Sandre imports are matched on codesandre and either update the row
 * or, on request, insert it.
 */
package fr.belrabex.daeau.referentials.network.anorms

import java.sql.{Connection, SQLException}
import javax.inject.Inject

import anorm.SqlParser.{int, scalar}
import anorm._
import fr.belrabex.daeau.referentials.network.dao.NetworkDao
import fr.belrabex.daeau.referentials.network.domain.NetworkInput
import fr.belrabex.daeau.referentials.network.model.{Network, NetworkSandre}
import play.api.db.Database

class AnormNetworkDao @Inject()(implicit db: Database) extends NetworkDao {
  override def getAll(): Seq[Network] = {
    db.withConnection { implicit c =>
      SQL"""
                select * from reseaux
            """.as(Network.parser.*)
    }
  }

  override def get(code: Int): Option[Network] = {
    db.withConnection { implicit c =>
      SQL"select * from reseaux where codereseau=$code".as(Network.parser.singleOpt)
    }
  }

  /**
   * An empty id list returns at once without a query, so no "in ()" clause is ever sent to the
   * database.
   */
  override def getByIds(ids: Seq[Int]): Seq[Network] = if (ids.isEmpty) Seq.empty else db.withConnection { implicit c =>
    SQL"select * from reseaux where codereseau in ($ids)".as(Network.parser.*)
  }

  override def getBySandreCode(code: String) = db.withConnection { implicit c => getBySandreCodeWC(code) }

  override def getBySandreCodeWC(code: String)(implicit c: Connection): Option[Network] = {
    // LIMIT 1 keeps singleOpt from failing when several rows share the same Sandre code; the first
    // row returned wins.
    SQL"select * from reseaux where codesandre=$code LIMIT 1".as(Network.parser.singleOpt)
  }

  override def getMaxCode() = db.withConnection { implicit c => getMaxCodeWC() }

  override def getMaxCodeWC()(implicit c: Connection) = {
    // coalesce turns the max of an empty table into 0, so the first code is 1; with a current max
    // of 41 the result is 42.
    SQL"""select coalesce(max(codereseau),0) from reseaux""".as(scalar[Int].single) + 1
  }

  override def create(network: NetworkInput, user: Option[String]): (Int, Int) =
    db.withConnection { implicit c => createWC(network, user) }

  /**
   * Returns the new code together with the row count of the insert, which createNetworksWC checks
   * to detect a failed creation.
   */
  override def createWC(network: NetworkInput, user: Option[String])(implicit c: Connection) = {
    // The code is read on the same connection as the insert, so inside a transaction the insert
    // sees that transaction's own earlier inserts.
    val id = getMaxCodeWC()

    val result : Int =
      SQL"""INSERT INTO reseaux(codereseau,
                   libelle,
                   mnemonique,
                   finalite,
                   dce,
                   commentaire,
                   codesandre,
                   aediter,
                   codegestionnaire,
                   jobexecutionid,
                   datemaj,
                   loginmaj)
                VALUES (
                $id,
                ${network.name},
                ${network.mnemonic},
                ${network.finality},
                ${network.dce},
                ${network.comment},
                ${network.sandreCode},
                ${network.toEdit},
                ${network.contributorCode},
                ${network.jobexecutionid},
                now(),
                $user
                )""".executeUpdate()
    (id, result)
  }

  /**
   * Rewrites every editable column of the row matching network.code, stamps datemaj with now(),
   * and returns the number of rows changed, 0 if the code is unknown.
   */
  override def update(network: Network, user: Option[String]) = {
    db.withConnection { implicit c =>
      SQL"""update reseaux set
                 libelle=${network.name},
                 mnemonique=${network.mnemonic},
                 finalite=${network.finality},
                 dce=${network.dce},
                 commentaire=${network.comment},
                 codesandre=${network.sandreCode},
                 aediter=${network.toEdit},
                 codegestionnaire=${network.contributorCode},
                 jobexecutionid= ${network.jobexecutionid},
                 datemaj=now(),
                 loginmaj=$user
                 where codereseau=${network.code}""".executeUpdate()
    }
  }

  override def getCount(): Int = {
    db.withConnection { implicit c =>
      SQL"select count(codereseau) from reseaux".as(scalar[Int].single)
    }
  }
  /**
   * The result is the number of reseaux rows deleted, not the count of link or habilitation rows
   * touched.
   */
  override def delete(code: Int): Int = {
    db.withTransaction { implicit c =>
      deleteNetwork(code)
    }
  }
  /**
   * Sums the station links still pointing at the code across the four link tables; for example 2
   * piezo links and 1 hydro link give 3. Habilitations are not counted.
   */
  override def getCountDelete(code: Int): Int = {
    db.withTransaction { implicit c =>
      var result = 0

      result += SQL"""SELECT count(codereseau) FROM lien_piezo_reseaux WHERE codereseau=$code""".as(scalar[Int].single)
      // The qualito and hydro link tables are queried with the code as a Double, while the piezo
      // and pluvio tables take it as an Int.
      result += SQL"""SELECT count(codereseau) FROM lien_qualito_reseaux WHERE codereseau=${code.toDouble}""".as(scalar[Int].single)
      result += SQL"""SELECT count(codereseau) FROM lien_pluvio_reseaux WHERE codereseau=$code""".as(scalar[Int].single)
      result += SQL"""SELECT count(codereseau) FROM lien_hydro_reseaux WHERE codereseau=${code.toDouble}""".as(scalar[Int].single)
      result
    }
  }

  /**
   * Links are set to null before the network row is deleted, so no station link keeps a code that
   * no longer exists. Habilitations whose name ends with RESEAUX_ plus the code are removed. Only
   * the last statement's count is returned.
   */
  private def deleteNetwork(code: Int): Int = {
    db.withTransaction { implicit c =>
      SQL"""UPDATE lien_piezo_reseaux set codereseau=null WHERE codereseau=$code""".executeUpdate()
      SQL"""UPDATE lien_qualito_reseaux set codereseau=null WHERE codereseau=${code.toDouble}""".executeUpdate()
      SQL"""UPDATE lien_pluvio_reseaux set codereseau=null WHERE codereseau=$code""".executeUpdate()
      SQL"""UPDATE lien_hydro_reseaux set codereseau=null WHERE codereseau=${code.toDouble}""".executeUpdate()
      SQL"""DELETE FROM utilisateurs_habilitations WHERE habilitation like ${"%RESEAUX_"+code} """.executeUpdate()
      SQL"""DELETE FROM reseaux WHERE codereseau=$code""".executeUpdate()
    }
  }

  override def purge(): Int = {
    db.withTransaction { implicit c =>
     // Every code is read first; each unused one is then deleted through delete, which runs in its
     // own transaction.
     val listOfCodes : List[Int] = SQL"""SELECT Distinct codereseau FROM reseaux""".as(int("codereseau").*)
      val listOfFinaleCodes = listOfCodes.filter(!exists(_))
      listOfFinaleCodes.foreach(delete)
      // Returns how many codes were selected for deletion, which is 0 when every network is still
      // referenced.
      listOfFinaleCodes.size
    }
  }

  // A network is in use while a station link or a user habilitation still refers to it
  private def exists(code: Int): Boolean = {
    db.withTransaction { implicit c =>
      var total = SQL"""select count(codereseau) from lien_piezo_reseaux where codereseau=$code""".as(scalar[Int].singleOpt).getOrElse(0)
      // Each later table is queried only while the running count is still 0, so checking stops at
      // the first table that holds a reference.
      if(total == 0)
        total = SQL"""select count(codereseau) from lien_qualito_reseaux where codereseau=${code.toDouble}""".as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0)
        total = SQL"""select count(codereseau) from lien_pluvio_reseaux where codereseau=$code""".as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0)
        total = SQL"""select count(codereseau) from lien_hydro_reseaux where codereseau=${code.toDouble}""".as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0)
        total = SQL"""select count(habilitation) from utilisateurs_habilitations where habilitation like ${"%RESEAUX_"+code}""".as(scalar[Int].singleOpt).getOrElse(0)
      total > 0
    }
  }

  /**
   * Moves every station link from code to newCode and drops the old code's habilitations,
   * returning the total number of rows updated or deleted. The old network row itself stays in
   * reseaux.
   */
  def replace(code: Int, newCode: Int): Int = {
    db.withTransaction { implicit c =>
      var result = 0

      result += SQL"""UPDATE lien_piezo_reseaux set codereseau=$newCode WHERE codereseau=$code""".executeUpdate()
      result += SQL"""UPDATE lien_qualito_reseaux set codereseau=${newCode.toDouble} WHERE codereseau=${code.toDouble}""".executeUpdate()
      result += SQL"""UPDATE lien_pluvio_reseaux set codereseau=$newCode WHERE codereseau=$code""".executeUpdate()
      result += SQL"""UPDATE lien_hydro_reseaux set codereseau=${newCode.toDouble} WHERE codereseau=${code.toDouble}""".executeUpdate()
      result += SQL"""DELETE FROM utilisateurs_habilitations WHERE habilitation like ${"%RESEAUX_"+code}""".executeUpdate()
      result
    }
  }

  override def createNetworks(networks: Seq[Network], user: Option[String]): Map[String, Int] = {
    // Running in a transaction means the SQLException thrown by createNetworksWC rolls back any
    // networks already created in the same batch.
    db.withTransaction { implicit c => createNetworksWC(networks, user) }
  }

  override def createNetworksWC(networks: Seq[Network], user: Option[String])
      (implicit c : Connection): Map[String, Int] = {
    // Maps each input Sandre code to its network code, whether that network was found or newly
    // created; each network must carry a Sandre code, since it is read with get.
    var keys = Map[String, Int]()
    networks.foreach(n => {
      val networkFound = getBySandreCodeWC(n.sandreCode.get)
      networkFound match {
        case Some(found) => keys = keys + (n.sandreCode.get -> found.code)
        case None => {
          val (id, result) = createWC(NetworkInput.toNetworkInput(n), user)
          if (result > 0) {
            keys = keys + (n.sandreCode.get -> id)
          }
          else throw new SQLException("Error during network creation, sandreCode : " + n.sandreCode)
        }
      }
    })
    keys
  }

  /**
   * Folds the list into (updated, inserted) counts. For example, with 3 networks of which 2
   * already exist and insertandupdate false, the result is (2, 0) and the third is skipped.
   */
  def synchro(listNetwork:Seq[NetworkSandre], insertandupdate:Boolean, user: Option[String]) : (Int, Int) = {
    db.withTransaction { implicit c =>
      listNetwork.foldLeft((0,0))((result, network) => {
        getBySandreCodeWC(network.CodeSandreRdd) match {
          case Some(_) => {
            updateWithConnection(network, user)
            (result._1 + 1, result._2)
          }
          case None =>  {
            if(insertandupdate) {
              insertWithConnection(network, user)
              (result._1, result._2 + 1)
            }
            else {
              result
            }
          }
        }
      })
    }
  }

  /**
   * Matches on the Sandre code instead of codereseau and leaves dce, aediter and jobexecutionid
   * untouched.
   */
  def updateWithConnection(network:NetworkSandre, user: Option[String])(implicit c: Connection) = {
    SQL"""update reseaux set
                 libelle=${network.NomRdd},
                 mnemonique=${network.MnRdd},
                 finalite=${network.DescriptionFinaliteRdd},
                 commentaire=${network.ComRdd},
                 codegestionnaire=${network.contributorCode},
                 loginmaj=$user,
                 datemaj=now()
                 where codesandre=${network.CodeSandreRdd}""".executeUpdate()
  }

  /**
   * Unlike createWC, no codereseau is supplied here. The leading 1 in the returned pair is fixed;
   * the second value is the insert's row count.
   */
  def insertWithConnection(network: NetworkSandre, user: Option[String])(implicit c: Connection) = {
    val result: Int =
      SQL"""INSERT INTO reseaux(codesandre,
                   libelle,  mnemonique,commentaire,finalite,codegestionnaire,loginmaj,datemaj)
                VALUES (
                ${network.CodeSandreRdd},
                ${network.NomRdd},
                ${network.MnRdd},
                ${network.ComRdd},
                ${network.DescriptionFinaliteRdd},
                ${network.contributorCode},
                $user,
                now()
                   )""".executeUpdate()

    (1,result)
  }

  def update(network:NetworkSandre, user: Option[String]) = {
    val resultUpdate = db.withConnection { implicit c =>
      updateWithConnection(network, user)
    }
    resultUpdate
  }

  def insert(network: NetworkSandre, user: Option[String]) = {
    db.withConnection { implicit c =>
      insertWithConnection(network, user)
    }
  }

  /**
   * Returns the networks linked to a quality station, ordered by the start date of each link; a
   * network linked several times appears once per link.
   */
  def getQualitoNetworksByStationId(id:Double) : Seq[Network] = db.withConnection { implicit c =>
    SQL"""select reseaux.codereseau, libelle, mnemonique, finalite,
            dce, commentaire, codesandre, aediter, codegestionnaire, jobexecutionid, loginmaj, datemaj from
            reseaux
            inner join
            lien_qualito_reseaux
            on reseaux.codereseau = lien_qualito_reseaux.codereseau
            AND lien_qualito_reseaux.codequalitometre = $id
            order by datedebut""".as(Network.parser.*)
  }
}
