/*
 * Declares the data-access contract for pluviometers. It covers listing them in several shapes and
 * fetching one by numeric id or by string code, with or without its links. It also covers
 * creating, updating or deleting one, and lookups of data types, an id by file name and an
 * internal reference. Guice binds it to AnormPluviometerDao by default. Most single-station reads
 * and writes come in pairs: one without a connection argument and a WC variant that takes the
 * caller's implicit Connection.
 */
package fr.belrabex.daeau.pluviometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.pluviometry.anorms.AnormPluviometerDao
import fr.belrabex.daeau.pluviometry.domain.{PluviometerLinks, PluviometerWithLinks}
import fr.belrabex.daeau.pluviometry.domain.output.PluviometerWithCampaignsAndEventsOutput
import fr.belrabex.daeau.pluviometry.model.{Pluviometer, PluviometerDataType, PluviometerGeo}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.model.StationCode

@ImplementedBy(classOf[AnormPluviometerDao])
trait PluviometerDao {
	/**
	 * Only this overload has defaults, so getAll() passes None for both arguments, while
	 * getAll(Seq(1, 2)) resolves to the Seq[Int] overload below.
	 */
	def getAll(queryParams: Option[GetAllQueryParams] = None, pluviometerIds: Option[Seq[Int]] = None) : Seq[Pluviometer]

	def getAll(pluviometerIds: Seq[Int]) : Seq[Pluviometer]

	def getIds(): Seq[Int]

	def getCodes(ids: Option[Seq[Int]] = None) : Seq[StationCode]

	def getAllWithGeoOutput() : Seq[PluviometerGeo]

	def getAllPluviometerWithCampaignsAndEvents(): Seq[PluviometerWithCampaignsAndEventsOutput]

	def get(id: Int) : Option[Pluviometer]

	def getWC(id: Int)(implicit c: Connection) : Option[Pluviometer]

	def get(code: String): Option[Pluviometer]

	def getWC(code: String)(implicit c: Connection): Option[Pluviometer]

	def getWithLinks(id: Int) : Option[PluviometerWithLinks]

	def getWithLinksWC(id: Int)(implicit c: Connection) : Option[PluviometerWithLinks]

	def getWithLinks(code: String) : Option[PluviometerWithLinks]

	def getWithLinksWC(code: String)(implicit c: Connection) : Option[PluviometerWithLinks]

	def update(pluviometer: PluviometerWithLinks) : Int

	def updateWC(pluviometer: PluviometerWithLinks)(implicit c: Connection) : Int

	/**
	 * create and createWC return an (Int, Double) pair, whereas update and updateLinks return a
	 * single Int.
	 */
	def create(pluviometerInput: PluviometerWithLinks) : (Int, Double)

	def createWC(pluviometerInput: PluviometerWithLinks)(implicit c: Connection) : (Int, Double)

	def updateLinks(pluvio: PluviometerLinks) : Int

	def updateLinksWC(pluvio: PluviometerLinks)(implicit c: Connection) : Int

	def delete(code: Int): Int

	/**
	 * Takes the station id as a Double, unlike the Int ids used elsewhere in this trait.
	 */
	def updateContact(user: String, id: Double, contactCode: Option[Double]): Int

	def getPluviometryDataTypes(): Seq[PluviometerDataType]

	def getPluviometerIdByFileName(fileName: String): Option[Int]

	def getInternalReference(id: Int): Option[String]
}
