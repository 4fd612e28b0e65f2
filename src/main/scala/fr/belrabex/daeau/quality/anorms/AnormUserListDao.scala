package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.quality.itf.UserListDao
import fr.belrabex.daeau.quality.model.{Qualitometer, UserList}
import play.api.db.Database

class AnormUserListDao @Inject() (implicit database: Database) extends UserListDao {
	override def findByLogin(login: String, modules: Option[Seq[String]]): Seq[UserList] = {
		// module names are inlined into the query, so single quotes are escaped
		val filterModules = modules match {
			case Some(modules) => "and module in ('" + modules.map(_.replace("'", "''")).mkString("','") + "')"
			case None => ""
		}
		database.withConnection{ implicit c =>
			SQL"select * from utilisateurs_listes where (loginmaj=$login or loginmaj is null and requete='O') #$filterModules"
				.as(UserList.parser.*)
		}
	}

	override def findCodeStations(codelist: String): Seq[Qualitometer] = {
		database.withConnection { implicit c =>
			// get request with the `codelist`
			val request = SQL"select selectionfiltre from utilisateurs_listes where codeliste=$codelist"
				.as(scalar[String].single)

			// get type of station by analyze `request` === divide by words and get next word after "FROM"
			val splitRequest = request.trim.split("\\s+")
			val fromIndex = splitRequest.indexWhere(_.equalsIgnoreCase("FROM"))
			val stationType = if (fromIndex >= 0 && fromIndex + 1 < splitRequest.length) splitRequest(fromIndex + 1) else ""

			if (stationType == "qualitometres") {
				SQL"#$request".as(Qualitometer.parser.*)
			} else {
				Seq()
			}
		}
	}

}
