/*
 * Reads and writes watershed rows in the bassins_versants table through Anorm over a Play
 * Database, keyed either by the numeric codebv or by the text code column. Most public methods
 * open their own connection or transaction. The ...WithConnection methods instead use the caller's
 * implicit Connection, so synchro can run all its lookups, updates and inserts inside one
 * transaction. Deleting and reference counting also cover codebv-holding columns in piezometres,
 * stations_hydro, qualitometres and agri_prel; replace and the purge check cover only the first
 * three.
 */
package fr.belrabex.daeau.referentials.watershed.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.watershed.itf.WatershedDao
import fr.belrabex.daeau.referentials.watershed.model.{Watershed, SsWaterShedSandre, WaterShedSandre}
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

/**
 * The injected Database supplies every connection and transaction; logUtil is used only for
 * purge's progress messages.
 */
class AnormWatershedDao  @Inject() (implicit database: Database, logUtil: LogUtil) extends WatershedDao {

	override def get(id: Double): Option[Watershed] = {
		database.withConnection { implicit c =>
			// singleOpt yields None when no row has this codebv and fails if several rows match.
			SQL"select * from bassins_versants where codebv=$id".on('id -> id).as(Watershed.parser.singleOpt)
		}
	}

	override def getAll(): Seq[Watershed] = {
		database.withConnection { implicit c =>
			SQL"select * from bassins_versants"
        .as(Watershed.parser.*)
		}
	}

	override def getCount(): Int = {
		database.withConnection { implicit c =>
			// A count query always returns exactly one row, so single is enough; rows with a null
			// codebv are not counted.
			SQL"select count(codebv) from bassins_versants"
				.as(scalar[Int].single)
		}
	}

	/**
	 * The row is matched by codebv = watershed.id, and the result is the affected row count, 0
	 * when none matched.
	 */
	override def update(watershed: Watershed): Int = {
		val resultUpdate = database.withConnection { implicit c =>
			SQL"""update bassins_versants set
            code = ${watershed.code},
            nom = ${watershed.name},
            superficie = ${watershed.area},
            commentaire = ${watershed.comment},
            parent = ${watershed.parent},
            moisdebutetiage = ${watershed.startMonthLowWater},
            moisfinetiage = ${watershed.endMonthLowWater}
            where codebv = ${watershed.id}""".executeUpdate()
		}

		resultUpdate
	}

	override def create(watershed: Watershed): Option[Long] = {
		/* Get the maximum value in the watershed table */
		database.withTransaction { implicit c =>
			// The exclusive lock lasts until the transaction ends, so a concurrent create cannot
			// read the same maximum before this insert commits.
			SQL"LOCK TABLE bassins_versants IN EXCLUSIVE MODE".execute()
			// Next id is max + 1: with codebv values 7 and 41 the new id is 42, and on an empty
			// table coalesce gives 0, so the id is 1.
			val id = SQL"select coalesce(max(codebv),0) from bassins_versants".as(double("coalesce").single) + 1
			// The computed id is written as codebv, and that same id is returned, so the caller
			// learns the key without querying again.
			SQL"""insert into bassins_versants (codebv, code, nom, superficie, commentaire, parent, moisdebutetiage, moisfinetiage)
					values (
					  $id,
					  ${watershed.code},
					  ${watershed.name},
					  ${watershed.area},
					  ${watershed.comment},
					  ${watershed.parent},
					  ${watershed.startMonthLowWater},
					  ${watershed.endMonthLowWater}
					)""".executeUpdate()

			/* Return the id */
			Some(id.toLong)
		}
	}

	/**
	 * The result is only the count from the final DELETE in deleteWatershed, so it is 1 or 0; the
	 * nulled references are not counted.
	 */
	override def delete(code: Double): Int =  {
		database.withTransaction { implicit c =>
			deleteWatershed(code)
		}
	}

	/**
		* Count the rows of other tables that reference the Watershed
		*
		* @param code - The Watershed code
		* @return - The number of referencing rows
		*/
	override def getCountDelete(code: Double): Int = {
		database.withTransaction { implicit c =>

			var result = 0

			// Eight counts are summed across four tables. For example, 2 piezometers plus 1
			// qualitometre holding the code in codebassinversant3 gives 3.
			result = result + SQL"""SELECT count(codepiezometre) FROM piezometres WHERE codebassinversant = $code""".as(scalar[Int].single)
			result = result + SQL"""SELECT count(codebassinversant) FROM stations_hydro WHERE codebassinversant = $code""".as(scalar[Int].single)
			result = result + SQL"""SELECT count(codebassinversant2) FROM stations_hydro WHERE codebassinversant2 = $code""".as(scalar[Int].single)
			result = result + SQL"""SELECT count(codequalitometre) FROM qualitometres WHERE codebassinversant = $code""".as(scalar[Int].single)
			result = result + SQL"""SELECT count(codequalitometre) FROM qualitometres WHERE codebassinversant2 = $code""".as(scalar[Int].single)
			result = result + SQL"""SELECT count(codequalitometre) FROM qualitometres WHERE codebassinversant3 = $code""".as(scalar[Int].single)
			result = result + SQL"""SELECT count(codequalitometre) FROM qualitometres WHERE codebassinversant4 = $code""".as(scalar[Int].single)

			// Foncier
			result = result + SQL"""SELECT count(codeinstallation) FROM agri_prel WHERE codebv = $code""".as(scalar[Int].single)

			result
		}
	}

	/**
		* Delete a Watershed
		*
		* @param code - The Watershed code
		* @return - The number of rows updated
		*/
	private def deleteWatershed(code: Double): Int = {
		// References are nulled before the watershed row is deleted, so no piezometer, station,
		// qualitometre or agri_prel row keeps the removed code.
		database.withTransaction { implicit c =>

			// Piezometers
			SQL"""UPDATE piezometres set codebassinversant=null WHERE codebassinversant = $code""".executeUpdate()

			// Hydro stations
			SQL"""UPDATE stations_hydro set codebassinversant=null WHERE codebassinversant = $code""".executeUpdate()
			SQL"""UPDATE stations_hydro set codebassinversant2=null WHERE codebassinversant2 = $code""".executeUpdate()

			// Quality stations
			SQL"""UPDATE qualitometres set codebassinversant=null WHERE codebassinversant = $code""".executeUpdate()
			SQL"""UPDATE qualitometres set codebassinversant2=null WHERE codebassinversant2 = $code""".executeUpdate()
			SQL"""UPDATE qualitometres set codebassinversant3=null WHERE codebassinversant3 = $code""".executeUpdate()
			SQL"""UPDATE qualitometres set codebassinversant4=null WHERE codebassinversant4 = $code""".executeUpdate()

			// Agricultural soil installations
			SQL"""UPDATE agri_prel set codebv=null WHERE codebv = $code""".executeUpdate()

			// Finaly delete the Watershed
			SQL"""DELETE FROM bassins_versants WHERE codebv = $code""".executeUpdate()
		}
	}

	override def purge(): Int = {
		database.withTransaction { implicit c =>
			// Distinct codes, so a duplicated codebv is checked and deleted only once.
			val listOfCodes: List[Double] = SQL"SELECT Distinct codebv FROM bassins_versants".as(SqlParser.double("codebv").*)
			        logUtil.info("Found " + listOfCodes.size + " bassins_versants")
			// Keeps only codes that exists reports as unreferenced.
			val listOfFinaleCodes = listOfCodes.filter(
				code => !exists(code)
			)
			logUtil.info("Found " + listOfFinaleCodes.size + " watersheds to delete")
			// Each kept code goes through delete, which also nulls any agri_prel rows holding it.
			listOfFinaleCodes.foreach (
				code => delete(code)
			)

			/* Return the list size */
			listOfFinaleCodes.size
		}
	}

	/**
	 * Checks piezometres, then stations_hydro, then qualitometres, stopping at the first nonzero
	 * count; agri_prel is not consulted.
	 */
	private def exists(code: Double): Boolean = {
		database.withTransaction { implicit c =>

			// getOrElse(0) treats a missing count row as no references.
			var total = SQL"select count(codepiezometre) from piezometres where codebassinversant=$code".as(scalar[Int].singleOpt).getOrElse(0)

			if (total == 0) {
				total = SQL"select count(codebassinversant) from stations_hydro where codebassinversant=$code or codebassinversant2=$code".as(scalar[Int].singleOpt).getOrElse(0)
			}

			if (total == 0) {
				total = SQL"select count(codequalitometre) from qualitometres where codebassinversant=$code or codebassinversant2=$code or codebassinversant3=$code or codebassinversant4=$code".as(scalar[Int].singleOpt).getOrElse(0)
			}

			total > 0
		}
	}

	/**
		* Replace the watershed code by the new code in the referencing tables
		*
		* @param code        - The original watershed code
		* @param newCode - The code which will replace the original watershed code
		* @return - The number of rows updated
		*/
	override def replace(code: Double, newCode: Double): Int = {
		// Repoints every reference from code to newCode and returns the summed update counts, e.g.
		// 1 piezometer plus 2 qualitometre columns gives 3. The bassins_versants row itself is
		// left unchanged.
		database.withTransaction { implicit c =>
			var result = 0

			// Piezometers
			result = result + SQL"""UPDATE piezometres set codebassinversant=$newCode WHERE codebassinversant = $code""".executeUpdate()

			// Hydro stations
			result = result + SQL"""UPDATE stations_hydro set codebassinversant=$newCode WHERE codebassinversant = $code""".executeUpdate()
			result = result + SQL"""UPDATE stations_hydro set codebassinversant2=$newCode WHERE codebassinversant2 = $code""".executeUpdate()

			// Quality stations
			result = result + SQL"""UPDATE qualitometres set codebassinversant=$newCode WHERE codebassinversant = $code""".executeUpdate()
			result = result + SQL"""UPDATE qualitometres set codebassinversant2=$newCode WHERE codebassinversant2 = $code""".executeUpdate()
			result = result + SQL"""UPDATE qualitometres set codebassinversant3=$newCode WHERE codebassinversant3 = $code""".executeUpdate()
			result = result + SQL"""UPDATE qualitometres set codebassinversant4=$newCode WHERE codebassinversant4 = $code""".executeUpdate()

			result
		}
	}

	/**
	 * Returns (updated, inserted) over both lists, all inside one transaction so that every change
	 * commits or rolls back together.
	 */
	override def synchro(listwatershed:Seq[WaterShedSandre], listSswatershed:Seq[SsWaterShedSandre],
						  insertandupdate: Boolean): (Int, Int) = {
		database.withTransaction { implicit c =>
			val result = listwatershed.foldLeft((0, 0)) (
				(result, wm) => {
					// Basins are matched on the text code column; CdEuBassinDCE must be present,
					// since calling get on an absent value throws.
					getbyCodeWithConnection(wm.CdEuBassinDCE.get) match {
						case Some(db) => { // update
							updateWithConnection(wm)
							(result._1 + 1, result._2)
						}
						case None => { // insert
							// When insertandupdate is false, unknown codes are skipped and only
							// existing rows are updated.
							if (insertandupdate) {
								insertWithConnection(wm)
								(result._1, result._2 + 1)
							} else {
								(result._1, result._2)
							}

						}
					}
				}
			)
			// Sub-basins are matched on CdEuSsBassinDCEAdmin. With 2 updated and 1 inserted basin,
			// plus 3 updated sub-basins, the final result is (5, 1).
			val result2 = listSswatershed.foldLeft((0, 0)) (
				(result, wm) => {
					getbyCodeWithConnection(wm.CdEuSsBassinDCEAdmin) match {
						case Some(db) => { // update
							updateWithConnection(wm)
							(result._1 + 1, result._2)
						}
						case None => { // insert
							if (insertandupdate) {
								insertWithConnection(wm)
								(result._1, result._2 + 1)
							} else {
								(result._1, result._2)
							}
						}
					}
				}
			)
			(result._1 + result2._1, result._2 + result2._2)
		}
	}

	/**
	 * Only nom changes, and every row with this code is updated.
	 */
	override def updateWithConnection(wm: SsWaterShedSandre)(implicit  c : Connection): Int = {
		SQL"""update bassins_versants set
            nom = ${wm.NomSsBassinDCEAdmin}
            where code = ${wm.CdEuSsBassinDCEAdmin}""".executeUpdate()
	}

	/**
	 * The first element is always 1; the second is the driver's inserted row count. Only code and
	 * nom are supplied.
	 */
	override def insertWithConnection(wm: SsWaterShedSandre)(implicit  c : Connection): (Int, Int) = {
		val result = SQL"""insert into  bassins_versants (code, nom) values (
              ${wm.CdEuSsBassinDCEAdmin}  ,  ${wm.NomSsBassinDCEAdmin} )""".executeUpdate()
		(1, result)
	}

	/**
	 * Updates nom on every row whose code equals CdEuBassinDCE, leaving the other columns
	 * untouched.
	 */
	override def updateWithConnection(wm: WaterShedSandre)(implicit  c : Connection): Int = {
		SQL"""update bassins_versants set
            nom = ${wm.NomBassinDCE}
            where code = ${wm.CdEuBassinDCE}""".executeUpdate()
	}

	/**
	 * Same shape as the sub-basin insert: (1, rows inserted), with only code and nom set.
	 */
	override def insertWithConnection(wm: WaterShedSandre)(implicit  c : Connection): (Int, Int) = {
		val result = SQL"""insert into  bassins_versants (code, nom) values (
              ${wm.CdEuBassinDCE}  ,  ${wm.NomBassinDCE} )""".executeUpdate()
		(1, result)
	}
	override def update(wm: WaterShedSandre): Int = {
		val resultUpdate = database.withConnection { implicit c =>
			updateWithConnection(wm)
		}

		resultUpdate
	}

	override def insert(wm: WaterShedSandre): (Int, Int) = {
		val resultUpdate = database.withConnection { implicit c =>
			insertWithConnection(wm)
		}

		resultUpdate
	}


	/**
	 * Same lookup as get, but by the text code column; it fails if more than one row shares that
	 * code.
	 */
	override def getbyCode(id: String): Option[Watershed] = {
		database.withConnection { implicit c =>
			SQL"select * from bassins_versants where code=$id".on('id -> id).as(Watershed.parser.singleOpt)
		}
	}

	/**
	 * Uses the caller's connection so synchro's lookups see the rows it has already written in the
	 * same transaction.
	 */
	private def getbyCodeWithConnection(id: String)(implicit c: Connection): Option[Watershed] = {
		SQL"select * from bassins_versants where code=$id".as(Watershed.parser.singleOpt)
	}

}
