/*
 * Reads and writes rotation rules in the agri_constraints_ab table with Anorm over Play's
 * Database. Each read opens its own connection. Insert runs in one transaction that locks the
 * table, takes the highest id plus one, and writes the row only while that id is below 10. Update
 * rewrites every column of the row matching the rule's id.
 */
package fr.belrabex.daeau.referentials.rotationRule.anorms

import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.referentials.rotationRule.itf.ReglesRotationABDao
import fr.belrabex.daeau.referentials.rotationRule.model.ReglesRotation
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormReglesRotationABDao @Inject()(implicit database: Database,
logUtil: LogUtil) extends ReglesRotationABDao {
  override def get(id:Int): Option[ReglesRotation] = {
    database.withConnection { implicit c =>
      SQL"""select * from agri_constraints_ab where id=$id limit 1""".as(ReglesRotation.parser.singleOpt)
    }
  }
  override def insert(reglesRotation : ReglesRotation):Option[Int] = {
    database.withTransaction { implicit c =>
      // Held until the transaction ends so that concurrent inserts read the maximum one after another.
      SQL"LOCK TABLE agri_constraints_ab IN EXCLUSIVE MODE".execute()
      // The maximum is parsed as a double, so id is a Double: an empty table gives 0 + 1 = 1.0,
      // which is bound as the new id and returned as 1.
      val id = SQL"select coalesce(max(id),0) from agri_constraints_ab".as(SqlParser.double("coalesce").single) +1

      // Once the maximum id is 9, the next id is 10, so nothing is inserted and None is returned.
      if(id < 10){
        SQL"""INSERT INTO agri_constraints_ab(id,
                    min,
                    max,
                    ensemble,
                    toutescultures,
                    culturetype)
                    VALUES ($id,
                        ${reglesRotation.min},
                        ${reglesRotation.max},
                        ${reglesRotation.ensemble},
                        ${reglesRotation.toutesCultures},
                        ${reglesRotation.cultureType})""".executeUpdate()
        logUtil.debug("Insert regleRotationAB with id " + id.toString)
        Some(id.toInt)
      } else {
        None
      }
    }
  }
  override def getAll():Seq[ReglesRotation] = {
    database.withConnection { implicit c =>
      // Parses every row, giving an empty Seq for an empty table.
      SQL"select * from agri_constraints_ab".as(ReglesRotation.parser *)
    }
  }
  override def getCount():Int = {
    database.withConnection { implicit c =>
      // count(id) skips rows whose id is null.
      SQL"select count(id) from agri_constraints_ab".as(SqlParser.scalar[Int].single)
    }
  }
  override def update(reglesRotation : ReglesRotation):Int = {
    // Holds the number of rows changed, which is 0 when no row has that id; the debug line below
    // is logged either way.
    val resultUpdate = database.withConnection { implicit c =>
      SQL"""
                 update agri_constraints_ab set
                 min = ${reglesRotation.min},
                 max = ${reglesRotation.max},
                 ensemble = ${reglesRotation.ensemble},
                 toutescultures = ${reglesRotation.toutesCultures},
                 culturetype = ${reglesRotation.cultureType}
                 where id = ${reglesRotation.id}""".executeUpdate()
    }

    logUtil.debug("Update regleRotationAB with id " + reglesRotation.id.toString)
    resultUpdate
  }
}
