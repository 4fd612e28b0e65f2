/*
 * Declares the persistence contract for cities keyed by a string code, bound by default through
 * Guice to AnormCityDao. Reads return CityWithLinks, CityLight or CityHisto views, while writes
 * accept City, CityInput, CitySandre or CityGeo. Methods ending in WC or WithConnection take the
 * Connection implicitly from the caller's scope.
 */
package fr.belrabex.daeau.referentials.city.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.city.anorms.AnormCityDao
import fr.belrabex.daeau.referentials.city.domain.CityInput
import fr.belrabex.daeau.referentials.city.model._

@ImplementedBy(classOf[AnormCityDao])
trait CityDao {
  def get(code:String):Option[CityWithLinks]

  def getWithId(id: String): Option[CityWithLinks]

  def getAll(): Seq[CityWithLinks]

  def getAllLight(): Seq[CityLight]

  def getCount(): Int
  def getCountWC()(implicit c:Connection):Int

  def update(city:City):Int

  def delete(code:String):Int

  def getCountDelete(code:String):Int

  def purge():Int

  def replace (code:String, newCode:String): Int

  def create(city: CityInput):(String, Int)

  def createWC(city: CityInput)(implicit c:Connection):(String, Int)

  def getStationCities():Seq[City]
  def getAllCityHisto():Seq[CityHisto]
  def createCities(cities:Seq[City]):Seq[String]

  def createCitiesWC(cities: Seq[City])(implicit c: Connection):Seq[String]
  /**
   * Takes a CityGeo list and a Boolean flag and returns a pair of Ints.
   */
  def synchro(listCity: Seq[CityGeo], insertandupdate:Boolean): (Int, Int)

  /**
   * update, insert and their WithConnection forms are overloaded on CitySandre and CityGeo, so the
   * argument's static type picks which variant runs.
   */
  def updateWithConnection(city: CitySandre)(implicit c:Connection):Int

  def insertWithConnection(city: CitySandre)(implicit c:Connection):(Int, Int)

  def update(city:CitySandre):Int

  def insert(city:CitySandre):(Int, Int)

  def updateWithConnection(city: CityGeo)(implicit c:Connection):Int

  def insertWithConnection(city: CityGeo)(implicit c:Connection):(Int, Int)

  def setEmailAndPhone(cities: Seq[City]): Int

  def setPopulationAndName(cities:Seq[City]):Int

  def setAgency(cities:Seq[City]):Int
}
