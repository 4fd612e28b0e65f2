/*
 * Reads and writes production unit rows in the aep_unites_prod table through Anorm, using the
 * injected Play Database, and hands contributor links to StationContributorDao. Plain reads open
 * one connection per call and parse rows with ProductionUnit.parser or GenericStation.parser. The
 * lookup by id, insert and update each run inside one transaction, so their several statements
 * commit or roll back together. Contributor links are keyed by the fixed type string
 * "productionUnit": the lookup by id reads them and update rewrites them. New ids come from insert
 * itself, as the current maximum codeinstallation plus one.
 */
package fr.belrabex.daeau.production_unit.anorm

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.production_unit.domain.input.ProductionUnitInput
import fr.belrabex.daeau.production_unit.domain.output.ProductionUnitOutput
import fr.belrabex.daeau.production_unit.itf.ProductionUnitDao
import fr.belrabex.daeau.production_unit.model.ProductionUnit
import fr.belrabex.daeau.station.domain.input.GenericStation
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import play.api.db.Database

/**
 * Both constructor parameters are implicit. Each query therefore runs on the connection opened by
 * its own withConnection or withTransaction block.
 */
class AnormProductionUnitDao @Inject()(implicit database: Database,
                                       stationContributorDao: StationContributorDao)
    extends ProductionUnitDao{

  override def getAll(): Seq[ProductionUnit] = database.withConnection { implicit c =>
    SQL"""select * from aep_unites_prod""".as(ProductionUnit.parser.*)
  }

  /**
   * Selects only the two columns that GenericStation.parser reads, so whole rows are never loaded
   * for code listings.
   */
  override def getAllCodes(): Seq[GenericStation] = database.withConnection { implicit c =>
    SQL"""select codeinstallation, identifiant from aep_unites_prod""".as(GenericStation.parser.*)
  }

  override def getIds(): Seq[Int] = database.withConnection { implicit c =>
    SQL"SELECT codeinstallation FROM aep_unites_prod".as(scalar[Int].*)
  }

  /**
   * Anorm expands the Seq into one bound parameter per element inside the IN list. For example,
   * Seq(3, 7) yields "in (?, ?)".
   */
  override def getAll(ids: Seq[Int]): Seq[ProductionUnit] = database.withConnection { implicit c =>
    SQL"""select * from aep_unites_prod where codeinstallation in ($ids)
                """.as(ProductionUnit.parser.*)
  }

  /**
   * The unit row and its contributor links are read in the same transaction.
   */
  override def get(id: Int): Option[ProductionUnitOutput] = database.withTransaction { implicit c =>
    val productionUnit = SQL"""select * from aep_unites_prod where codeinstallation = $id""".as(ProductionUnit.parser.singleOpt)
    // Contributor links are fetched only when the unit exists, so an unknown id returns None
    // without a second query.
    productionUnit.map {pu =>
      val contributors = stationContributorDao.getContributorLinksWC("productionUnit", id)
      ProductionUnitOutput.toProductionUnitOutPut(pu, contributors)
    }
  }

  /**
   * Tries the internal reference stored in lien_unite_prod_intervenants first and falls back to
   * the identifiant column. A code matching both therefore resolves to the linked unit. singleOpt
   * fails if a lookup matches more than one row.
   */
  override def get(code: String): Option[ProductionUnit] = database.withConnection { implicit c =>
    val produc = SQL"""select i.* from aep_unites_prod i, lien_unite_prod_intervenants lupi
                        where lupi.codeinstallation =i.codeinstallation and referenceinterne= $code """.as(ProductionUnit.parser.singleOpt)
    if(produc.isDefined) produc
    else SQL"""select * from aep_unites_prod where identifiant = $code""".as(ProductionUnit.parser.singleOpt)
  }

  override def exists(code: String): Boolean = database.withConnection {implicit c =>
    // count(*) always returns exactly one row, so getOrElse(0) only guards the parse. The result
    // is true when at least one row carries this identifiant.
    SQL"select count(*) from aep_unites_prod where identifiant = $code".as(scalar[Int].singleOpt).getOrElse(0) >= 1
  }

  /**
   * Returns a pair: the executeUpdate row count (1 on success) and the codeinstallation assigned
   * to the new row.
   */
  override def insert(productionUnit: ProductionUnitInput): (Int, Int) = database.withTransaction {implicit c =>
    // next id is the current maximum plus one; the table lock keeps concurrent inserts from reading
    // the same maximum
    SQL"LOCK TABLE aep_unites_prod IN EXCLUSIVE MODE".execute()
    // coalesce yields 1 when the table is empty, because max returns null. Otherwise it yields the
    // maximum plus one: with 41 as the largest id, the new row gets 42. The lock taken above is
    // held until this transaction ends, so the insert below still sees this value as free.
    val number: Int = SQL"SELECT coalesce(max(codeinstallation)+1, 1) FROM aep_unites_prod".as(scalar[Int].singleOpt).get
    // The column list and the VALUES list must stay in the same order, one value per column.
    // Optional dates are converted with toDate, and a None is bound as SQL NULL.
    val result = SQL"""INSERT INTO aep_unites_prod (
                   codeinstallation,identifiant,nom,typeinstallationprod,codeusagedirect,codenatureeau,frequencecontrole,frequencerealisee,frequencedecret,
                   descriptif,datecreation,debutautorise,volumeannuelexploit,perimetre,nbouvragesenservice,commentaires,codetypecontexte,codeentitehydro,captif,
                   codetypeaquifere,superficiebassin,codemasseeau,zonehydrographique,descriptifcontexthydro,codeproprietaire,codeexploitation,x,y,typeprojection,
                   mnemonique,codecommune,codecommunedeclaration,datearreteprefectoral,dureearrete,volumejourautorise,codeetat,capacitem3h,originedonnees,statut,
                   loginstatut,datestatut
        )
            VALUES (
                          $number,
                          ${productionUnit.code},
                          ${productionUnit.name},
                          ${productionUnit.productionUnitType},
                          ${productionUnit.directUsage},
                          ${productionUnit.waterNature},
                          ${productionUnit.controlFrequency},
                          ${productionUnit.realisedFrequency},
                          ${productionUnit.decretFrequency},
                          ${productionUnit.description},
                          ${productionUnit.startDate.map(_.toDate)},
                          ${productionUnit.authorizedFlow},
                          ${productionUnit.annualWaterAmountExploited},
                          ${productionUnit.perimeter},
                          ${productionUnit.nbStationInService},
                          ${productionUnit.comments},
                          ${productionUnit.contextType},
                          ${productionUnit.hydrogeologicalEntity},
                          ${productionUnit.captive},
                          ${productionUnit.aquiferType},
                          ${productionUnit.watershedArea},
                          ${productionUnit.watermass},
                          ${productionUnit.hydrographicZone},
                          ${productionUnit.hydrographicContextDescription},
                          ${productionUnit.owner},
                          ${productionUnit.exploitationCode},
                          ${productionUnit.x},
                          ${productionUnit.y},
                          ${productionUnit.projection},
                          ${productionUnit.mnemonic},
                          ${productionUnit.townCode},
                          ${productionUnit.declarationTownCode},
                          ${productionUnit.prefectoralArrestDate.map(_.toDate)},
                          ${productionUnit.arrestDuration},
                          ${productionUnit.volumeAllowDay},
                          ${productionUnit.statusCode},
                          ${productionUnit.max3hCapacity},
                          ${productionUnit.dataOrigin},
                          ${productionUnit.status},
                          ${productionUnit.statusLogin},
                          ${productionUnit.statusDate.map(_.toDate)}
            )""".executeUpdate()
    (result, number)
  }

  /**
   * The identifiant column is not in the SET list, so a unit's code cannot change here. The result
   * adds the updated row count to the value returned by setContributorLinksWC. For example, 1
   * updated row plus 3 gives 4. productionUnit.contributors must be defined, since .get on None
   * throws; inside withTransaction that exception rolls back the row update as well. The id is
   * used as given in the WHERE clause and truncated with toInt for the contributor links.
   */
  override def update(productionUnit: ProductionUnitInput, id: Double): Int = database.withTransaction { implicit c =>
    SQL"""update aep_unites_prod set
        nom=${productionUnit.name},
        typeinstallationprod=${productionUnit.productionUnitType},
        codeusagedirect=${productionUnit.directUsage},
        codenatureeau=${productionUnit.waterNature},
        frequencecontrole=${productionUnit.controlFrequency},
        frequencerealisee=${productionUnit.realisedFrequency},
        frequencedecret=${productionUnit.decretFrequency},
        descriptif=${productionUnit.description},
        datecreation=${productionUnit.startDate.map(_.toDate)},
        debutautorise=${productionUnit.authorizedFlow},
        volumeannuelexploit=${productionUnit.annualWaterAmountExploited},
        perimetre=${productionUnit.perimeter},
        nbouvragesenservice=${productionUnit.nbStationInService},
        commentaires=${productionUnit.comments},
        codetypecontexte=${productionUnit.contextType},
        codeentitehydro=${productionUnit.hydrogeologicalEntity},
        captif=${productionUnit.captive},
        codetypeaquifere=${productionUnit.aquiferType},
        superficiebassin=${productionUnit.watershedArea},
        codemasseeau=${productionUnit.watermass},
        zonehydrographique=${productionUnit.hydrographicZone},
        descriptifcontexthydro=${productionUnit.hydrographicContextDescription},
        codeproprietaire=${productionUnit.owner},
        codeexploitation=${productionUnit.exploitationCode},
        x=${productionUnit.x},
        y=${productionUnit.y},
        typeprojection=${productionUnit.projection},
        mnemonique=${productionUnit.mnemonic},
        codecommune=${productionUnit.townCode},
        codecommunedeclaration=${productionUnit.declarationTownCode},
        datearreteprefectoral=${productionUnit.prefectoralArrestDate.map(_.toDate)},
        dureearrete=${productionUnit.arrestDuration},
        volumejourautorise=${productionUnit.volumeAllowDay},
        codeetat=${productionUnit.statusCode},
        capacitem3h=${productionUnit.max3hCapacity},
        originedonnees=${productionUnit.dataOrigin},
        statut=${productionUnit.status},
        loginstatut=${productionUnit.statusLogin},
        datestatut=${productionUnit.statusDate.map(_.toDate)}
                where codeinstallation=$id""".executeUpdate() +
      stationContributorDao.setContributorLinksWC(
        "productionUnit", id.toInt, productionUnit.contributors.get)
  }

  /**
   * Removes only the unit row; nothing in this method touches its contributor links. Returns 0
   * when no row has this id.
   */
  override def delete(id: Int): Int = database.withConnection {implicit c =>
    SQL"delete from aep_unites_prod where codeinstallation = $id".executeUpdate()
  }
}
