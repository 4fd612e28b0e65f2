/*
 * Reads and writes rows of qualitometre_localisations through the injected Play Database, opening
 * one connection per call; find parses every row matching a station code, and insert stores one
 * Location's station id, projection and coordinates.
 */
package fr.belrabex.daeau.quality.anorms

import anorm.SQL
import anorm.sqlToSimple
import fr.belrabex.daeau.quality.itf.QualitometerLocationDao
import fr.belrabex.daeau.quality.model.{Location, QualitometerLocalisation}
import javax.inject.Inject
import play.api.db.Database
import utils.AbstractDao

class AnormQualitometerLocationDao @Inject() (database: Database) extends QualitometerLocationDao {
  def find(code: Double): Seq[QualitometerLocalisation] = database.withConnection{ implicit c =>
    // A code with no rows yields an empty Seq, since the .* parser accepts zero rows.
    SQL("select * from qualitometre_localisations where codequalitometre={code}")
      .on('code -> code).as(QualitometerLocalisation.parser.*)
  }

  override def insert(location: Location): Unit = database.withConnection { implicit c =>
    AbstractDao.insert("qualitometre_localisations", List("codequalitometre", "codeprojection", "x", "y"))
      .on('codequalitometre -> location.stationId, 'codeprojection -> location.projection, 'x -> location.x,
        'y -> location.y)
      .execute()
  }
}
