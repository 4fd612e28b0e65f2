/*
 * Reads a station's main-laboratory numbers and references from the samples table. Each lookup
 * opens its own connection. The list queries skip null values and return an empty sequence when
 * nothing matches. The per-operation queries pick one row by station and operation code.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.quality.itf.SampleDao
import play.api.db.Database

class AnormSampleDao @Inject() (implicit database: Database) extends SampleDao {
	override def getAllNumLabo(idStation: Double): Seq[String] = {
		database.withConnection { implicit c =>
			// Rows whose numlaboprincipal is null are excluded.
			SQL"""select numlaboprincipal
          from prelevements
          where codequalitometre=$idStation and numlaboprincipal notnull
    """.as(scalar[String].*)
		}
	}

	override def getNumLabo(idStation: Double, idOperation: Double): Option[String] = {
		database.withConnection { implicit c =>
			// singleOpt gives None when no row matches and fails if more than one row matches.
			SQL"""select numlaboprincipal
          from prelevements
          where codeoperation=$idOperation and codequalitometre=$idStation
    """.as(scalar[String].singleOpt)
		}
	}

	override def getAllRefMainLabo(idStation: Double): Seq[String] = {
		database.withConnection { implicit c =>
			SQL"""select referencelaboprincipal
            from prelevements
            where codequalitometre=$idStation and referencelaboprincipal notnull
        """.as(scalar[String].*)
		}
	}

	override def getRefMainLabo(idStation: Double, idOperation: Double): Option[String] = {
		database.withConnection { implicit c =>
			// singleOpt gives None when no row matches and fails if more than one row matches.
			SQL"""select referencelaboprincipal
            from prelevements
            where codeoperation=$idOperation and codequalitometre=$idStation
        """.as(scalar[String].singleOpt)
		}
	}
}
