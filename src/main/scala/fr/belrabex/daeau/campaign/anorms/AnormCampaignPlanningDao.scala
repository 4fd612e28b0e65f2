/*
 * Reads and replaces the planning of a campaign, stored as rows of campagnes_planif with child
 * rows in campagnes_planif_stations and campagnes_planif_parametres, using Anorm SQL over a Play
 * Database. Methods ending in WC take the caller's implicit Connection, so getPlan and createPlan
 * can run them on the connection or transaction they already hold. createPlan first deletes every
 * plan of the campaign with its children, then inserts each input plan under a new id followed by
 * its stations and parameters. getPlanEDILABO reads the same plans but joins them with station,
 * commune, parameter, unit, fraction and support reference tables.
 */
package fr.belrabex.daeau.campaign.anorms

import java.sql.Connection

import javax.inject.Inject
import anorm.SqlParser.scalar
import anorm._
import play.api.db.Database
import fr.belrabex.daeau.campaign.domain.CampaignPlanEDILABO
import fr.belrabex.daeau.campaign.domain.input.CampaignPlanInput
import fr.belrabex.daeau.campaign.domain.output.CampaignPlanOutput
import fr.belrabex.daeau.campaign.itf.CampaignPlanningDao
import fr.belrabex.daeau.campaign.model.{CampaignParameterPlan, CampaignPlan}
import fr.belrabex.daeau.quality.domain.QualitometerEDILABO
import fr.belrabex.daeau.quality.model.ParameterSelection
import fr.belrabex.daeau.referentials.parameter.domain.ParameterEDILABO
import fr.belrabex.daeau.referentials.support.domain.SupportEDILABO

/**
 * The Database is injected implicitly and is used by each public method that opens its own
 * connection or transaction.
 */
class AnormCampaignPlanningDao @Inject()(implicit database: Database) extends CampaignPlanningDao {

  /**
   * Builds one output per plan row of the campaign, and an empty Seq when it has none; station and
   * parameter lookups for every row reuse the same connection c.
   */
  override def getPlan(id: Long): Seq[CampaignPlanOutput] = {
    database.withConnection { implicit c: Connection =>
      SQL"""
            select *
            from campagnes_planif
            where codecampagne=$id
        """.as(CampaignPlan.parser.*).map { campaignPlan =>
        CampaignPlanOutput.toOutput(
          campaignPlan,
          getStationsPlanWC(campaignPlan.id),
          getParametersPlanWC(campaignPlan.id)
        )
      }
    }
  }

  override def getStationsPlanWC(id: Long)(implicit c : Connection): Seq[Long] = {
      SQL"""
            select codesite
            from campagnes_planif_stations
            where planifid=$id
        """.as(scalar[Long].*)
  }

  override def getParametersPlanWC(id: Long)(implicit c : Connection): Seq[CampaignParameterPlan] = {
      SQL"""
            select *
            from campagnes_planif_parametres
            where planifid=$id
        """.as(CampaignParameterPlan.parser.*)
  }

  /**
   * Returns the total of deleted and inserted rows; for example, replacing one old plan with 2
   * stations and 3 parameters by one plan with 1 station and 2 parameters gives 6 + 4 = 10.
   * Because this runs in withTransaction, an exception during the inserts also rolls back the
   * delete.
   */
  override def createPlan(campaignId: Long, campaignsPlanInt: Seq[CampaignPlanInput]): Int = {
    database.withTransaction { implicit c: Connection =>
      val resDelete = deleteCampaignPlanWC(campaignId)

      val resInsert = campaignsPlanInt.map { campaignPlan =>
        // The id is read again for every plan, after the previous plan's insert, so successive
        // plans get consecutive values such as 42 then 43 when the max is 41; on an empty table
        // coalesce yields 0 and the first id is 1.
        val id = SQL"select coalesce(max(id),0) from campagnes_planif".as(scalar[Long].single) + 1

        val resCampaignPlan: Int =
          SQL"""
                insert into campagnes_planif (
                    id,
                    codecampagne,
                    datedebut,
                    datefin,
                    codeselection
                ) values (
                    $id,
                    $campaignId,
                    ${campaignPlan.startDate.toDate},
                    ${campaignPlan.endDate.toDate},
                    ${campaignPlan.selection}
                )
            """.executeUpdate()

        // The children store the new id as planifid, so they are written only after their plan row
        // exists.
        val resStationPlan = createStationsPlanWC(id, campaignPlan.stationsPlan)

        val resParameterPlan = createParametersPlanWC(id, campaignPlan.parametersPlan)

        // Counts for one plan: 1 plan row plus one per station and one per parameter.
        resCampaignPlan + resStationPlan + resParameterPlan
      }.sum

      resDelete + resInsert
    }
  }

  /**
   * Runs one insert per station and sums the counts; an empty list issues no statement and returns
   * 0.
   */
  override def createStationsPlanWC(planifId: Long, stationsId: Seq[Long])(implicit c: Connection): Int = {
      stationsId.map(id =>
        SQL"""
                insert into campagnes_planif_stations (
                    planifid,
                    codesite
                ) values (
                    $planifId,
                    $id
                )
            """.executeUpdate()).sum
  }

  override def createParametersPlanWC(planifId: Long, parametersPlan: Seq[CampaignParameterPlan])
                            (implicit c : Connection) : Int = {
      parametersPlan.map(parameterPlan =>
        SQL"""
                insert into campagnes_planif_parametres (
                    planifid,
                    codeparametre,
                    codeunite,
                    codefraction,
                    codesupport,
                    codelieu
                ) values (
                    $planifId,
                    ${parameterPlan.parameterCode},
                    ${parameterPlan.unitCode},
                    ${parameterPlan.fractionCode},
                    ${parameterPlan.supportCode},
                    ${parameterPlan.placeCode}
                )
            """.executeUpdate()).sum
  }

  /**
   * Collects the campaign's plan ids first, because the child tables reference plans by planifid
   * rather than by campaign. Anorm expands the ids Seq into the IN list. When there are no ids,
   * the deletes are skipped and 0 is returned.
   */
  override def deleteCampaignPlanWC(id: Long)(implicit c : Connection) : Int = {

    val ids = SQL"select id from campagnes_planif where codecampagne=$id".as(scalar[Long].*)

    if (ids.nonEmpty) {
      val resStation: Int =
        // Children are removed before their plans so no station or parameter row is left pointing
        // at a deleted plan id.
        SQL"delete from campagnes_planif_stations where planifid in ($ids)".executeUpdate()

      val resParam: Int =
        SQL"delete from campagnes_planif_parametres where planifid in ($ids)".executeUpdate()

      val resPlan: Int =
        SQL"delete from campagnes_planif where codecampagne=($id)".executeUpdate()

      resStation + resParam + resPlan

    } else 0
  }

  /**
   * Same plan rows as getPlan, enriched with reference data for each row.
   */
  override def getPlanEDILABO(id: Long): Seq[CampaignPlanEDILABO] = {
    database.withConnection { implicit c: Connection =>
      SQL"""
            select *
            from campagnes_planif
            where codecampagne=$id
        """.as(CampaignPlan.parser.*).map { campaignPlan =>
        val selection: Option[ParameterSelection] = campaignPlan.selection match {
          // singleOpt yields None when no selection title matches the code and fails when more
          // than one does.
          case Some(code) => SQL"select * from analyses_parametres_selections_titre where code=$code".as(ParameterSelection.parser.singleOpt)
          case None => None
        }
        val stationsPlan = getStationsPlanEDILABO(campaignPlan.id)
        val parametersPlan = getParametersPlanEDILABO(campaignPlan.id)
        val supports = getSupportEDILABO(campaignPlan.id)
        CampaignPlanEDILABO.toOutput(campaignPlan, selection, stationsPlan, parametersPlan, supports)
      }
    }
  }

  /**
   * Stations are matched to qualitometres through codesite; the left join keeps stations without a
   * matching commune, with nomcommune then null.
   */
  private def getStationsPlanEDILABO(id: Long)(implicit connection: Connection) : Seq[QualitometerEDILABO] = {
    SQL"""
            select codequalitometre,
                   codebss,
                   qualitometres.nom,
                   qualitometres.x,
                   qualitometres.y,
                   qualitometres.typeprojection,
                   communes.nom as nomcommune,
                   designation,
                   localisation,
                   qualitometres.codecommune
            from campagnes_planif_stations,
                 qualitometres left join
                 communes on qualitometres.codecommune = communes.codecommune
            where codequalitometre = codesite
              and planifid = $id
        """.as(QualitometerEDILABO.parser.*)
  }

  /**
   * Inner joins plus the notnull filters drop any parameter row that lacks a unit, fraction or
   * support or whose codes have no reference row.
   */
  private def getParametersPlanEDILABO(id: Long)(implicit connection: Connection) : Seq[ParameterEDILABO] = {
    SQL"""
            select codeparametre,
                   analyses_parametres.nom as nomparametre,
                   codelieu,
                   codeunite,
                   analyses_unites.nom     as nomunite,
                   analyses_unites.symbole as symboleunite,
                   campagnes_planif_parametres.codefraction,
                   analyses_fractions.nom  as nomfraction,
                   campagnes_planif_parametres.codesupport
            from campagnes_planif_parametres,
                 analyses_parametres,
                 analyses_fractions,
                 analyses_supports,
                 analyses_unites
            where planifid = $id
              and codeparametre = analyses_parametres.code
              and codeunite = analyses_unites.code
              and campagnes_planif_parametres.codefraction = analyses_fractions.code
              and campagnes_planif_parametres.codesupport = analyses_supports.code
              and codeunite notnull
              and campagnes_planif_parametres.codefraction notnull
              and campagnes_planif_parametres.codesupport notnull
        """.as(ParameterEDILABO.parser.*)
  }

  /**
   * Lists each support used by the plan's parameters once, under the same not-null filters as the
   * parameter query; unlike the other helpers it opens its own connection instead of taking the
   * caller's.
   */
  private def getSupportEDILABO(id: Long): Seq[SupportEDILABO] = {
     database.withConnection { implicit c: Connection =>
      SQL"""
            select distinct code, nom
            from campagnes_planif_parametres,
                 analyses_supports
            where planifid = $id
              and codesupport = code
              and codeunite notnull
              and codefraction notnull
              and codesupport notnull
    """.as(SupportEDILABO.parser.*)
    }
  }
}
