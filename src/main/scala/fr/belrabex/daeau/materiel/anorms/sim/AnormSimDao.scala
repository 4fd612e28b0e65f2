package fr.belrabex.daeau.materiel.anorms.sim

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.Input.SimInput
import fr.belrabex.daeau.materiel.domain.model.sim.{Sim, SimWithSubscription}
import fr.belrabex.daeau.materiel.domain.model.subscription.Subscription
import fr.belrabex.daeau.materiel.domain.output.SimOutput
import fr.belrabex.daeau.materiel.itf.sim.MaterielSimDao
import fr.belrabex.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

class AnormSimDao @Inject() (implicit database: Database) extends MaterielSimDao {
	/**
	  * Get list of Sim
	  * @return a list of Sim
	  */
	override def getAllSims(withEquipment: Boolean): Seq[SimOutput] = {
		database.withConnection { implicit c =>
      val label = MaterielUtils.simTypeLabel
			// When withEquipment is true, every sim is returned; otherwise sims listed in
			// mat_equipements_detail under the sim label are left out. isEquipment is false when
			// no detail row exists.
			SQL"""
                 SELECT *, coalesce((select true from mat_equipements_detail where idmateriel=mat_sim.idsim and typemateriel=$label), false) as isEquipment
                 FROM mat_sim where $withEquipment or idsim not in (select idmateriel from mat_equipements_detail where typemateriel=$label)""".as(SimOutput.parser.*)
		}
	}

	override def getAllSims(contributorCode: Double, login: String, withEquipment: Boolean): Seq[SimOutput] = {
		database.withConnection { implicit c =>
      val label = MaterielUtils.simTypeLabel
			// A sim matches if its manager code equals contributorCode, or if it has an open
			// situation (codeetat 1, no end date) on a station linked to the login. Station types
			// map to typesite 1 to 7, and any other type gives 0. distinct removes the duplicates
			// produced by the left joins.
			SQL"""select distinct ms.*, coalesce((select true from mat_equipements_detail where idmateriel=ms.idsim and typemateriel=$label), false) as isEquipment
                  from mat_sim as ms left join mat_sim_situations mss on ms.idsim = mss.idsim left join utilisateurs_stations us on mss.codesite = to_number(us.identifiant, '9999999999999')
                  where ((ms.codegestionnaire=$contributorCode and ms.codegestionnaire notnull) or (
                      mss.typesite=case when us.typestation='PIEZO' then 1
                                          when us.typestation='PLUVIO' then 2
                                          when us.typestation='QUALITO' then 3
                                          when us.typestation='HYDRO' then 4
                                          when us.typestation='PRODUCTION' then 5
                                          when us.typestation='DISTRIBUTION' then 6
                                          when us.typestation='INSTALLATION' then 7
                      else 0 end and mss.codeetat=1 and datefinsituation isnull and us.login=$login)) and ($withEquipment or ms.idsim not in (select idmateriel from mat_equipements_detail where typemateriel=$label))""".as(SimOutput.parser.*)
		}
	}

	override def getAllSimByEvent(id: Int, date: DateTime): Seq[Sim] = {
		database.withConnection { implicit c =>
			// Only situations with codeetat 1 and typesite 1 on site id count, and only those
			// active at the date: datesituation <= date < datefinsituation, where a missing end
			// date means still open.
			SQL"""
                select mat.* from mat_sim as mat right join mat_sim_situations as sit on mat.idsim = sit.idsim where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Sim.parser.*)
		}
	}

	/**
	  * Get a sim using its id
	  * @param id identifier of the Sim
	  * @return optional Sim if id exists
	  */
	override def getSim(id: Int): Option[SimOutput] = {
		database.withConnection { implicit c =>
      val label = MaterielUtils.simTypeLabel
			SQL"""
                 select *, coalesce((select true from mat_equipements_detail where idmateriel=mat_sim.idsim and typemateriel=$label), false) as isEquipment
                 from mat_sim where idsim = $id
            """.as(SimOutput.parser.singleOpt)
		}
	}

	/**
		* Get a sim using its id
		*
		* @param id identifier of the Sim
		* @return optional Sim if id exists
		*/
	override def getSimWithSubscription(id: Int): Option[SimWithSubscription] = {
		database.withConnection { implicit c =>
			val sim: Option[Sim] = SQL"select * from mat_sim where idsim = $id"
				.as(Sim.parser.singleOpt)

			val simSubscription: Option[Subscription] =
				// Picks the subscription with no end date whose start date equals the latest start
				// among the sim's current subscriptions. Null start dates are compared as
				// 1900-01-01, so a subscription with no start date can still match. singleOpt
				// fails if two rows share that start date.
				SQL"""select * from mat_abonnements ma
              inner join mat_sim_abonnements msa
              on ma.idabonnement = msa.idabonnement
              where msa.idsim = $id and datefin is null
              and coalesce(msa.datedebut, '1900-01-01') = coalesce((select max(msa2.datedebut) from mat_sim_abonnements msa2
              where (msa2.datedebut <= now() or msa2.datedebut is null)
              and (msa2.datefin is null or msa2.datefin >= now())
              and  msa2.idsim = $id group by msa2.datedebut order by msa2.datedebut desc nulls last limit 1), '1900-01-01');"""
					.as(Subscription.parser.singleOpt)

			val simWithSubscription = SimWithSubscription.toSimWithSubscription(sim, simSubscription)

			simWithSubscription
		}
	}

  override def getSimsWithType(typeCode: Int): Seq[Sim] = {
    database.withConnection { implicit c =>
      // The notnull filter matters: with a null in the subquery, NOT IN would match no rows at
      // all.
      SQL"SELECT * FROM mat_sim where typesim=$typeCode and idsim not in (select idsim from mat_equipements where idsim notnull)".as(Sim.parser.*)
    }
  }

	/**
	  * Add a sim reference in database
	  * @param sim sim to add
	  * @return the id given to the sim and the number of inserted rows
	  */
	override def createSim(sim: SimInput): (Int, Int) = {
		// The id lookup and the insert run in one transaction.
		database.withTransaction { implicit c =>
			createSimWithConnection(sim)
		}
	}

	override def createSimWithConnection(sim: SimInput)(implicit c: Connection): (Int, Int) = {
		// The next id is the current maximum plus one, for example 42 when the highest idsim is
		// 41; coalesce gives 1 on an empty table, and getOrElse covers a missing row.
		val id: Int = SQL("SELECT coalesce(max(idsim)+1, 1) FROM mat_sim")
			.as(SqlParser.scalar[Int].singleOpt).getOrElse(1)

		val result: Int = SQL"""INSERT INTO mat_sim(idsim,code,commentaire,typesim,dateactivation,datedesactivation,
                   causedesactivation,noligne,codefournisseur,datemaj,loginmaj, loginreferent,
                   codegestionnaire, codereseau, dateachat,jobexecutionid)
           VALUES (
           $id,
           ${sim.serialNumber},
           ${sim.comment},
           ${sim.simType},
           ${sim.enableDate.map(_.toDate)},
           ${sim.disableDate.map(_.toDate)},
           ${sim.explanationDisable},
           ${sim.callNumber},
           ${sim.providerId},
           ${sim.updateDate.map(_.toDate)},
           ${sim.updateLogin},
           ${sim.loginReferent},
           ${sim.administrator},
           ${sim.networkCode},
           ${sim.purchaseDate.map(_.toDate)},
           ${sim.jobexecutionid})""".executeUpdate()
		(id, result)
	}

	/**
	  * Update a sim reference in database using its id
	  * @param sim sim to update
	  * @return integer depending if the sim has been updated correctly. 1 if it has been updated
	  */
	override def updateSim(sim: Sim): Int = {
		database.withConnection { implicit c =>
			updateSimWithConnection(sim)
		}
	}

	/**
	 * jobexecutionid is not updated. The result is the row count, which is 0 when no sim has this
	 * id.
	 */
	override def updateSimWithConnection(sim: Sim)(implicit c: Connection): Int = {
		SQL"""UPDATE mat_sim SET
           code = ${sim.serialNumber},
           commentaire = ${sim.comment},
           typesim = ${sim.simType},
           dateactivation = ${sim.enableDate.map(_.toDate)},
           datedesactivation = ${sim.disableDate.map(_.toDate)},
           causedesactivation = ${sim.explanationDisable},
           noligne = ${sim.callNumber},
           codefournisseur = ${sim.providerId},
           datemaj = ${sim.updateDate.map(_.toDate)},
           loginmaj = ${sim.updateLogin},
           loginreferent = ${sim.loginReferent},
           codegestionnaire = ${sim.administrator},
           codereseau = ${sim.networkCode},
           dateachat = ${sim.purchaseDate.map(_.toDate)}
        WHERE idsim = ${sim.id}""".executeUpdate()

	}

	/**
	  * Delete reference of a sim in database using its id
	  * @param id id of the sim to delete
	  * @return number of deleted rows
	  */
	override def deleteSim(id: Int): Int = {
		// The transaction makes the four deletes commit or roll back together.
		database.withTransaction { implicit c =>
			deleteSimWithConnection(id)
		}
	}

	override def deleteSimWithConnection(id: Int)(implicit c: Connection): Int = {
		// Child rows are removed before the mat_sim row. The result adds up the rows deleted from
		// all four tables, so it can exceed 1; for example, 2 documents, 1 photo and 1 sim give 4.
		SQL"DELETE FROM mat_sim_documents WHERE idsim = $id".executeUpdate() +
			SQL"DELETE FROM mat_sim_photos WHERE idsim = $id".executeUpdate() +
			SQL"DELETE FROM mat_sim_situations WHERE idsim = $id".executeUpdate() +
			SQL"DELETE FROM mat_sim WHERE idsim = $id".executeUpdate()
	}

  /**
    * get a sim by its call number
    * @param num the call number
    * @return the id of the active sim, if any
    */
	override def getByNum(num: String)(implicit c: Connection): Option[Long] = {
		// A sim counts as active when it has no deactivation date or one later than now.
		SQL"SELECT idsim FROM mat_sim where noligne= $num  and (datedesactivation is null or datedesactivation > now() )".as(SqlParser.scalar[Long].singleOpt)
	}

  /**
 	* get a sim by its Imei
 	* @param num the IMEI number
 	* @return the id of the sim, if any
 	*/
  override def getByImei(num: String)(implicit c: Connection): Option[Int] = {
    database.withConnection { implicit c =>
      SQL"SELECT idsim FROM mat_sim where code= $num  ".as(SqlParser.scalar[Int].singleOpt)
    }
  }
}
