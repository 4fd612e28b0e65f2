/*
 * Looks up a single parameter selection title by its code.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.quality.itf.SelectionDao
import fr.belrabex.daeau.quality.model.ParameterSelection
import play.api.db.Database

class AnormSelectionDao @Inject() (implicit database: Database) extends SelectionDao {
	override def get(code: String) : Option[ParameterSelection] = {
		database.withConnection { implicit c =>
			// The result is None when no row matches, and the call fails if the code matches
			// several rows.
			SQL"select * from analyses_parametres_selections_titre where code=$code".as(ParameterSelection.parser.singleOpt)
		}
	}
}
