/*
 * Reads providers from the provider table, either all of them or one by its provider code, each on
 * its own connection.
 */
package fr.belrabex.daeau.materiel.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.Provider
import fr.belrabex.daeau.materiel.itf.ProviderDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormProviderDao@Inject() (implicit logUtil: LogUtil, database: Database)
	extends ProviderDao {

	override def getAll : Seq[Provider] = {
		database.withConnection { implicit c =>
			SQL"select * from mat_fournisseurs".as(Provider.parser.*)
		}
	}

	override def get(id: Int): Option[Provider] = {
		database.withConnection { implicit c =>
			// singleOpt gives None when no provider has this code and raises an error if more than
			// one row matches.
			SQL"select * from mat_fournisseurs where codefournisseur = $id".as(Provider.parser.singleOpt)
		}
	}
}
