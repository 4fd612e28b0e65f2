/*
 * Reads sectors and sector links through Anorm, opening one connection per query from the injected
 * Play Database. Sector rows come from aep_secteurs. Qualitometer links are found in lien_stations
 * by following station links outward from the sector.
 */
package fr.belrabex.daeau.distribution_unit.anorms

import anorm._
import fr.belrabex.daeau.distribution_unit.domain.Sector
import fr.belrabex.daeau.distribution_unit.domain.output.SectorOutput
import fr.belrabex.daeau.distribution_unit.itf.SectorDao
import fr.belrabex.daeau.station.links.stationlink.StationLink
import javax.inject.Inject
import play.api.db.Database

class AnormSectorDao @Inject()(database: Database) extends SectorDao {

  /**
   * Pairs each distribution unit with its sector's label and comment; units whose sector code
   * matches no sector row are dropped by the inner join.
   */
  override def getAllOfDistributonUnit(): Seq[SectorOutput] = database.withConnection { implicit c =>
    SQL"""SELECT unite.codeinstallation, unite.codesecteur, secteur.libelle, secteur.commentaire
                 FROM aep_udi AS unite
                 INNER JOIN aep_secteurs AS secteur
                    ON secteur.identifiant = unite.codesecteur""".as(SectorOutput.parser.*)
  }

  override def getAll(): Seq[Sector] = database.withConnection { implicit c =>
    SQL"select * from aep_secteurs".as(Sector.parser.*)
  }

  override def getSector(id: Long): Option[Sector] = database.withConnection { implicit c =>
    // Yields None when no sector has this identifier; singleOpt throws if more than one row
    // matches.
    SQL"select * from aep_secteurs where identifiant=$id".as(Sector.parser.singleOpt)
  }

  override def getQualitometers(idSector: Long): Seq[StationLink] = {
    // Qualitometers reached through an intermediate station of type 5
    val listStationFromProductionUnit = database.withConnection { implicit c =>
    SQL"select * from lien_stations where typestationliee = 3 and idstation in (select idstationliee from lien_stations where typestationliee = 5 and idstation in ( select idstationliee from lien_stations where idstation = ${idSector.toString})) ".as(StationLink.parser.*)
    }

    // Qualitometers linked directly to the stations of the sector
    val listQualito = database.withConnection { implicit c =>
      SQL"select * from lien_stations where typestationliee = 3 and idstation in ( select idstationliee from lien_stations where idstation = ${idSector.toString}) ".as(StationLink.parser.*)
    }

    // Direct links come first, then links found through type 5 stations, so a qualitometer
    // reachable both ways appears twice.
    listQualito ++ listStationFromProductionUnit

  }
}
