/*
 * Contract for reading and replacing an installation's collection basins. The WC variants run on
 * the caller's open Connection instead of opening their own, and Guice injects the Anorm
 * implementation by default.
 */
package fr.belrabex.daeau.installation.links.STEP.collectionBasins

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormSTEPCollectionsBasinDao])
trait STEPCollectionBasinDao {
	def getSTEPCollectionBasins($idSTEP:Long) : Seq[STEPCollectionBasin]
	def getSTEPCollectionBasinsWC(idSTEP: Long)(implicit c:Connection) : Seq[STEPCollectionBasin]
	def getAllCollectionBasins() : Seq[CollectionBasin]
	def updateSTEPCollectionBasins(idSTEP: Long, STEPCollectionBasins: Seq[STEPCollectionBasin]) : Int
	def updateSTEPCollectionBasinsWC(idStation : Long, STEPCollectionBasins: Seq[STEPCollectionBasin])(implicit c:Connection) : Int
}
