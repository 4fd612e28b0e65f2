/*
 * Reads qualitometer–hydrological-entity links from lien_qualito_entite_hydro, either for one
 * qualitometer or for the whole table. Each call borrows a connection from the injected Database
 * and maps rows with QualitometerHydrologicalEntityLink.parser.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import fr.belrabex.daeau.quality.itf.QualitometerHydrologicalEntityDao
import fr.belrabex.daeau.quality.model.QualitometerHydrologicalEntityLink
import anorm._
import play.api.db.Database

class AnormQualitometerHydrologicalEntityLinkDao @Inject()(implicit database: Database) extends QualitometerHydrologicalEntityDao {

	override def find(idQualito: Double): Seq[QualitometerHydrologicalEntityLink] =
		database.withConnection { implicit c =>
			// idQualito is bound as a query parameter by the interpolator; no matching row gives
			// an empty Seq rather than an error.
			SQL"select * from lien_qualito_entite_hydro where codequalitometre = $idQualito".as(QualitometerHydrologicalEntityLink.parser.*)
		}

	override def getAll(): Seq[QualitometerHydrologicalEntityLink] =
		database.withConnection { implicit c =>
			// With no filter, the result holds one element per row of the table.
			SQL"select * from lien_qualito_entite_hydro".as(QualitometerHydrologicalEntityLink.parser.*)
		}

}
