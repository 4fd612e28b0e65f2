/*
 * Reads and writes the channels of a central in the mat_centrales_voies table, where each row is
 * keyed by idcentrale and idvoie. Query rows are mapped through CentralChannel.parser. Default
 * channels come from mat_centrales_voies_types for a central type. Every write method also calls
 * MaterielCentralDao.setCentralUpdateDateAndLogin to stamp the parent central with the acting
 * user. The name lookups return the owning central's id, not a channel.
 */
package fr.belrabex.daeau.materiel.anorms.central

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralChannel
import fr.belrabex.daeau.materiel.itf.central.{CentralChannelDao, MaterielCentralDao}
import play.api.db.Database

class AnormCentralChannelDao @Inject()(implicit database : Database,
                                       centralDao : MaterielCentralDao) extends CentralChannelDao {
  override def getAll(idCentral:Int): Seq[CentralChannel] = database.withConnection{ implicit connection =>
    SQL"""SELECT * FROM mat_centrales_voies where idcentrale=$idCentral""".as(CentralChannel.parser.*)
  }

  /**
   * Nothing is stored here. The given idCentral is selected as the idcentrale column, and
   * typedonnee and jobexecutionid are selected as NULL, so the template rows parse as
   * CentralChannel for that central.
   */
  override def getDefaultChannels(centralType : Int, idCentral:Int): Seq[CentralChannel] = database.withConnection{ implicit connection =>
    SQL"""SELECT $idCentral idcentrale, v.idvoie, v.voie, v.affectation, v.commentaire, v.teletransmission, v.periodicite, v.enregistrement, NULL typedonnee, NULL jobexecutionid
             FROM mat_centrales_voies_types v where v.typecentrale=$centralType""".as(CentralChannel.parser.*)
  }

  /**
   * The result adds the rows updated to the stamp call's result. For example, one matched channel
   * plus a stamp returning 1 gives 2. The central is stamped even when no channel row matches.
   */
  override def update(channel: CentralChannel, user : String): Int = database.withConnection{ implicit connection =>
    SQL"""UPDATE mat_centrales_voies SET
           voie = ${channel.name},
           affectation = ${channel.assignment},
           commentaire = ${channel.comment},
           teletransmission = ${channel.remoteTransmission},
           periodicite = ${channel.periodicity},
           enregistrement = ${channel.register},
           typedonnee = ${channel.dataType}
           WHERE idcentrale = ${channel.centralId} AND idvoie = ${channel.channelId}""".executeUpdate() +
    centralDao.setCentralUpdateDateAndLogin(channel.centralId, user)
  }

  /**
   * The pair is (channelId.get, rows inserted). channelId must be Some: on None, .get throws, but
   * only after the insert and the stamp have already run.
   */
  override def create(channel: CentralChannel, user: String): (Int, Int) = database.withConnection{ implicit connection =>
    val result =
      SQL"""
            INSERT INTO mat_centrales_voies(
                idcentrale,
                idvoie,
                voie,
                affectation,
                commentaire,
                teletransmission,
                periodicite,
                enregistrement,
                typedonnee,
                jobexecutionid
            ) VALUES (
                ${channel.centralId},
                ${channel.channelId},
                ${channel.name},
                ${channel.assignment},
                ${channel.comment},
                ${channel.remoteTransmission},
                ${channel.periodicity},
                ${channel.register},
                ${channel.dataType},
                ${channel.jobExecutionId}
            )
        """.executeUpdate()

    // The stamp's result is discarded here, whereas update and delete add it to their count.
    centralDao.setCentralUpdateDateAndLogin(channel.centralId, user)
    (channel.channelId.get, result)
  }

  override def delete(centralId: Int, channelId : Int, user: String): Int = database.withConnection{ implicit connection =>
    // Like update, this returns the rows deleted plus the stamp call's result.
    SQL"""DELETE FROM mat_centrales_voies WHERE idcentrale = $centralId AND idvoie = $channelId""".executeUpdate() +
    centralDao.setCentralUpdateDateAndLogin(centralId, user)
  }

  // Replaces all channels of the central: deletes the existing ones, then inserts the given ones
  override def updateAll(channels: Seq[CentralChannel], user: String, centralId:Int): Int = database.withTransaction { implicit c =>
    // The whole method runs in one transaction, so if any insert fails, this delete is rolled back
    // too.
    SQL"""DELETE FROM mat_centrales_voies WHERE idcentrale = $centralId""".executeUpdate()

    // Each row is inserted with the channel's own centralId, not the centralId parameter. The sum
    // counts only inserted rows, so an empty seq clears the central and returns 0.
    val result = channels.map(channel => {
      SQL"""INSERT INTO mat_centrales_voies(idcentrale, idvoie, voie, affectation, commentaire, teletransmission, periodicite, enregistrement, typedonnee, jobexecutionid)
        VALUES (
          ${channel.centralId},
          ${channel.channelId},
          ${channel.name},
          ${channel.assignment},
          ${channel.comment},
          ${channel.remoteTransmission},
          ${channel.periodicity},
          ${channel.register},
          ${channel.dataType},
          ${channel.jobExecutionId})""".executeUpdate()
    }).sum

    centralDao.setCentralUpdateDateAndLogin(centralId, user)

    result
  }

  /**
   * singleOpt gives None when no row matches and fails when several rows match. Without idChannel,
   * any channel with that name in any central counts.
   */
  override def findByName(name: String, idChannel:Option[Int]): Option[Int] = database.withConnection { implicit connection =>
    if(idChannel.isDefined)
      SQL"""SELECT idcentrale from mat_centrales_voies WHERE voie=$name and idvoie=${idChannel.get}""".as(scalar[Int].singleOpt)
    else
      SQL"""SELECT idcentrale from mat_centrales_voies WHERE voie=$name""".as(scalar[Int].singleOpt)
  }

  override def findByNameAndCentral(name : String, idChannel:Int): Option[Int] = database.withConnection { implicit connection =>
    // The idChannel parameter is compared with idcentrale.
    SQL"""SELECT idcentrale from mat_centrales_voies WHERE voie=$name and idcentrale=$idChannel""".as(scalar[Int].singleOpt)
  }
}
