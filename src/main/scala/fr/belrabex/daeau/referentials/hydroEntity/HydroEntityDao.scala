/*
 * Declares the data-access contract for hydrological entities, with Guice binding it to
 * AnormHydroEntityDao unless another binding is given.
 */
package fr.belrabex.daeau.referentials.hydroEntity

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormHydroEntityDao])
trait HydroEntityDao {
	def get(id: Int): Option[HydroEntity]
	def getAll(): Seq[HydroEntity]
	def getCount(): Int
	def update(hydrologicalEntity: HydroEntity): Int
	def purge(): Int
	def replace(code: Int, newCode: Int): Int
	def getCountDelete(code: Int) : Int
	def delete(code: Int): Int
	def create(hydrologicalEntity: HydroEntityInput): (Int, Int)
}
