/*
 * Queries qualitometres_points_operations through an implicitly injected Play Database, each
 * method borrowing its own connection: find lists a station's operations, getSituation pairs
 * station codes with start dates, and getHydrobioOperations keeps a station's operations whose
 * joined point identifier is in QualityUtil.hydrobioSupports.
 */
package fr.belrabex.daeau.quality.anorms

import anorm.SqlParser.get
import fr.belrabex.daeau.quality.itf.QualitometerOperationDao
import fr.belrabex.daeau.quality.model.{HydrobioOperation, Operation}
import fr.belrabex.utils.QualityUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import anorm._

class AnormQualitometerOperationDao @Inject() ()(implicit database: Database) extends QualitometerOperationDao {
  override def find(idQualito: Double): Seq[Operation] = database.withConnection { implicit c =>
    SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idQualito
           """.as(Operation.parser.*)
  }

  override def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)] = database.withConnection { implicit c =>
    // An empty id list returns at once and no query runs, so Anorm never builds an empty IN list.
    if(ids.isEmpty) {
      Seq()
    }
    else {
      // Columns are read by position (1 is codequalitometre, 2 is datedebut), so this must match
      // the select order.
      val parser = get[Double](1) ~ get[DateTime](2)

      SQL"""
                select codequalitometre, datedebut from qualitometres_points_operations where codequalitometre in ($ids) AND datedebut is not null
           """.as(parser.*).map {
        case a~b => (a,b)
      }
    }
  }

  override def getHydrobioOperations(id : Double) : Seq[HydrobioOperation] = database.withConnection{ implicit c =>
    val hydrobioIds : Seq[String] = QualityUtil.hydrobioSupports
    SQL"""
                select *
                from qualitometres_points_operations qpo
                         left join qualitometres_points qp
                                   on qpo.codepoint = qp.codepoint and qpo.codequalitometre = qp.codequalitometre
                where qpo.codequalitometre=$id and qp.identifiant in ($hydrobioIds)
            """.as(HydrobioOperation.parser.*)
  }
}
