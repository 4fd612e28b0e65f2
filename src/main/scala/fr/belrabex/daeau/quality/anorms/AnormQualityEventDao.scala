/*
 * Records a technical event of type 'T' for a quality station, numbering it one past the station's
 * highest existing event number. Locking, numbering and insert all run in one transaction. The
 * returned Int is the insert's affected-row count, not the new event number.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.quality.itf.QualityEventDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormQualityEventDao @Inject() (implicit database: Database) extends QualityEventDao {
	override def addTechnicalEvent(stationId: Double, comment: String): Int = {
		database.withTransaction { implicit c =>
			// The lock lasts until the transaction ends, so concurrent calls cannot read the same
			// maximum and insert duplicate numbers.
			SQL"LOCK TABLE evenements_qualito IN SHARE ROW EXCLUSIVE MODE".execute()
			// With existing numbers 1 and 2 this yields 3; a station with no events yields 0 + 1 =
			// 1.
			val number = SQL"select coalesce(max(numero),0) from evenements_qualito where codequalitometre=$stationId"
					.as(scalar[Double].single) + 1

			val date = DateTime.now().toDate
			SQL"""insert into evenements_qualito (
          codequalitometre,
          numero,
          dateevenement,
          commentaires,
          graphique,
          exportbanque,
          type,
          heureevenement,
          datemaj
        ) values (
          $stationId,
          $number,
          $date,
          $comment,
          '0',
          '0',
          'T',
          $date,
          $date
        )""".executeUpdate()
		}
	}
}
