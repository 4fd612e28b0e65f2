/*
 * Declares the data-access contract for production units. It covers listing them all or by ids,
 * listing their codes and ids, and fetching one by numeric id or by string code. It also checks
 * whether a code exists and inserts, updates or deletes a unit. Guice binds it to
 * AnormProductionUnitDao by default.
 */
package fr.belrabex.daeau.production_unit.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.production_unit.anorm.AnormProductionUnitDao
import fr.belrabex.daeau.production_unit.domain.input.ProductionUnitInput
import fr.belrabex.daeau.production_unit.domain.output.ProductionUnitOutput
import fr.belrabex.daeau.production_unit.model.ProductionUnit
import fr.belrabex.daeau.station.domain.input.GenericStation

@ImplementedBy(classOf[AnormProductionUnitDao])
trait ProductionUnitDao {

	def getAll(): Seq[ProductionUnit]

	def getAll(ids: Seq[Int]): Seq[ProductionUnit]

	def getAllCodes(): Seq[GenericStation]

	def getIds(): Seq[Int]

	/**
	 * The lookup by id returns ProductionUnitOutput, while the lookup by code returns the
	 * ProductionUnit model.
	 */
	def get(id: Int) : Option[ProductionUnitOutput]

	def exists(code: String): Boolean

	def get(code: String): Option[ProductionUnit]

	/**
	 * insert returns a pair of Ints, and update takes the id as a Double.
	 */
	def insert(productionUnit: ProductionUnitInput) : (Int, Int)

	def update(productionUnit: ProductionUnitInput, id: Double): Int

	def delete(id: Int) : Int

}
