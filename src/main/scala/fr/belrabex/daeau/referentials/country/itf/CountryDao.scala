package fr.belrabex.daeau.referentials.country.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.country.anorms.AnormCountryDao

import fr.belrabex.daeau.referentials.country.model.Country

/**
 * Guice uses AnormCountryDao for this trait unless a module binds it otherwise.
 */
@ImplementedBy(classOf[AnormCountryDao])
trait CountryDao {

  /**
   * Get all the countrys
   *
   * @return all the countrys
   */
  def getAll: Seq[Country]

  /**
   * Get a country by its country code
   *
   * @param codePays country code of the searched country
   * @return the country which corresponds by searching on the country code
   */
  def getByCode (codePays: String): Option[Country]

  /**
   * Get the number of countries
   * @return the number of countries
   */
  def getCount: Int

  /**
   * Insert a country
   * @param country Inserted country
   */
def create(country: Country): (String, Int)

  // Takes the caller's connection instead of opening its own, so the insert joins whatever
  // transaction that connection holds.
  def createWC(country: Country) (implicit c: Connection): (String, Int)

  /**
   * Update the information of a country
   *
   * @param country : Update country
   * @return : the line number affected
   */
  def update(country: Country): Int

  /**
   * Delete the country in the table which correspind at the code put in parameter
   *
   * @param code : country code
   */
  def delete(code: String): Int
}
