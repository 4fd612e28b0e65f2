/*
 * Reads and replaces the collection basins attached to one installation through Anorm SQL on a
 * Play Database. Each public operation has a WC variant that runs on a caller-supplied Connection.
 * The plain variant opens a connection for reads or a transaction for the update and delegates to
 * it, so callers can group several calls in one transaction.
 */
package fr.belrabex.daeau.installation.links.STEP.collectionBasins;

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormSTEPCollectionsBasinDao @Inject() (implicit database: Database) extends STEPCollectionBasinDao{

	override def getSTEPCollectionBasins($idSTEP: Long) : Seq[STEPCollectionBasin] =
		database.withConnection { c =>
			getSTEPCollectionBasinsWC($idSTEP)(c)
		}

	override def getSTEPCollectionBasinsWC(idSTEP: Long)(implicit c:Connection) : Seq[STEPCollectionBasin] =
			// Each basin row of the installation is joined to two per-basin counts of linked
			// installations, one for typeinstallation 1 and one for 21. The left joins keep basins
			// with no links, and their count columns then come back null.
			SQL"""select isb.codeinstallation, isb.idbassin, identifiantbassin, nombassin, dateraccordement, nb_liens_etab , nb_liens_abonnes
             	from inst_step_bassins isb
             		left join (
             			select idbassin, count(*) nb_liens_etab
             				from inst_step_bassins_etablissements isbe
             					inner join aep_installations inst on (isbe.codeinstallation=inst.codeinstallation and typeinstallation=1)
             						where codestep=$idSTEP group by idbassin,typeinstallation
             		) def_bassins_etab on (isb.idbassin=def_bassins_etab.idbassin)
             		left join (
             			select idbassin, count(*) nb_liens_abonnes
             				from inst_step_bassins_etablissements isbe
             					inner join aep_installations on (isbe.codeinstallation=aep_installations.codeinstallation and typeinstallation=21)
             						where codestep=$idSTEP group by idbassin,typeinstallation
             		) def_bassins_abonnes on (isb.idbassin=def_bassins_abonnes.idbassin)
             		where codeinstallation = $idSTEP""".as(STEPCollectionBasin.parser.*)

	override def getAllCollectionBasins() : Seq[CollectionBasin] =
		database.withConnection { implicit c =>
			SQL"select * from inst_step_bassins".as(CollectionBasin.parser.*)
		}

	override def updateSTEPCollectionBasins(idSTEP: Long, STEPCollectionBasins: Seq[STEPCollectionBasin]) : Int =
		// The delete and all inserts commit together, so if an insert throws, the deletion is
		// rolled back too.
		database.withTransaction { c =>
			updateSTEPCollectionBasinsWC(idSTEP, STEPCollectionBasins)(c)
		}

	override def updateSTEPCollectionBasinsWC(idSTEP: Long, STEPCollectionBasins: Seq[STEPCollectionBasin])(implicit c:Connection) : Int = {
		// Replaces rather than merges. The result is deleted rows plus inserted rows: 3 deleted
		// and 2 inserted gives 5. An empty sequence just clears the installation.
		SQL"DELETE FROM inst_step_bassins WHERE codeinstallation = $idSTEP".executeUpdate() +
			STEPCollectionBasins.map{ case(collectionBasin) =>
				// A basin without id gets the next one after the current maximum
				val idBasin = collectionBasin.idBasin.getOrElse(SQL"select coalesce(max(idbassin),0) from inst_step_bassins".as(SqlParser.scalar[Long].single) + 1)
				// The max is reread on the same connection after earlier inserts, so with max 7,
				// two id-less basins get 8 and 9.
				SQL"""INSERT INTO inst_step_bassins (codeinstallation, idbassin, identifiantbassin, nombassin, dateraccordement)
                    VALUES (
                        $idSTEP,
                        $idBasin,
                        ${collectionBasin.basinIdentifier},
                        ${collectionBasin.basinName},
                        ${collectionBasin.connectionDate.map(x => x.toDate)}
                )""".executeUpdate()
			}.sum
	}
}
