/*
 * Loads the materiel currently installed on the sites of one piezometry campaign, grouped by
 * materiel kind. One connection runs seven queries in turn. Each query joins a materiel table with
 * its situation table and keeps only rows whose situation has no end date and whose site belongs
 * to the campaign. Each result set is parsed by the matching assignated parser, and the seven
 * lists are packed into one MaterielCampaign.
 */
package fr.belrabex.daeau.materiel.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralAssignated
import fr.belrabex.daeau.materiel.domain.model.MaterielCampaign
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentAssignated
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplyAssignated
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorAssignated
import fr.belrabex.daeau.materiel.domain.model.sim.SimAssignated
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomAssignated
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielAssignated
import fr.belrabex.daeau.materiel.itf.MaterielPiezometryCampaignDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Both dependencies are injected as implicits, so they are in scope for any call in this class
 * that takes them implicitly.
 */
class AnormMaterielPiezometryCampaignDao @Inject() (implicit logUtil: LogUtil, database: Database)
	extends MaterielPiezometryCampaignDao {
	/**
	 * The SQL interpolator binds idCampaign as a query parameter rather than pasting it into the
	 * text. A campaign with no sites yields a MaterielCampaign whose seven lists are all empty.
	 */
	override def getPiezometryCampaignMateriels(idCampaign: Double): MaterielCampaign = {
		// All seven queries share this one connection and run in the order written. The connection
		// is released when the block ends.
		database.withConnection { implicit c =>
			// The left join keeps materiel with no situation, but such rows have a null codesite,
			// which fails the in-clause, so only materiel with a situation on a campaign site
			// appears. The null end date keeps only the open situation: a central that left site A
			// (end date set) for site B (end date null) is listed once, under B, if B is in the
			// campaign.
			val centrals = SQL"""select mat_centrales.*, codesite, datesituation, datefinsituation from mat_centrales left join mat_centrales_situations on mat_centrales_situations.idcentrale=mat_centrales.idcentrale
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(CentralAssignated.parser.*)
			val sensors = SQL"""select mat_capteurs.*, codesite, datesituation, datefinsituation from mat_capteurs left join mat_capteurs_situations on mat_capteurs_situations.idcapteur=mat_capteurs.idcapteur
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(SensorAssignated.parser.*)
			val sims = SQL"""select mat_sim.*, codesite, datesituation, datefinsituation from mat_sim left join mat_sim_situations on mat_sim_situations.idsim=mat_sim.idsim
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(SimAssignated.parser.*)
			val telecoms = SQL"""select mat_telecom.*, codesite, datesituation, datefinsituation from mat_telecom left join mat_telecom_situations on mat_telecom_situations.idtelecom=mat_telecom.idtelecom
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(TelecomAssignated.parser.*)
			// Unlike the other tables, this join matches on a column named id on both sides.
			val variousMateriels = SQL"""select mat_divers.*, codesite, datesituation, datefinsituation from mat_divers left join mat_divers_situations on mat_divers_situations.id=mat_divers.id
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(VariousMaterielAssignated.parser.*)
			val powerSupplies = SQL"""select mat_batteries.*, codesite, datesituation, datefinsituation from mat_batteries left join mat_batteries_situations on mat_batteries_situations.idbatterie=mat_batteries.idbatterie
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(PowerSupplyAssignated.parser.*)
			val equipments = SQL"""select mat_equipements.*, codesite, datesituation, datefinsituation from mat_equipements left join mat_equipements_situations on mat_equipements_situations.idequipement=mat_equipements.idequipement
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = $idCampaign
          )""".as(EquipmentAssignated.parser.*)

			// The lists are passed by position, so this order must stay in step with the
			// MaterielCampaign constructor.
			MaterielCampaign(centrals, sensors, sims, telecoms, variousMateriels, powerSupplies,
				equipments)
		}
	}
}
