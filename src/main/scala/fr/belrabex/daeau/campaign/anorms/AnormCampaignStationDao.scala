/*
 * Reads and writes the campagnes_sites rows that link a campaign to its monitoring sites, using
 * anorm SQL on the injected Play Database. The list queries join campagnes_sites to one site table
 * per station type, keyed by typestation 1, 2, 3, 4 or 7. They keep a campaign only if the user's
 * utilisateurs row is admin, is the last updater, or matches the campaign's intervenant, contact
 * or manager code. Most queries also compute stationvalide by comparing the visits required
 * (nbtournees, or 1 when null) with the events or operations recorded. Methods ending in
 * WithConnection run on a connection the caller passes in, so they can share its transaction.
 */
package fr.belrabex.daeau.campaign.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.campaign.domain.input.CampaignStationInput
import fr.belrabex.daeau.campaign.domain.output.CampaignStationOutput
import fr.belrabex.daeau.campaign.itf.CampaignStationDao
import fr.belrabex.daeau.campaign.model.CampaignStation
import play.api.db.Database

import scala.util.{Failure, Success, Try}

/**
 * The Database is an implicit constructor parameter. Each public method borrows a connection from
 * it with withConnection, or takes a transaction with withTransaction in insert.
 */
class AnormCampaignStationDao @Inject() (implicit database: Database) extends CampaignStationDao {

  /**
   * Returns the plain campagnes_sites rows of one station type for every campaign the user may
   * see. The user is found by login, so an unknown login gives an empty result. The intervenant
   * code is cast to varchar for the codeintervenant comparison and compared directly for contact
   * and manager.
   */
  override def getAll(stationType: Long, user: String): Seq[CampaignStation] = database.withConnection { implicit c =>
    SQL"""select campagnes_sites.*
          from campagnes_sites, campagnes, utilisateurs
          where login=$user and
                campagnes.codecampagne=campagnes_sites.codecampagne and
                campagnes_sites.typestation=$stationType and
                (isadmin='1' or campagnes.loginmaj=$user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStation.parser.*)
  }

  /**
   * Lists piezometer rows (typestation 1) across the visible campaigns. stationvalide is true when
   * the number of evenements for this piezometer and campaign reaches nbtournees. Only events
   * whose type equals the codes_sandre mnemonique for the campaign's typecampagne, under champ
   * 'EVENEMENTS', are counted. Example: nbtournees 3 with two matching events gives 3 <= 2, so
   * false. If no mnemonique row exists, the type comparison is against null, no event matches, and
   * the count of 0 makes stationvalide false.
   */
  override def getAllCampaignPiezometer(user: String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""select campagnes_sites.*,
                    nbtournees,
                    (
                        select (case when nbtournees notnull then nbtournees else 1 end <= (
                            select count(numero)
                            from evenements
                            where evenements.codepiezometre = piezometres.codepiezometre
                              and evenements.codecampagne = campagnes.codecampagne
                              and evenements.type = (
                                select cs.mnemonique
                                from codes_sandre cs,
                                     campagnes c
                                where cs.code = c.typecampagne
                                  and cs.champ = 'EVENEMENTS'
                                  and c.codecampagne = campagnes.codecampagne
                            )
                        )) as stationvalide
                    )
             from campagnes_sites,
                  piezometres,
                  campagnes,
                  utilisateurs
             where login = $user
               and campagnes_sites.typestation = 1
               and campagnes.codecampagne = campagnes_sites.codecampagne
               and codepiezometre = codesite
               and (isadmin = '1' or campagnes.loginmaj = $user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Same shape as the piezometer list, for pluviometers (typestation 2). Events come from
   * evenements_pluvio, and every event of the campaign counts whatever its type, so nbtournees 1
   * with one event gives true.
   */
  override def getAllCampaignPluviometer(user: String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""select campagnes_sites.*,
                    nbtournees,
                    (
                         select (case when nbtournees notnull then nbtournees else 1 end <= (
                            select count(numero)
                            from evenements_pluvio
                            where evenements_pluvio.codepluviometre = pluviometres.codepluviometre
                            and evenements_pluvio.codecampagne = campagnes.codecampagne
                      )) as stationvalide
                    )
             from campagnes_sites,
                  pluviometres,
                  campagnes,
                  utilisateurs
             where login = $user
               and campagnes_sites.typestation = 2
               and campagnes.codecampagne = campagnes_sites.codecampagne
               and codepluviometre = codesite
               and (isadmin = '1' or campagnes.loginmaj = $user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Lists qualitometer rows (typestation 3). The required count is the number of campagnes_planif
   * rows joined to campagnes_planif_stations for this campaign and site when that number is
   * positive, and otherwise nbtournees or 1. The done count is the number of
   * qualitometres_points_operations for the site and campaign whose datedebut lies inclusively
   * between the campaign's application start and end dates. Example: two planning rows and one
   * operation in the window gives 2 <= 1, so false. If either campaign date is null, BETWEEN never
   * holds and the done count is 0.
   */
  override def getAllCampaignQualitometer(user: String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""
             select campagnes_sites.*,
                    nbtournees,
                    (
                    select (case when
                                (select count(planif) from (select * from campagnes_planif
                                     inner join campagnes_planif_stations on id = planifid where codecampagne=campagnes_sites.codecampagne and codesite = qualitometres.codequalitometre) as planif) > 0
                                 then
                                (select count(planif) from (select * from campagnes_planif
                                     inner join campagnes_planif_stations on id = planifid where codecampagne=campagnes_sites.codecampagne and codesite = qualitometres.codequalitometre) as planif)
                                 else
                                (case when nbtournees notnull then nbtournees else 1 end) end <=(
                                      select count(codeoperation)
                                      from qualitometres_points_operations
                                      where qualitometres_points_operations.codequalitometre = qualitometres.codequalitometre
                                        and qualitometres_points_operations.codecampagne = campagnes_sites.codecampagne
                                        and qualitometres_points_operations.datedebut between
                                                (select datedebutapplication::timestamp from campagnes where codecampagne = campagnes_sites.codecampagne)
                                                and
                                                (select datefinapplication::timestamp from campagnes where codecampagne = campagnes_sites.codecampagne)
                                )) as stationvalide
                    )
             from campagnes_sites,
                  qualitometres,
                  campagnes,
                  utilisateurs
             where login = $user
                 and campagnes_sites.typestation = 3
                 and campagnes.codecampagne = campagnes_sites.codecampagne
                 and codequalitometre = codesite
                 and (isadmin = '1' or campagnes.loginmaj = $user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Hydrometer version (typestation 4). It counts evenements_hydro rows for the station and
   * campaign against nbtournees, or 1 when nbtournees is null.
   */
  override def getAllCampaignHydrometer(user: String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""select campagnes_sites.*,
                    nbtournees,
                    (
                        select (case when nbtournees notnull then nbtournees else 1 end <= (
                             select count(numero)
                             from evenements_hydro
                             where evenements_hydro.codestation = stations_hydro.codestation
                             and evenements_hydro.codecampagne = campagnes.codecampagne
                        )) as stationvalide
                    )
             from campagnes_sites,
                  stations_hydro,
                  campagnes,
                  utilisateurs
             where login = $user
               and campagnes_sites.typestation = 4
               and campagnes.codecampagne = campagnes_sites.codecampagne
               and codestation = codesite
               and (isadmin = '1' or campagnes.loginmaj = $user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Installation version (typestation 7). nbtournees is returned as the constant 1, so
   * stationvalide is true as soon as one evenements_installations row exists for the installation
   * and campaign.
   */
  override def getAllCampaignInstallation(user: String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""select campagnes_sites.*, 1 as nbtournees,
                    (
                            select (1 <= (
                                  select count(numero)
                                  from evenements_installations
                                  where evenements_installations.codeinstallation = aep_installations.codeinstallation
                                    and evenements_installations.codecampagne = campagnes.codecampagne
                             )) as stationvalide
                    )
             from campagnes_sites,
                  aep_installations,
                  campagnes,
                  utilisateurs
             where login = $user
               and campagnes_sites.typestation = 7
               and campagnes.codecampagne = campagnes_sites.codecampagne
               and codeinstallation = codesite
               and (isadmin = '1' or campagnes.loginmaj = $user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Replaces the campaign's station list inside one transaction. The delete removes every
   * campagnes_sites row of the campaign, whatever its station type, and then each input is
   * inserted with the given stationType. If any insert throws, withTransaction rolls back and the
   * deleted rows are kept. An empty list clears the campaign and returns 0.
   */
  override def insert(campaignId: Double, stationType: Long, campaignStations : Seq[CampaignStationInput]) : Int = database.withTransaction { implicit c =>
    deleteWithConnection(campaignId)
    // Adds up the executeUpdate counts, so the result is the number of inserted rows. A None
    // visitDate is bound as SQL null.
    campaignStations.foldLeft(0){(acc, station) => acc + SQL"""INSERT INTO campagnes_sites (
              codecampagne,
              codesite,
              ordrepassage,
              datepassage,
              acces,
              telcontact,
              afaire,
              typestation
            ) VALUES (
              $campaignId,
              ${station.stationId},
              ${station.visitOrder},
              ${station.visitDate.map(_.toDate)},
              ${station.access},
              ${station.contactPhone},
              ${station.todo},
              $stationType
            )""".executeUpdate()
    }
  }

  /**
   * Deletes outside any caller transaction, on a connection borrowed for this call. It returns the
   * number of rows removed, which is 0 for an unknown campaign.
   */
  override def delete(campaignId : Double) : Int = database.withConnection { implicit c =>
    deleteWithConnection(campaignId)
  }

  /**
   * Takes the caller's connection so that insert can run the delete in its own transaction. Only
   * codecampagne is matched.
   */
  override def deleteWithConnection(campaignId: Double)(implicit c : Connection) : Int = {
    SQL"delete from campagnes_sites where codecampagne=$campaignId".executeUpdate()
  }

  /**
   * Lists piezometer rows of one campaign. The event type is looked up first by
   * getCampaignTypeWithConnection on the same connection and bound as a parameter. A None type
   * matches no events, so stationvalide is false. The where clause on campagnes_sites.codecampagne
   * keeps only piezometers that have a site row for this campaign.
   */
  override def getCampaignPiezometer(campaignId : Double, user : String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""
          select campagnes_sites.*, nbtournees,
                 (
                     select (case when nbtournees notnull then nbtournees else 1 end <= (
                         select count(numero)
                         from evenements
                         where evenements.codepiezometre = piezometres.codepiezometre
                           and evenements.codecampagne = $campaignId
                           and evenements.type = ${getCampaignTypeWithConnection(campaignId)}
                     )) as stationvalide
                 )
          from campagnes_sites
                   right join piezometres on codepiezometre = codesite,
               campagnes,
               utilisateurs
          where login = $user
            and campagnes.codecampagne = campagnes_sites.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and (isadmin = '1' or campagnes.loginmaj = $user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Resolves the campaign's event type: the codes_sandre mnemonique whose code equals the
   * campaign's typecampagne under champ 'EVENEMENTS'. singleOpt gives None when no row matches and
   * fails when more than one row matches.
   */
  def getCampaignTypeWithConnection(id: Double)(implicit c: Connection): Option[String] = {

    SQL"""
        select cs.mnemonique
        from codes_sandre cs, campagnes c
        where cs.code=c.typecampagne
          and cs.champ='EVENEMENTS'
          and c.codecampagne=$id
    """.as(scalar[String].singleOpt)
  }

  /**
   * Lists pluviometer rows of one campaign. Validity counts every evenements_pluvio row of the
   * campaign for the station, with no type filter.
   */
  override def getCampaignPluviometer(campaignId : Double, user : String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""
          select campagnes_sites.*, nbtournees,
                 (
                     select (case when nbtournees notnull then nbtournees else 1 end <= (
                         select count(numero)
                         from evenements_pluvio
                         where evenements_pluvio.codepluviometre = pluviometres.codepluviometre
                           and evenements_pluvio.codecampagne = $campaignId
                     )) as stationvalide
                 )
          from campagnes_sites
                   right join pluviometres on codepluviometre = codesite,
               campagnes,
               utilisateurs
          where login = $user
            and campagnes.codecampagne = campagnes_sites.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and (isadmin = '1' or campagnes.loginmaj = $user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Lists qualitometer rows of one campaign. It applies the same rule as
   * getAllCampaignQualitometer with the campaign id bound: the planning count when positive, else
   * nbtournees or 1, against operations dated inside the campaign's application window.
   */
  override def getCampaignQualitometer(campaignId : Double, user : String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""
             select campagnes_sites.*, nbtournees,
                    (
                    select (case when
                                (select count(planif) from (select * from campagnes_planif
                                      inner join campagnes_planif_stations on id = planifid where codecampagne=$campaignId and codesite = qualitometres.codequalitometre) as planif) > 0
                                 then
                                (select count(planif) from (select * from campagnes_planif
                                     inner join campagnes_planif_stations on id = planifid where codecampagne=$campaignId and codesite = qualitometres.codequalitometre) as planif)
                                 else
                                (case when nbtournees notnull then nbtournees else 1 end) end <=(
                                    select count(codeoperation)
                                    from qualitometres_points_operations
                                    where qualitometres_points_operations.codequalitometre = qualitometres.codequalitometre
                                      and qualitometres_points_operations.codecampagne = $campaignId
                                      and qualitometres_points_operations.datedebut between
                                              (select datedebutapplication::timestamp from campagnes where codecampagne = $campaignId)
                                              and
                                              (select datefinapplication::timestamp from campagnes where codecampagne = $campaignId)
                                )) as stationvalide
                 )
                 from campagnes_sites
                 right join qualitometres on codequalitometre = codesite,
                 campagnes,
                 utilisateurs
                 where login = $user
                 and campagnes.codecampagne = campagnes_sites.codecampagne
                 and campagnes_sites.codecampagne = $campaignId
                 and (isadmin = '1' or campagnes.loginmaj = $user or
                 campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                 campagnes.codecontact = utilisateurs.codeintervenant or
                 campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Lists hydrometer rows of one campaign. Validity compares the count of evenements_hydro rows
   * for the station and campaign with nbtournees, or 1 when null.
   */
  override def getCampaignHydrometer(campaignId : Double, user : String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""
          select campagnes_sites.*, nbtournees,
                 (
                     select (case when nbtournees notnull then nbtournees else 1 end <= (
                         select count(numero)
                         from evenements_hydro
                         where evenements_hydro.codestation = stations_hydro.codestation
                           and evenements_hydro.codecampagne = $campaignId
                     )) as stationvalide
                 )
          from campagnes_sites
                   right join stations_hydro on codestation = codesite,
               campagnes,
               utilisateurs
          where login = $user
            and campagnes.codecampagne = campagnes_sites.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and (isadmin = '1' or campagnes.loginmaj = $user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Lists installation rows of one campaign, with nbtournees fixed at 1. A single
   * evenements_installations row for the campaign makes the station valid.
   */
  override def getCampaignInstallation(campaignId : Double, user : String): Seq[CampaignStationOutput] = database.withConnection { implicit c =>
    SQL"""
          select campagnes_sites.*, 1 as nbtournees,
             (
                 select (1 <= (
                     select count(numero)
                     from evenements_installations
                     where evenements_installations.codeinstallation = aep_installations.codeinstallation
                       and evenements_installations.codecampagne = $campaignId
                 )) as stationvalide
             )
          from campagnes_sites
                   right join aep_installations on codeinstallation = codesite,
               campagnes,
               utilisateurs
          where login = $user
            and campagnes.codecampagne = campagnes_sites.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and (isadmin = '1' or campagnes.loginmaj = $user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(CampaignStationOutput.parser.*)
  }

  /**
   * Counts the campaign's site rows that match a piezometer. The codecampagne filter drops
   * unmatched piezometers, and count(codesite) ignores null sites. A count query always returns
   * one row, so single does not fail.
   */
  override def countPiezometerWithConnection(campaignId : Double)(implicit c: Connection): Int = {
    SQL"""
         select count(codesite)
         from campagnes_sites right join piezometres on codesite=codepiezometre
         where codecampagne=$campaignId
      """.as(scalar[Int].single)
  }

  /**
   * Counts the campaign's site rows that match a pluviometer, the same way as the piezometer
   * count.
   */
  override def countPluviometerWithConnection(campaignId : Double)(implicit c: Connection): Int = {
    SQL"""
         select count(codesite)
         from campagnes_sites right join pluviometres on codesite=codepluviometre
         where codecampagne=$campaignId
      """.as(scalar[Int].single)
  }

  /**
   * Counts the campaign's site rows that match a qualitometer. int(1) reads the first column, as
   * scalar does in the sibling counts.
   */
  override def countQualitometerWithConnection(campaignId : Double)(implicit c: Connection): Int = {
    SQL"""
            select count(codesite)
            from campagnes_sites right join qualitometres on codesite=codequalitometre
            where codecampagne=$campaignId
        """.as(SqlParser.int(1).single)
  }

  /**
   * Returns the number of analyses the campaign expects. With plans, each plan contributes its
   * station count times its parameter count. Example: plans of 3×4 and 2×1 give 12 + 2 = 14.
   * Without plans, each site row contributes nbtournees, or 1, times the campaign's parameter
   * count. Example: 5 sites with nbtournees 2 and 3 parameters give 30.
   */
  override def countAnalysisWithConnection(campaignId: Double)(implicit c: Connection): Int ={

    // Returns one product per campagnes_planif row of the campaign.
    var resPlannif = SQL"""
            select (select count(*) from campagnes_planif_stations cps where cps.planifid = cp.id) * (select count(*) from campagnes_planif_parametres cpp where cpp.planifid = cp.id)
            from campagnes_planif cp
            where codecampagne=$campaignId
        """.as(SqlParser.int(1)*)
    // An empty result means the campaign has no plan, so the per-site fallback applies.
    if(resPlannif.nonEmpty){
      resPlannif.sum
    } else {
      // The left join keeps every site row of the campaign. coalesce gives 1 when nbtournees is
      // null or the site matches no qualitometer. A campaign without sites sums to 0.
      SQL"""
                select coalesce(nbtournees, 1) * (select count(*) from campagnes_parametres cp where cp.codecampagne=cs.codecampagne)
                from campagnes_sites cs left join qualitometres q on cs.codesite=q.codequalitometre
                where cs.codecampagne=$campaignId
            """.as(SqlParser.int(1)*).sum
    }
  }

  override def countHydrometerWithConnection(campaignId : Double)(implicit c: Connection): Int = {
    SQL"""
         select count(codesite)
         from campagnes_sites right join stations_hydro on codesite=codestation
         where codecampagne=$campaignId
      """.as(scalar[Int].single)
  }

  override def countInstallationWithConnection(campaignId : Double)(implicit c: Connection): Int = {
    SQL"""
         select count(codesite)
         from campagnes_sites right join aep_installations on codesite=codeinstallation
         where codecampagne=$campaignId
      """.as(scalar[Int].single)
  }

  /**
   * Counts the campaign's piezometers whose evenements of the given eventType reach nbtournees, or
   * 1 when null. The inner select yields one boolean per piezometer, and the outer where valide
   * keeps the true ones before counting.
   */
  override def countPiezometerValidatedWithConnection(campaignId: Double, eventType: String)(implicit c: Connection): Int = {
    SQL"""
      select count(valide)
      from (
        select (case when nbtournees notnull then nbtournees else 1 end <=(
          select count(numero)
          from evenements
          where evenements.codepiezometre = piezometres.codepiezometre
            and evenements.codecampagne = $campaignId
            and evenements.type = $eventType
        )) as valide
        from piezometres left join campagnes_sites on codesite=codepiezometre
        where codecampagne = $campaignId) as pcsv
      where valide""".as(scalar[Int].single)
  }
  /**
   * Counts the campaign's pluviometers that are valid. It compares all their evenements_pluvio
   * rows for this campaign with nbtournees, or 1 when null.
   */
  override def countPluviometerValidatedWithConnection(campaignId: Double, eventType: String)(implicit c: Connection): Int = {
    SQL"""
      select count(valide)
      from (
        select (case when nbtournees notnull then nbtournees else 1 end <=(
          select count(numero)
          from evenements_pluvio
          where evenements_pluvio.codepluviometre = pluviometres.codepluviometre
            and evenements_pluvio.codecampagne = $campaignId
        )) as valide
        from pluviometres left join campagnes_sites on codesite = codepluviometre
        where codecampagne = $campaignId) as pcsv
      where valide""".as(scalar[Int].single)
  }

  /**
   * Returns a pair: the number of qualitometers whose done analyses total equals their needed
   * total, and the number of analyses done summed over stations, with each parameter capped at its
   * needed count. Its queries run on a connection borrowed inside database.withConnection, which
   * shadows the c parameter.
   */
  override def countQualitometerValidatedWithConnection(campaignId: Double)(implicit c: Connection): (Int, Int) = {
    // Incremented inside the per-station map and read after it. stationIds is a strict Seq, so the
    // map has already run when the pair is built.
    var countStationValidated = 0
    // Reads a parameter code from column 1 and a count from column 2, shaping both the needed and
    // the done rows.
    val rowParser = SqlParser.str(1) ~ SqlParser.int(2)
    val resCountAnalysis = database.withConnection { implicit c =>
      val stationIds: Seq[Double] = SQL"select codesite from campagnes_sites where codecampagne=$campaignId".as(SqlParser.double(1)*)
      // Decided once per campaign: if any plan exists, every station takes its needed counts from
      // the plans, never from campagnes_parametres.
      val isPlanning: Boolean = SQL"select count(*) from campagnes_planif where codecampagne=$campaignId".as(SqlParser.int(1).single) > 0
      stationIds.map({ stationId =>
        // With plans, each parameter is paired with the number of plan, station and parameter
        // combinations that name this station. Without plans, each campaign parameter is paired
        // with nbtournees or 1. Example: nbtournees 2 and parameters P1, P2 give (P1,2),(P2,2).
        val countNeeded: Seq[(String, Int)] = (if (isPlanning) {
          SQL"""
                        select codeparametre, count(codeparametre)
                        from campagnes_planif cp
                                 left join campagnes_planif_stations cps on cp.id = cps.planifid
                                 left join campagnes_planif_parametres cpp
                                           on cp.id = cpp.planifid
                        where codecampagne = $campaignId
                          and codesite = $stationId
                        group by codeparametre
                    """.as(rowParser*)
        } else {
          SQL"""
                        select codeparametre, coalesce(nbtournees, 1)
                        from campagnes_parametres cp
                                 left join campagnes_sites cs on cs.codecampagne = cp.codecampagne
                                 left join qualitometres q on cs.codesite = q.codequalitometre
                        where codesite = $stationId
                          and cp.codecampagne = $campaignId
                    """.as(rowParser*)
        }).map(res => res._1 -> res._2)
        val paramList = countNeeded.map(res => res._1)
        // The codebss picks the per-station analyses table. It is None when the qualitometer row
        // is missing or its codebss is null, which is why the Option is flattened.
        val stationCode: Option[String] = SQL"select codebss from qualitometres where codequalitometre=$stationId".as(SqlParser.get[Option[String]](1).singleOpt).flatten
        // Stations with no needed parameter or no codebss add 0 analyses and are never counted as
        // validated. The nonEmpty check also keeps the IN list below from being empty.
        if (paramList.nonEmpty && stationCode.isDefined) {
          // Counts, per needed parameter, the analyses in the station's analyses table linked
          // through operations and samples inside the campaign's application window. #$ inserts
          // the table suffix as literal SQL text, while $paramList expands into one bind parameter
          // per code. Any failure, such as a missing table, gives Nil, so the done counts are 0.
          val countDone: Seq[String ~ Int] = Try(SQL"""
                            select a.codeparametre, count(a.codeparametre)
                            from qualitometres_points_operations qpo
                                     left join campagnes c on c.codecampagne = qpo.codecampagne
                                     left join prelevements p on qpo.codeoperation = p.codeoperation and qpo.codequalitometre = p.codequalitometre
                                     left join analyses_#${stationCode.get} a on a.numprelevement = p.numprelevement
                            where c.codecampagne = $campaignId
                              and qpo.codequalitometre = $stationId
                              and qpo.datedebut between datedebutapplication::timestamp and datefinapplication::timestamp
                              and a.codeparametre in ($paramList) group by a.codeparametre
                        """.as(rowParser*)
          ) match {
            case Success(res) => res
            case Failure(_) =>
              Nil
          }
          // The validation compares totals, not parameters one by one. Example: needed
          // (P1,2),(P2,2) and done (P1,2),(P2,2) give 4 == 4, so the station is counted.
          val countTotalAnalysisNeeded = countNeeded.map(_._2).sum
          val countTotalAnalysisDone = countDone.map(_._2).sum
          if (countTotalAnalysisNeeded == countTotalAnalysisDone) {
            countStationValidated = countStationValidated + 1
          }
          // Each needed parameter adds the smaller of its needed and done counts, or 0 if no
          // analysis was found. Example: needed (P1,2),(P2,2) and done (P1,3) add 2 + 0 = 2.
          countNeeded.map(res => {
            val paramFind = countDone.find(resDone => resDone._1 == res._1)
            if (paramFind.isDefined) {
              res._2.min(paramFind.get._2)
            } else {
              0
            }
          }).sum
        } else {
          0
        }
      }).sum
    }
    (countStationValidated, resCountAnalysis)
  }

  /**
   * Counts the campaign's hydrometers whose evenements_hydro rows for this campaign reach
   * nbtournees, or 1 when null.
   */
  override def countHydrometerValidatedWithConnection(campaignId: Double, eventType: String)(implicit c: Connection): Int = {
    SQL"""
      select count(valide)
      from (
        select (case when nbtournees notnull then nbtournees else 1 end <=(
          select count(numero)
          from  evenements_hydro
          where evenements_hydro.codestation = stations_hydro.codestation
            and evenements_hydro.codecampagne = $campaignId
        )) as valide
        from stations_hydro left join campagnes_sites on codesite = codestation
        where codecampagne = $campaignId) as pcsv
      where valide""".as(scalar[Int].single)
  }
  /**
   * Counts the campaign's installations that have at least one evenements_installations row for
   * this campaign.
   */
  override def countInstallationValidatedWithConnection(campaignId: Double, eventType: String)(implicit c: Connection): Int = {
    SQL"""
      select count(valide)
      from (
         select (1 <= (
             select count(numero)
             from evenements_installations
             where evenements_installations.codeinstallation = aep_installations.codeinstallation
               and evenements_installations.codecampagne = $campaignId
         )) as valide
         from aep_installations
                  left join campagnes_sites on codesite = codeinstallation
         where codecampagne = $campaignId) as pcsv
      where valide""".as(scalar[Int].single)
  }

}
