/*
 * Declares the persistence contract for aquifers keyed by a string code, bound by default through
 * Guice to AnormAquiferDao.
 */
package fr.belrabex.daeau.referentials.aquifer.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.aquifer.anorms.AnormAquiferDao
import fr.belrabex.daeau.referentials.aquifer.model.{Aquifer, AquiferInput}

@ImplementedBy(classOf[AnormAquiferDao])
trait AquiferDao {
	def getAll(): Seq[Aquifer]
	def getCount(): Int
	def getAquifer(aquifer:String): Option[Aquifer]
	/**
	 * Creation accepts AquiferInput rather than Aquifer and returns a String paired with an Int.
	 */
	def create(aquifer: AquiferInput):(String, Int)
	def replace(code:String, newCode:String): Int
	def delete(code:String):Int
	def update(aquifer: Aquifer):Int
	def getCountDelete(code:String):Int
}
