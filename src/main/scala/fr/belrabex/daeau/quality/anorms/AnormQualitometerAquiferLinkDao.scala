/*
 * Reads qualitometer–aquifer links from the lien_qualito_aquifere table, either for one
 * qualitometer or for all of them. Each call borrows a connection from the injected Database and
 * maps every row with QualitometerAquiferLink.parser.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.quality.itf.QualitometerAquiferDao
import fr.belrabex.daeau.quality.model.QualitometerAquiferLink
import play.api.db.Database

class AnormQualitometerAquiferLinkDao @Inject()(implicit database: Database) extends QualitometerAquiferDao {

	override def find(idQualito: Double): Seq[QualitometerAquiferLink] =
		database.withConnection { implicit c =>
			// Anorm's SQL interpolator sends idQualito as a bound parameter; parser.* yields an
			// empty Seq when no row matches and reads every row before withConnection releases the
			// connection.
			SQL"select * from lien_qualito_aquifere where codequalitometre = $idQualito".as(QualitometerAquiferLink.parser.*)
		}

	override def getAll(): Seq[QualitometerAquiferLink] =
		database.withConnection { implicit c =>
			SQL"select * from lien_qualito_aquifere".as(QualitometerAquiferLink.parser.*)
		}

}
