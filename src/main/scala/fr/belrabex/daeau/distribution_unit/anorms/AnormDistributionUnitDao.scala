/*
 * Reads and writes distribution units in the aep_udi table through Anorm, turning rows into
 * DistributionUnit values with DistributionUnit.parser. The enriched reads add each unit's
 * contributor links from StationContributorDao, its towns from aep_udi_communes and its downstream
 * rows from aep_captages_udi_aval, then build the result with
 * DistributionUnit.toDistributionUnitOutput. Contributors and towns are read on the caller's open
 * connection, while getDownstreamUDI opens its own through database.withConnection. Insert picks
 * the next codeinstallation as max plus one, and update rewrites the row and its link tables
 * inside one transaction.
 */
package fr.belrabex.daeau.distribution_unit.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import fr.belrabex.daeau.distribution_unit.domain.{DistributionUnit}
import fr.belrabex.daeau.distribution_unit.domain.input.DistributionUnitInput
import fr.belrabex.daeau.distribution_unit.domain.output.DistributionUnitOutput
import fr.belrabex.daeau.distribution_unit.itf.DistributionUnitDao
import fr.belrabex.daeau.distribution_unit.model.{DistributionAssociatedTown, DownstreamDistribUnit}
import fr.belrabex.daeau.station.domain.input.GenericStation
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import fr.belrabex.daeau.station.links.stationlink.StationLinkDao
import org.joda.time.DateTime
import play.api.db.Database
import anorm._


/**
  * Implementation of DistributionUnitDao
  * @param database
  *                 The database
  * @param stationContributorDao
  *                   The access to stationContributorDao
  */
class AnormDistributionUnitDao @Inject() (implicit database: Database,
                                          stationContributorDao: StationContributorDao,
                                          stationLinkDao: StationLinkDao)
  extends DistributionUnitDao {

  /**
    * @inheritdoc
    */
  override def getAll(): Seq[DistributionUnit] = {
    // Reads every row with no filter, so an empty table gives an empty Seq.
    database.withConnection{ implicit c =>
      SQL"select * from aep_udi ".as(DistributionUnit.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getAllWithTowns(): Seq[DistributionUnitOutput] = {
    // Each unit costs three more lookups, so the query count grows with the number of units in
    // aep_udi.
    database.withConnection { implicit c =>
      val distributionUnits = SQL"select * from aep_udi".as(DistributionUnit.parser.*)
      distributionUnits.map(du => {
        // Contributors and towns reuse connection c, but the downstream lookup on the next lines
        // opens a separate connection because getDownstreamUDI takes none.
        val contributors = stationContributorDao.getContributorLinksWC("distributionUnit", du.id)(c)
        val associatedTowns = getAssociatedTowns(du.id)(c)
        val downstreamUDI = getDownstreamUDI(du.id)
        // Associated stations are passed as Seq() here; only get(id) fills them.
        DistributionUnit.toDistributionUnitOutput(du, contributors, Seq(), associatedTowns, downstreamUDI)
      })
    }
  }

  /**
    * @inheritdoc
    */
  override def getAllCodes(): Seq[GenericStation] = {
    database.withConnection { implicit c =>
      // Only the code and identifier columns are selected, which is all GenericStation.parser
      // reads.
      SQL"select codeinstallation, identifiant from aep_udi".as(GenericStation.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getIds(): Seq[Int] = {
    database.withConnection { implicit c =>
      // Each row's codeinstallation is parsed as an Int, in whatever order the database returns
      // them.
      SQL"SELECT codeinstallation FROM aep_udi".as(scalar[Int].*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getAll(ids: Seq[Int]): Seq[DistributionUnit] = {
    database.withConnection{ implicit c =>
      // Anorm expands the interpolated Seq into one bound parameter per element, so Seq(3, 7)
      // becomes an in list of two placeholders.
      SQL"select * from aep_udi where codeinstallation in ($ids)".as(DistributionUnit.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getAllWithTowns(ids: Seq[Int]): Seq[DistributionUnitOutput] = {
    database.withConnection { implicit c =>
      // Same enrichment as getAllWithTowns, restricted to the given codeinstallation values.
      val distributionUnits = SQL"select * from aep_udi where codeinstallation in ($ids)".as(DistributionUnit.parser.*)
      distributionUnits.map(du => {
        val contributors = stationContributorDao.getContributorLinksWC("distributionUnit", du.id)(c)
        val associatedTowns = getAssociatedTowns(du.id)(c)
        val downstreamUDI = getDownstreamUDI(du.id)
        DistributionUnit.toDistributionUnitOutput(du, contributors, Seq(), associatedTowns, downstreamUDI)
      })
    }
  }

  /**
    * @inheritdoc
    */
  override def get(id: Int): Option[DistributionUnitOutput] = {
    // Unlike the list reads this opens a transaction, so the unit, contributor and town reads on c
    // see one consistent state.
    database.withTransaction { implicit c =>
      // singleOpt gives None for an unknown id, and then the map below never runs and None is
      // returned.
      val distributionUnit = SQL"select * from aep_udi where codeinstallation = $id".as(DistributionUnit.parser.singleOpt)
      distributionUnit.map(du => {
        val contributors = stationContributorDao.getContributorLinksWC("distributionUnit", id)(c)
        // Inside map distributionUnit is Some, so .get yields du; stations are looked up by the
        // unit's code with link type 6.
        val associatedStations = stationLinkDao.get(distributionUnit.get.code, 6)
        val associatedTowns = getAssociatedTowns(id)(c)
        val downstreamUDI = getDownstreamUDI(du.id)
        DistributionUnit.toDistributionUnitOutput(du, contributors, associatedStations, associatedTowns, downstreamUDI)
      })
    }
  }

  /**
    * @inheritdoc
    */
  override def get(code: String): Option[DistributionUnit] = {
    database.withTransaction { implicit c =>
        // The lookup first matches referenceinterne on aep_udi joined with
        // lien_udi_intervenants. It falls back to the aep_udi identifiant only when that finds
        // nothing. singleOpt throws if either query matches more than one row.
        val distri = SQL"""select i.* from aep_udi i, lien_udi_intervenants lui
                        where lui.codeinstallation =i.codeinstallation  and referenceinterne= $code """.as(DistributionUnit.parser.singleOpt)
        // A match through the contributor link's referenceinterne takes precedence over the unit's
        // own identifier.
        if(distri.isDefined)
          distri
        else
           // Reached only when no link row carries this referenceinterne, so the code is then
           // treated as an aep_udi identifiant.
           SQL"select * from aep_udi where identifiant = $code".as(DistributionUnit.parser.singleOpt)
    }
  }

  /**
    * @inheritdoc
    */
  override def exists(code: String): Boolean = {
    database.withConnection { implicit c =>
      // count(*) returns one row even when nothing matches, so the result is true once one or more
      // units share this identifiant.
      SQL"select count(*) FROM aep_udi WHERE identifiant = $code".as(scalar[Int].singleOpt).getOrElse(0) >= 1
    }
  }

  /**
   * @inheritdoc
   */
  override def insert(distributionUnit: DistributionUnitInput): Option[(Int, Int)] = {
    database.withConnection { implicit c =>
      // singleOpt yields None when no row matches, which leads to the insert path. The limit 1
      // keeps duplicate codes from making singleOpt throw. Any other failure of this lookup is
      // raised to the caller.
      SQL("select * from aep_udi where identifiant = {code} limit 1")
        .on('code -> distributionUnit.code)
        .as(DistributionUnit.parser.singleOpt) match {
        // A unit with this code already exists, so nothing is written and None tells the caller
        // the insert was refused.
        case Some(_) => None
        case None =>
          // coalesce covers the empty table: max is null there and the id becomes 1, otherwise a
          // max of 41 gives 42.
          val id = SQL("SELECT coalesce(max(codeinstallation)+1, 1) FROM aep_udi").as(scalar[Int].singleOpt)
          // The symbols bound in on() below carry the same names as the listed columns, so adding
          // a column means adding both a name and a binding.
          val result = utils.AbstractDao.insert(
              "aep_udi",
              List(
                "codeinstallation",
                "identifiant",
                "nom",
                "secteurgeographique",
                "datecreation",
                "codemodeexploitation",
                "nbabonnes",
                "quantiteproduite",
                "quantitedistribuee",
                "descriptif",
                "mnemonique",
                "loginmaj",
                "longueurEauBrute",
                "lineaireHorsBranchement",
                "tauxRenouvellementReseauAEP",
                "nbBranchements",
                "longueurBranchements",
                "ageMoyenBranchements"
              )
            ).on(
            'codeinstallation -> id,
            'identifiant -> distributionUnit.code,
            'nom -> distributionUnit.name,
            'secteurgeographique -> distributionUnit.geographicSector,
            'datecreation -> distributionUnit.creationDate.map(_.toDate),
            'codemodeexploitation -> distributionUnit.exploitationModeCode,
            'nbabonnes -> distributionUnit.subscriberNumber,
            'quantiteproduite -> distributionUnit.productionQuantity,
            'quantitedistribuee -> distributionUnit.distributedQuantity,
            'descriptif -> distributionUnit.descriptive,
            'mnemonique -> distributionUnit.mnemonic,
            'loginmaj -> distributionUnit.updateLogin,
            'longueurEauBrute -> distributionUnit.lengthWaterPipe,
            'lineaireHorsBranchement -> distributionUnit.linearOutConnection,
            'tauxRenouvellementReseauAEP -> distributionUnit.aepNetworkRenewalRate,
            'nbBranchements -> distributionUnit.nbConnections,
            'longueurBranchements -> distributionUnit.lengthConnections,
            'ageMoyenBranchements -> distributionUnit.averageAgeConnection
          ).executeUpdate()
          // The aggregate query always returns one row, so id is Some here; a one-row insert with
          // id 42 returns Some((1, 42)).
          Some(result, id.get)
      }
    }
  }

  /**
    * @inheritdoc
    */
  override def update(distributionUnit: DistributionUnitInput, id: Int): Int = {
    // The transaction makes the row update and every link rewrite commit or roll back together.
    database.withTransaction { implicit c =>
      // datemaj is always stamped with the current time, and the result adds the updated row count
      // to the counts from each link rewrite. The contributors, stations and towns fields are
      // mapped, so an absent one writes nothing and flatten drops it from the sum. For example,
      // one updated row plus two contributor links plus three towns returns 6.
      SQL"""UPDATE aep_udi SET
             nom = ${distributionUnit.name},
             secteurgeographique = ${distributionUnit.geographicSector},
             datecreation = ${distributionUnit.creationDate.map(_.toDate)},
             codemodeexploitation = ${distributionUnit.exploitationModeCode},
             nbabonnes = ${distributionUnit.subscriberNumber},
             quantiteproduite = ${distributionUnit.productionQuantity},
             quantitedistribuee = ${distributionUnit.distributedQuantity},
             descriptif = ${distributionUnit.descriptive},
             mnemonique = ${distributionUnit.mnemonic},
             natureeau = ${distributionUnit.waterNature},
             codeuge = ${distributionUnit.managementUnit},
             population_decret = ${distributionUnit.decreePopulation},
             population_permanente = ${distributionUnit.permanentPopulation},
             population_estivale = ${distributionUnit.summerPopulation},
             population_hivernale = ${distributionUnit.winterPopulation},
             originedonnees = ${distributionUnit.dataOrigin},
             statut = ${distributionUnit.status},
             loginstatut = ${distributionUnit.loginStatus},
             datestatut = ${distributionUnit.dateStatus.map(_.toDate)},
             loginmaj = ${distributionUnit.updateLogin},
             datemaj = ${new DateTime().toDate},
             longueurEauBrute = ${distributionUnit.lengthWaterPipe},
             lineaireHorsBranchement = ${distributionUnit.linearOutConnection},
             tauxRenouvellementReseauAEP = ${distributionUnit.aepNetworkRenewalRate},
             nbBranchements = ${distributionUnit.nbConnections},
             longueurBranchements = ${distributionUnit.lengthConnections},
             ageMoyenBranchements = ${distributionUnit.averageAgeConnection}
          WHERE codeinstallation = $id""".executeUpdate() +
        Seq(
          distributionUnit.contributors.map(stationContributorDao.setContributorLinksWC("distributionUnit", id, _)(c)),
          distributionUnit.associatedStations.map(stationLinkDao.updateWC(_, 6, id.toString)(c)),
          distributionUnit.associatedTowns.map(updateLinksTownsWC(id, _)(c))
        ).flatten.sum
    }
  }

  /**
    * Update the associated towns of a given distribution unit
    * @param idStation
    *                  The distribution unit id to set the linked towns
    * @param associatedTowns
    *                        The sequence of linked towns to update
    */
  private def updateLinksTownsWC(idStation: Int, associatedTowns: Seq[DistributionAssociatedTown])(implicit c: Connection): Int = {
    // Existing town links are removed first, so the given list fully replaces them; an empty list
    // clears them all.
    SQL"DELETE FROM aep_udi_communes WHERE codeinstallation = $idStation".executeUpdate()
    // The positional insert needs the table columns in the order codeinstallation, city, member.
    // Only inserted rows are summed, so deletions never count toward the result.
    associatedTowns.map(town => SQL"""INSERT INTO aep_udi_communes VALUES ($idStation, ${town.city}, ${town.member})""".executeUpdate()
    ).sum
  }

  /**
    * Get the associated towns for a given distributionUnit
    * @param idStation
    *                  The distribution unit id to search the linked towns
    */
  private def getAssociatedTowns(idStation: Long)(implicit c: Connection): Seq[DistributionAssociatedTown] = {
    // Takes a Long so it accepts du.id directly; every town row linked to the unit is returned, or
    // an empty Seq.
    SQL"""SELECT * FROM aep_udi_communes where codeinstallation = $idStation""".as(DistributionAssociatedTown.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def delete(id: Int): Int = {
    database.withConnection { implicit c =>
      // Only the aep_udi row is deleted here, and the affected row count is 0 when the id does not
      // exist.
      SQL"DELETE FROM aep_udi WHERE codeinstallation = $id".executeUpdate()
    }
  }

  /**
    * @inheritdoc
    */
  override def getAllDownstreamCaptureUDI(): Seq[DownstreamDistribUnit] = {
    database.withConnection{ implicit c =>
      // Returns every downstream row for all units, parsed with DownstreamDistribUnit.parser.
      SQL"select * from aep_captages_udi_aval".as(DownstreamDistribUnit.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getDownstreamUDI(code: Int): Seq[DownstreamDistribUnit] = {
    database.withConnection{ implicit c =>
      // Opens its own connection on each call, even when the caller already holds one, and returns
      // an empty Seq when the unit has no downstream rows.
      SQL"select * from aep_captages_udi_aval where codeinstallation=$code".as(DownstreamDistribUnit.parser.*)
    }
  }

}
