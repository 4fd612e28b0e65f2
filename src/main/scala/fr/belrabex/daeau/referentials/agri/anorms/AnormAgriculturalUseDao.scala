package fr.belrabex.daeau.referentials.agri.anorms

import java.sql.Connection

import fr.belrabex.daeau.referentials.agri.itf.AgriculturalUseDao
import fr.belrabex.daeau.referentials.agri.model.{Usage, UsageInput}
import fr.belrabex.rabbitmq.util.LogUtil
import anorm._
import javax.inject.Inject

import org.joda.time.DateTime
import play.api.db.Database

class AnormAgriculturalUseDao @Inject() ()(implicit database: Database, logUtil: LogUtil) extends AgriculturalUseDao {

  /**
    * get an agricultural use from an id
    * @param id
    *   id of agricultural use
    * @return
    *   agricultural use eventually corresponding to the id
    */
  override def get(id : Int) : Option[Usage] = {
    database.withConnection { implicit c =>
      // singleOpt returns None when no row matches, and Anorm throws if more than one row does.
      SQL"select * from agri_usages where idusage=$id".as(Usage.parser.singleOpt)
    }
  }

  /**
    * get all agricultural uses
    * @return
    *   all agricultural uses
    */
  override def getAll() : Seq[Usage] = {
    database.withConnection { implicit c =>
      // No ORDER BY is given, so row order is whatever the database returns. An empty table gives
      // an empty Seq.
      SQL"select * from agri_usages".as(Usage.parser.*)
    }
  }

  /**
    * update an agricultural use
    * @param agriculturalUse
    *   new value of agricultural use
    * @param user
    *   login of the user who update the agricultural use
    * @return
    *   number of updated rows in database
    */
  override def update(agriculturalUse: Usage, user : String) : Int = {
    database.withConnection { implicit c =>
      // datemaj is always the current server time and loginmaj the given user, whatever the input
      // holds. If no row matches idusage, the result is 0.
      SQL"""
                 update agri_usages set
                 description = ${agriculturalUse.description},
                 ordre = ${agriculturalUse.order},
                 elligibilite = ${agriculturalUse.eligibility},
                 isculture = ${agriculturalUse.isCulture},
                 statut = ${agriculturalUse.status},
                 datedebut = ${agriculturalUse.startDate.map(stringDate => stringDate.toDate)},
                 datefin = ${agriculturalUse.endDate.map(stringDate => stringDate.toDate)},
                 datemaj = ${new DateTime().toDate},
                 loginmaj = $user,
                 categorieusage = ${agriculturalUse.category},
                 commentaire = ${agriculturalUse.comment},
                 saisiemultiple = ${agriculturalUse.multipleEntry},
                 calculautomatique = ${agriculturalUse.calculAuto},
                 saisievolumereel = ${agriculturalUse.volumeRealEntry},
                 affichervolumesicompteur = ${agriculturalUse.showVolumeIfCounter}
                 where idusage = ${agriculturalUse.idUsage}""".executeUpdate()
    }
  }

  /**
    * delete an agricultural use
    * @param id
    *   id of the agricultural use to delete
    * @return
    *   number of rows deleted in database
    */
  override def delete(id : Int) : Int = {
    database.withConnection { implicit c =>
      deleteWC(id)
    }
  }

  /**
   * Uses the caller's connection so the delete can share the caller's transaction. The result is 0
   * when the id does not exist.
   */
  override def deleteWC(id: Int)(implicit c : Connection): Int = {
    SQL"DELETE from agri_usages where idusage = $id".executeUpdate()
  }

  /**
    * create an agricultural use
    * @param agriculturalUse
    *   agricultural use to create
    * @param user
    *   login of the user who create the agricultural use
    * @return
    *   the id of the created agricultural use and the number of inserted rows
    */
  override def create(agriculturalUse : UsageInput, user : String) : (Long, Int) = {
    database.withTransaction { implicit c =>
      createWC(agriculturalUse, user)
    }
  }

  /**
   * Returns the computed id along with the inserted row count, so callers get the key without
   * re-reading it.
   */
  override def createWC(agriculturalUse: UsageInput, user: String)(implicit c : Connection): (Long, Int) = {
    // The new id is max(idusage) + 1, or 1 when the table is empty: ids 3 and 7 give 8. It is read
    // and then inserted as two separate statements, under a lock held until commit.
    if (!c.getAutoCommit) SQL"LOCK TABLE agri_usages IN EXCLUSIVE MODE".execute()
    val id = SQL"select coalesce(max(idusage)+1, 1) as maxId from agri_usages".as(SqlParser.long("maxId").single)

    // The update date is the current server time and the login is the given user.
    val result = SQL"""INSERT INTO agri_usages(idusage,
                   description,
                   ordre,
                   elligibilite,
                   isculture,
                   statut,
                   datedebut,
                   datefin,
                   datemaj,
                   loginmaj,
                   categorieusage,
                   commentaire,
                   saisiemultiple,
                   calculautomatique,
                   saisievolumereel,
                   affichervolumesicompteur)
                VALUES (
                $id,
                ${agriculturalUse.description},
                ${agriculturalUse.order},
                ${agriculturalUse.eligibility},
                ${agriculturalUse.isCulture},
                ${agriculturalUse.status},
                ${agriculturalUse.startDate.map(stringDate => stringDate.toDate)},
                ${agriculturalUse.endDate.map(stringDate => stringDate.toDate)},
                ${new DateTime().toDate},
                $user,
                ${agriculturalUse.category},
                ${agriculturalUse.comment},
                ${agriculturalUse.multipleEntry},
                ${agriculturalUse.calculAuto},
                ${agriculturalUse.volumeRealEntry},
                ${agriculturalUse.showVolumeIfCounter}
                )""".executeUpdate()

    (id, result)
  }

  /**
   * count(idusage) skips rows whose idusage is NULL.
   */
  override def getCount(): Long = {
    database.withConnection{ implicit c =>
      SQL"select count(idusage) from agri_usages"
        .as(SqlParser.scalar[Long].single)
    }
  }
}
