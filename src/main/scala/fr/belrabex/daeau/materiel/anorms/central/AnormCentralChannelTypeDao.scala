/*
 * Stores channel types of central types in the table mat_centrales_voies_types through Anorm,
 * using the injected Play Database. Each row is addressed by idvoie together with typecentrale,
 * and create numbers the ids separately within each central type. Each method borrows one
 * connection for its work; create runs its id query and its insert on the same connection. Writes
 * return affected-row counts, and lookups return parsed rows or ids.
 */
package fr.belrabex.daeau.materiel.anorms.central

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralChannelType
import fr.belrabex.daeau.materiel.itf.central.CentralChannelTypeDao
import javax.inject.Inject
import play.api.db.Database

class AnormCentralChannelTypeDao @Inject() (implicit database: Database) extends CentralChannelTypeDao {

  /**
   * Returns the number of rows changed, which is 0 when no row has this id within the channel's
   * central type. Because typecentrale is set to the value the WHERE clause already matches, this
   * method never moves a channel to another central type.
   */
  override def update(channel: CentralChannelType): Int = {
    database.withConnection { implicit c =>
      val id: Int= channel.id
      SQL"""
            UPDATE mat_centrales_voies_types SET
                voie = ${channel.voie},
                affectation = ${channel.assignment},
                commentaire = ${channel.comment},
                teletransmission = ${channel.remoteTransmission},
                periodicite = ${channel.periodicity},
                enregistrement = ${channel.register},
                typecentrale = ${channel.centralType}
            WHERE idvoie = $id and typecentrale = ${channel.centralType}
      """.executeUpdate()
    }
  }

  /**
   * Returns the newly assigned id paired with the insert's row count.
   */
  override def create(channel: CentralChannelType): (Int, Int) = {
    database.withConnection { implicit c =>
      // The next id is the highest id within the same central type plus one, or 1 when that type
      // has no rows (coalesce). For example, ids 1, 2 and 5 give 6.
      val id : Int = SQL"SELECT coalesce(max(idvoie)+1, 1) as id FROM mat_centrales_voies_types where  typecentrale = ${channel.centralType} ".as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
      val result : Int =SQL"""
            INSERT INTO mat_centrales_voies_types(
                idvoie,
                voie,
                affectation,
                commentaire,
                teletransmission,
                periodicite,
                enregistrement,
                typecentrale
            ) VALUES (
                $id,
                ${channel.voie},
                ${channel.assignment},
                ${channel.comment},
                ${channel.remoteTransmission},
                ${channel.periodicity},
                ${channel.register},
                ${channel.centralType}
            )
        """.executeUpdate()

      (id,result)
    }
  }

  override def delete(centralTypeId: Int, channelId : Int) : Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM mat_centrales_voies_types WHERE typecentrale=$centralTypeId and idvoie=$channelId""".executeUpdate()
    }
  }

  /**
   * Matches idvoie in every central type, so it can delete several rows because ids restart within
   * each type.
   */
  override def delete( channelId : Int ) : Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM mat_centrales_voies_types WHERE idvoie=$channelId""".executeUpdate()
    }
  }

  /**
   * Anorm's singleOpt yields None when no row matches and raises an error when more than one row
   * does.
   */
  override def findByName(name : String, centralType: Option[Int]): Option[Int] = {
    database.withConnection { implicit c =>
      if(centralType.isDefined)
        SQL"SELECT idvoie from mat_centrales_voies_types WHERE voie=$name and typecentrale=${centralType.get}".as(SqlParser.scalar[Int].singleOpt)
      else
        SQL"SELECT idvoie from mat_centrales_voies_types WHERE voie=$name".as(SqlParser.scalar[Int].singleOpt)
    }
  }

  override def findByCentralType(centralType: Int): Seq[CentralChannelType] = {
    database.withConnection { implicit c =>
      // Yields an empty Seq when the central type has no channels.
      SQL"SELECT * from mat_centrales_voies_types WHERE typecentrale=$centralType ".as(CentralChannelType.parser.*)
    }
  }
}
