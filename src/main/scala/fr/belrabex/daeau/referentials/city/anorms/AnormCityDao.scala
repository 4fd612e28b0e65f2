/*
 * Reads and writes the communes table and its satellite tables (communes_cp, communes_cedex,
 * communes_histo) through Anorm SQL, plus the code columns of station, contact and installation
 * tables that point at a commune. Methods without a connection parameter open one from the
 * injected Database and often delegate to a sibling that takes an implicit Connection, so callers
 * can chain several writes on one connection. Reads of a full city join postal codes; deletion,
 * purge and code replacement walk the same list of referencing tables. The purge checks references
 * before deleting, and synchro looks each city up before choosing update or insert.
 */
package fr.belrabex.daeau.referentials.city.anorms

import java.sql.{Connection, SQLException}
import javax.inject.Inject

import anorm.SqlParser.{scalar, str}
import anorm._
import fr.belrabex.daeau.referentials.city.domain.CityInput
import fr.belrabex.daeau.referentials.city.itf.CityDao
import fr.belrabex.daeau.referentials.city.model._
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * The Database and LogUtil are taken as implicit constructor parameters; only logUtil is used
 * directly, in purge.
 */
class AnormCityDao @Inject()(implicit database: Database, logUtil: LogUtil) extends CityDao {
  /**
   * Spliced into queries with #$, so it is pasted as raw SQL text, not bound as a parameter; its
   * order must match what CitySQL.parser and City.parser read.
   */
  val columns = "nom, situation, numdept, superficie, codepays, x, y, typeprojection, email, telephone, population"

  /**
   * Returns None when no commune has this code; with the group by, a matching commune yields one
   * row.
   */
  override def get(code: String): Option[CityWithLinks] = {
    database.withTransaction { implicit c: Connection =>
      // The left join keeps communes with no postal code, so cp is then null; several codes are
      // joined into one string, e.g. rows 01000 and 01100 give "01000, 01100".
      SQL"""select c.codecommune, #$columns, string_agg(cp.codepostal, ', ') as cp from communes c
                 left join communes_cp cp on (cp.codecommune = c.codecommune)
                 where c.codecommune = $code
            group by c.codecommune, nom, situation, numdept, superficie, codepays, x, y, typeprojection, email, telephone, population"""
        .as(CitySQL.parser.singleOpt)
    } match {
      // Wraps the parsed row after the transaction has closed, so building CityWithLinks does no
      // database work.
      case Some(city) => Some(new CityWithLinks(city))
      case None => None
    }
  }

  /**
   * Same join and aggregation as get, but without a filter, so there is one row per commune.
   */
  override def getAll() : Seq[CityWithLinks] = {
    database.withTransaction { implicit c: Connection =>
      val citiesSQL: Seq[CitySQL] = SQL"""select c.codecommune, #$columns, string_agg(cp.codepostal, ', ') as cp from communes c
                left join communes_cp cp on (cp.codecommune = c.codecommune)
            group by c.codecommune, nom, situation, numdept, superficie, codepays, x, y, typeprojection, email, telephone, population"""
          .as(CitySQL.parser.*)
      // Mapping happens inside the transaction block, but on rows already parsed into memory.
      citiesSQL.map(new CityWithLinks(_))
    }
  }

  /**
   * Only code and name are read, with no join, for callers that need a light list.
   */
  override def getAllLight(): Seq[CityLight] = {
    database.withConnection{ implicit c =>
      SQL"select codecommune, nom from communes".as(CityLight.parser.*)
    }
  }

  /**
   * Runs the same query as get, with id in place of code.
   */
  override def getWithId(id: String): Option[CityWithLinks] = {
    database.withTransaction { implicit c: Connection =>
    SQL"""select c.codecommune, #$columns, string_agg(cp.codepostal, ', ') as cp from communes c
                 left join communes_cp cp on (cp.codecommune = c.codecommune)
                 where c.codecommune = $id
             group by c.codecommune, nom, situation, numdept, superficie, codepays, x, y, typeprojection, email, telephone, population"""
        .as(CitySQL.parser.singleOpt)
    } match {
      case Some(city) => Some(new CityWithLinks(city))
      case None => None
    }
  }

  /**
   * Opens a connection and reuses getCountWC, so the count query exists in one place.
   */
  override def getCount() : Int = {
    database.withConnection{ implicit c: Connection =>
      getCountWC()
    }
  }

  /**
   * count always returns exactly one row, even on an empty table, so single does not fail there:
   * zero communes gives 0.
   */
  override def getCountWC()(implicit c: Connection): Int = {
    SQL("select count(codecommune) from communes").as(scalar[Int].single)
  }

  /**
   * Runs createWC on a plain connection; the result pairs the input code with the rows inserted.
   */
  override def create(city: CityInput): (String, Int) = {
    database.withConnection{ implicit c: Connection =>
      createWC(city)
    }
  }

  /**
   * The name is stored in upper case by the database's upper(); every other field is bound as
   * given.
   */
  override def createWC(city: CityInput)(implicit c: Connection): (String, Int) = {
    val result = SQL"""INSERT INTO communes(codecommune,
                   nom,
                   situation,
                   numdept,
                   superficie,
                   codepays,
                   x,
                   y,
                   typeprojection,
                   email,
                   telephone,
                   population)
                VALUES (
                ${city.code},
                upper(${city.name}),
                ${city.situation},
                ${city.departmentNumber},
                ${city.area},
                ${city.countryCode},
                ${city.x},
                ${city.y},
                ${city.projection},
                ${city.email},
                ${city.phone},
                ${city.population}
                )""".executeUpdate()
    (city.code, result)
  }

  /**
   * Matches on city.id; returns 0 when no commune has that code, and the name is upper-cased like
   * on insert.
   */
  override def update(city: City): Int = {
    database.withConnection { implicit c =>
      SQL"""
                 update communes set
                 numdept = ${city.departmentNumber},
                 nom = upper(${city.name}),
                 situation = ${city.situation},
                 superficie = ${city.area},
                 codepays = ${city.countryCode},
                 x = ${city.x},
                 y = ${city.y},
                 typeprojection = ${city.projection},
                 email = ${city.email},
                 telephone = ${city.phone},
                 population = ${city.population}
                 where codecommune = ${city.id}""".executeUpdate()
    }
  }

  /**
   * Wraps deleteCity, which opens its own transaction from the Database.
   */
  override def delete(code: String) : Int = {
    database.withTransaction { implicit c =>
      deleteCity(code)
    }
  }

  /**
   * Clears every reference to the commune before removing it, then deletes its cedex and history
   * rows and finally the commune row; the returned Int is the row count of the last delete only.
   */
  private def deleteCity(code: String): Int = {
    database.withTransaction { implicit c =>
      // Station tables have two commune columns, codecommune and codecommunedeclaration, and each
      // is cleared separately.
      SQL"UPDATE piezometres set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE piezometres set codecommunedeclaration=null WHERE codecommunedeclaration=$code".executeUpdate()
      SQL"UPDATE pluviometres set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE pluviometres set codecommunedeclaration=null WHERE codecommunedeclaration=$code".executeUpdate()
      SQL"UPDATE qualitometres set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE qualitometres set codecommunedeclaration=null WHERE codecommunedeclaration=$code".executeUpdate()
      SQL"UPDATE stations_hydro set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE stations_hydro set codecommunedeclaration=null WHERE codecommunedeclaration=$code".executeUpdate()
      SQL"UPDATE intervenants set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE contacts set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE aep_installations set codecommune=null WHERE codecommune=$code".executeUpdate()
      SQL"UPDATE aep_unites_prod set codecommune=null WHERE codecommune=$code".executeUpdate()
      // Rows owned by the commune are deleted instead of cleared, ahead of the communes row
      // itself.
      SQL"DELETE FROM communes_cedex WHERE codecommune=$code".executeUpdate()
      SQL"DELETE FROM communes_histo WHERE codecommune=$code".executeUpdate()
      SQL"DELETE FROM communes WHERE codecommune=$code".executeUpdate()
    }
  }

  /**
   * Sums the rows in every table that references the commune, the same tables deleteCity touches,
   * so a caller can see how many rows a delete would affect.
   */
  override def getCountDelete(code: String): Int = {
    database.withTransaction { implicit c: Connection =>
      // Example: two piezometres by codecommune, one contact and one history row give 4.
      var result = 0
      result += SQL"SELECT count(codepiezometre) FROM piezometres WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codepiezometre) FROM piezometres WHERE codecommunedeclaration=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codepluviometre) FROM pluviometres WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codepluviometre) FROM pluviometres WHERE codecommunedeclaration=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codequalitometre) FROM qualitometres WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codequalitometre) FROM qualitometres WHERE codecommunedeclaration=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codestation) FROM stations_hydro WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codestation) FROM stations_hydro WHERE codecommunedeclaration=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codeintervenant) FROM intervenants WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecontact) FROM contacts WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codeinstallation) FROM aep_installations WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codeinstallation) FROM aep_unites_prod WHERE codecommune=$code"
        .as(scalar[Int].single)
      result += SQL"SELECT count(codecommune) FROM communes_cedex WHERE codecommune=$code"
          .as(scalar[Int].single)
      result += SQL"SELECT count(codecommune) FROM communes_histo WHERE codecommune=$code"
        .as(scalar[Int].single)
      result
    }
  }

  /**
   * Deletes every commune that no referencing table points at and returns how many it deleted.
   */
  override def purge(): Int = {
    database.withTransaction { implicit c =>
      val listOfCodes = SQL"SELECT Distinct codecommune FROM communes"
        .as(str("codecommune").*)
      logUtil.info("Found " + listOfCodes.size + " communes")
      // Calls exists once per code, each in its own transaction, so a large communes table costs
      // one or more queries per commune.
      val listOfFinaleCodes = listOfCodes.filter(!exists(_))
      logUtil.info("Found " + listOfFinaleCodes.size + " cities to delete")
      // Each delete goes through delete and deleteCity, so deleted communes also lose their cedex
      // and history rows.
      listOfFinaleCodes.foreach(delete(_))
      listOfFinaleCodes.size
    }
  }

  /**
   * True as soon as any referencing table has a row for the code; later tables are skipped once
   * total is non-zero.
   */
  private def exists(code : String) : Boolean = {
    database.withTransaction { implicit c =>
      var total = SQL"select count(codepiezometre) from piezometres where codecommune=$code or codecommunedeclaration=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      // Each step runs only while total is still 0, e.g. a code found in piezometres never queries
      // pluviometres.
      if(total == 0) total = SQL"select count(codepluviometre) from pluviometres where codecommune=$code or codecommunedeclaration=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codequalitometre) from qualitometres where codecommune=$code or codecommunedeclaration=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codestation) from stations_hydro where codecommune=$code or codecommunedeclaration=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codeintervenant) from intervenants where codecommune=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codecontact) from contacts where codecommune=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codeinstallation) from aep_installations where codecommune=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codeinstallation) from aep_unites_prod where codecommune=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codecommune) from communes_cedex where codecommune=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      if(total == 0) total = SQL"select count(codecommune) from communes_histo where codecommune=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)
      // singleOpt with getOrElse(0) treats a missing row as no reference.
      total > 0
    }
  }

  /**
   * Moves every reference from code to newCode and returns the total rows changed; the communes
   * row itself and communes_cp are not touched.
   */
  override def replace(code : String, newCode : String) : Int = {
    database.withTransaction {implicit c =>
      var result = 0
      result += SQL"UPDATE piezometres set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE piezometres set codecommunedeclaration=$newCode WHERE codecommunedeclaration=$code".executeUpdate()
      result += SQL"UPDATE pluviometres set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE pluviometres set codecommunedeclaration=$newCode WHERE codecommunedeclaration=$code".executeUpdate()
      result += SQL"UPDATE qualitometres set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE qualitometres set codecommunedeclaration=$newCode WHERE codecommunedeclaration=$code".executeUpdate()
      result += SQL"UPDATE stations_hydro set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE stations_hydro set codecommunedeclaration=$newCode WHERE codecommunedeclaration=$code".executeUpdate()
      result += SQL"UPDATE intervenants set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE contacts set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE aep_installations set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE aep_unites_prod set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      // Cedex and history rows are re-pointed here, whereas deleteCity removes them.
      result += SQL"UPDATE communes_cedex set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result += SQL"UPDATE communes_histo set codecommune=$newCode WHERE codecommune=$code".executeUpdate()
      result
    }
  }

  /**
   * Returns only communes referenced by a qualitometre, piezometre, hydro station or water
   * installation; pluviometres, contacts and intervenants are not part of the union.
   */
  override def getStationCities() : Seq[City] = {
    database.withConnection { implicit c =>
      // The union removes duplicates and the not-null filters keep null codes out of the in list;
      // agencebassin is read as an extra column after the shared ones.
      SQL"""select codecommune, #$columns, agencebassin from communes where codecommune in (
                  select distinct codecommune from qualitometres where codecommune is not null union
                  select distinct codecommune from piezometres where codecommune is not null union
                  select distinct codecommune from stations_hydro where codecommune is not null union
                  select distinct codecommune from aep_unites_prod where codecommune is not null union
                  select distinct codecommune from aep_installations where codecommune is not null
                  )""".as(City.parser.*)
    }
  }

  override def getAllCityHisto(): Seq[CityHisto] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM communes_histo".as(CityHisto.parser.*)
    }
  }

  /**
   * Runs createCitiesWC in a transaction, so a thrown SQLException rolls back every city inserted
   * in that call.
   */
  override def createCities(cities: Seq[City]): Seq[String] = {
    database.withTransaction { implicit c =>
      createCitiesWC(cities)
    }
  }

  /**
   * Inserts each city whose code is not yet in communes and skips existing ones; the returned
   * codes cover both cases, in input order.
   */
  override def createCitiesWC(cities: Seq[City])(implicit con: Connection): Seq[String] = {
    cities.map(c => {
      val count = SQL"SELECT count(*) from communes WHERE codecommune =${c.id}"
        .as(scalar[Int].single)
      // A duplicate code inside the input is inserted once, since the second check sees the row on
      // the same connection.
      if(count == 0){
        val (_, result) = createWC(CityInput.toCityInput(c))
        // An insert that reports zero rows is turned into an exception, so the batch fails rather
        // than returning a code that was not stored.
        if (result <= 0) {
          throw new SQLException("Error during city creation, code: " + c.id)
        }
        c.id
      }else{
        c.id
      }
    })
  }

  /**
   * Only the name is updated, upper-cased, matched on CdCommune; the result is the row count.
   */
  override def updateWithConnection(city: CitySandre)(implicit c: Connection) = {
    SQL"""
                 update communes set
                 nom = upper (${city.LbCommune})
                 where codecommune = ${city.CdCommune}""".executeUpdate()
  }

  override def update(city: CitySandre) = {
    database.withConnection { implicit c =>
      updateWithConnection(city)
    }
  }

  override def insert(city: CitySandre)  = {
    database.withConnection { implicit c =>
      insertWithConnection(city)
    }
  }

  /**
   * Inserts only code and upper-cased name; the first element of the result is the constant 1, not
   * a code.
   */
  override def insertWithConnection(city: CitySandre)(implicit c: Connection)  = {
    val result = SQL"""INSERT INTO communes(codecommune,
                   nom)
                VALUES (
                ${city.CdCommune},
                upper(${city.LbCommune})
                )""".executeUpdate()
    (1, result)
  }

  /**
   * The map centre supplies the coordinates: longitude goes to x and latitude to y, and the
   * country code is fixed to 'FR'.
   */
  override def insertWithConnection(city: CityGeo)(implicit c: Connection) = {
    val lng: Double = city.center.coordinates.lng
    val lat: Double = city.center.coordinates.lat
    val result = SQL"""INSERT INTO communes(codecommune,
                   nom,
                   numdept,
                   superficie,
                   codepays,
                   x,
                   y,
                   population)
                VALUES (
                ${city.code},
                upper(${city.name}),
                ${city.departmentCode},
                ${city.surface},
                'FR',
                $lng,
                $lat,
                ${city.population}
                )""".executeUpdate()
    // Postal codes are rewritten after the communes row exists, on the same connection.
    insertCP(city.code, city.postalCodes)
    (1, result)
  }

  /**
   * Replaces the postal codes first, then overwrites the commune fields, using the same x/y and
   * 'FR' mapping as the insert.
   */
  override def updateWithConnection(city: CityGeo)(implicit c: Connection) = {
    insertCP(city.code, city.postalCodes)
    val lng: Double = city.center.coordinates.lng
    val lat: Double = city.center.coordinates.lat
    SQL"""
                 update communes set
                 nom = upper (${city.name}),
                 numdept=  ${city.departmentCode},
                 superficie=  ${city.surface},
                 codepays='FR',
                 x=$lng,
                 y=$lat,
                 population=${city.population}
                 where codecommune = ${city.code}""".executeUpdate()
  }

  /**
   * Replaces the commune's postal codes with exactly the given list; an empty list leaves it with
   * none.
   */
  def insertCP(code: String, postalCodes: Seq[String])(implicit c: Connection): Unit = {
    // Deleting first keeps the call repeatable: calling it twice with the same list leaves the
    // same rows.
    SQL"DELETE FROM communes_cp WHERE codecommune=$code".executeUpdate()
    postalCodes.map(cp => {
      SQL"""INSERT INTO communes_cp(codecommune, codepostal) values
                ( $code, $cp )""".executeUpdate()
    })
  }

  /**
   * Returns (updated, inserted): e.g. three cities where two already exist, with insertandupdate
   * true, give (2, 1); with it false, (2, 0).
   */
  override def synchro(listCity: Seq[CityGeo], insertandupdate: Boolean) = {
    database.withTransaction { implicit c =>
      // get runs its lookup through its own call to the Database, while writes use this
      // transaction's connection c.
      listCity.foldLeft((0, 0))((result, city) => {
        get(city.code) match {
          case Some(_) => {
            updateWithConnection(city)
            (result._1 + 1, result._2)
          }
          case _ => {
            // A city not yet in communes is inserted only when insertandupdate is set; otherwise
            // it is skipped and counted nowhere.
            if(insertandupdate) {
              insertWithConnection(city)
              (result._1, result._2 + 1)
            }else{
              (result._1, result._2)
            }
          }
        }
      })
    }
  }

  /**
   * Returns the sum of rows updated; a city whose code is absent adds 0.
   */
  override def setEmailAndPhone(cities: Seq[City]) =
    database.withTransaction {
      implicit c => cities.map { city =>
        SQL"""UPDATE communes SET email = ${city.email}, telephone = ${city.phone} WHERE codecommune=${city.id}"""
          .executeUpdate()
      }
    }.sum

  /**
   * Unlike update, the name is stored as given here, without upper().
   */
  override def setPopulationAndName(cities: Seq[City]) =
    database.withTransaction {
      implicit c => cities.map { city =>
        SQL"""UPDATE communes SET population = ${city.population}, nom = ${city.name} WHERE codecommune=${city.id}"""
          .executeUpdate()
      }
    }.sum

  /**
   * Writes agencebassin, the column getStationCities reads after the shared columns, and sums the
   * rows updated.
   */
  override def setAgency(cities: Seq[City]) =
    database.withTransaction {
      implicit c => cities.map { city =>
        SQL"""UPDATE communes SET agencebassin = ${city.agency} WHERE codecommune=${city.id}"""
          .executeUpdate()
      }
    }.sum
}
