/*
 * Reads and writes rows of the pays table with Anorm, and every method except createWC borrows a
 * connection or transaction from the injected Play Database. Rows become Country values through
 * Country.parser in getAll and getByCode. create only wraps createWC, which runs on a connection
 * the caller passes in, so an insert can join the caller's own unit of work. delete clears
 * codepays in four tables that point at a country before removing the country row.
 */
package fr.belrabex.daeau.referentials.country.anorms

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.country.itf.CountryDao
import fr.belrabex.daeau.referentials.country.model.Country
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

import javax.inject.Inject

class AnormCountryDao @Inject()(implicit database: Database, logUtil: LogUtil) extends CountryDao {

  /**
   * Get all country referential from database
   *
   * @return List of country from referential
   */
  override def getAll: Seq[Country] = database.withConnection{ implicit c =>
    SQL"""SELECT * FROM pays"""
      .as(Country.parser.*)
  }

  override def getByCode(codePays : String) : Option[Country] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches and throws if more than one row has this code.
      SQL"""SELECT * FROM pays WHERE codepays = $codePays"""
          .as(Country.parser.singleOpt)
    }
  }

  /**
   * Get the number of country in database
   *
   * @return Number of country in database
   */
  override def getCount: Int = database.withConnection { implicit c =>
    // count(codepays) skips rows whose codepays is null, and single is safe here because an
    // aggregate always returns exactly one row.
    SQL"""SELECT count(codepays) FROM pays""".as(scalar[Int].single)
  }

  /**
   * Create a country entry in database
   *
   * @param country Country to create in database
   * @return code of the created country and number of inserted rows
   */
  override def create(country: Country): (String, Int) = database.withConnection { implicit c =>
    createWC(country)
  }

  /**
   * Commit and rollback belong to whoever owns the connection c; countryCode.get throws if the
   * country has no code.
   */
  override def createWC(country: Country)(implicit c: Connection): (String, Int) = {

    val result: Int =
      // The name is stored uppercased by upper(), and result is the executeUpdate row count.
      SQL"""INSERT INTO pays(codepays,
                   codepaysnum,
                   nom,
                   nominter,
                   codeindicatiftel,
                   indicatifpays,
                   niveaurgpd)
                VALUES (
                ${country.countryCode},
                ${country.countryNum},
                upper(${country.name}),
                ${country.nameInter},
                ${country.telCodeIndicator},
                ${country.countryIndicator},
                ${country.rgpdLevel}
                )""".executeUpdate()
      (country.countryCode.get, result)
  }

  override def update(country: Country): Int = {

    val resultUpdate = database.withConnection { implicit c =>
      // WHERE matches the same countryCode that SET writes, so the code itself never changes; the
      // result is 0 when no row has that code.
      SQL"""
                 UPDATE pays SET
                 codepays = ${country.countryCode},
                 codepaysnum = ${country.countryNum},
                 nom = upper(${country.name}),
                 nominter = ${country.nameInter},
                 codeindicatiftel = ${country.telCodeIndicator},
                 indicatifpays = ${country.countryIndicator},
                 niveaurgpd = ${country.rgpdLevel}
                 WHERE codepays = ${country.countryCode}""".executeUpdate()
    }
    resultUpdate
  }

  override def delete(code: String): Int = {
    database.withTransaction { implicit c =>
      deleteCountry(code)
    }
  }

  // Detaches the country from referencing tables before deleting it
  private def deleteCountry(code: String): Int = {
    database.withTransaction { implicit c =>
      // The four references are nulled before the DELETE runs, and the block returns only the
      // DELETE's row count, so 0 means no such country.
      SQL"UPDATE intervenants set codepays=null WHERE codepays=$code".executeUpdate()
      SQL"UPDATE contacts set codepays=null WHERE codepays=$code".executeUpdate()
      SQL"UPDATE piezometres set codepays=null WHERE codepays=$code".executeUpdate()
      SQL"UPDATE aep_installations set codepays=null WHERE codepays=$code".executeUpdate()
      SQL"DELETE FROM pays WHERE codepays=$code".executeUpdate()
    }
  }
}
