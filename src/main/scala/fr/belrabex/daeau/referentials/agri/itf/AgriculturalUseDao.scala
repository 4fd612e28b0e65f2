/*
 * Declares the persistence contract for agricultural usages keyed by an Int id, with Guice
 * defaulting to AnormAgriculturalUseDao.
 */
package fr.belrabex.daeau.referentials.agri.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.agri.anorms.AnormAgriculturalUseDao
import fr.belrabex.daeau.referentials.agri.model.{Usage, UsageInput}

@ImplementedBy(classOf[AnormAgriculturalUseDao])
trait AgriculturalUseDao {
	def get(id:Int): Option[Usage]
	def getAll(): Seq[Usage]
	def update(agriculturalUse: Usage, user: String):Int
	def delete(id:Int):Int
	def deleteWC(id:Int)(implicit c:Connection):Int
	/**
	 * Creation takes UsageInput rather than Usage, plus the acting user's name, and returns a
	 * (Long, Int) pair; createWC and deleteWC take the Connection implicitly.
	 */
	def create(agriculturalUse: UsageInput, user: String):(Long, Int)
	def createWC (agriculturalUse: UsageInput, user:String)(implicit c:Connection):(Long, Int)
	def getCount():Long
}
