/*
 * Reads and writes the mat_divers table through Anorm, joining each material row in memory with
 * the pump and counter records that share its id, and with its codifications where the output
 * carries them. Most list readers load every pump and counter once per call and match them to each
 * material by id, while the single lookup fetches only the records for its id. Each write has a
 * public form that opens a transaction and a WithConnection form that runs on the caller's
 * Connection, so several writes can share one transaction. The exploitation readers all start from
 * getAllMatsId, which collects the materials placed on the exploitation's installations plus the
 * materials linked to those.
 */
package fr.belrabex.daeau.materiel.anorms.variousMateriel

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.VariousMaterielInput
import fr.belrabex.daeau.materiel.domain.model.counter.Counter
import fr.belrabex.daeau.materiel.domain.model.pump.Pump
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.{VariousMateriel, VariousSituation}
import fr.belrabex.daeau.materiel.domain.output.{VariousMaterielOutput, VariousMaterielWithAssociationOutput}
import fr.belrabex.daeau.materiel.itf.MaterielCodificationDao
import fr.belrabex.daeau.materiel.itf.counter.CounterDao
import fr.belrabex.daeau.materiel.itf.pump.PumpDao
import fr.belrabex.daeau.materiel.itf.variousMateriel.MaterielVariousMaterielDao
import fr.belrabex.utils.MaterielUtils
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The Database is used only to open connections or transactions. The pump, counter and
 * codification DAOs supply the associated records and are kept in step on every create, update and
 * delete.
 */
class AnormVariousMaterielDao @Inject()(implicit database: Database, pumpDao: PumpDao,
                                        counterDao: CounterDao, materielCodificationDao: MaterielCodificationDao) extends MaterielVariousMaterielDao {

  /**
   * The isEquipment column comes from a correlated subquery: it is true when a
   * mat_equipements_detail row has this material id and the various-materiel type label, and
   * coalesce turns the no-row case into false.
   */
  override def getAllVariousMateriels(withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput] = database.withConnection { implicit c =>
    val mats: Seq[VariousMaterielOutput] =
      SQL"""
                 SELECT *, coalesce((select true from mat_equipements_detail where idmateriel=mat_divers.id and typemateriel=${MaterielUtils.variousMaterielTypeLabel}), false) as isEquipment
                 FROM mat_divers""".as(VariousMaterielOutput.parser.*)
    // Loaded once, before the mapping below, so the per-material lookups scan lists in memory
    // instead of querying once per material.
    val pumps = pumpDao.getAllWC()
    val counters = counterDao.getAllWC()
    val codifications = materielCodificationDao.getAllWC()
    // Pumps and counters are matched on the material id, giving None when absent. Codifications
    // are kept only for materiel type 5 and are always wrapped in Some, even when the list is
    // empty. For example, material 12 gets the pump with id 12 and the type-5 codifications whose
    // materielId is 12.
    mats.map(mat => VariousMaterielWithAssociationOutput.toOutputWithLink(mat, pumps.find(_.id == mat.id), counters.find(_.id == mat.id),
      Some(codifications.filter(codif => codif.materielType == 5 && codif.materielId == mat.id))))
  }

  /**
   * Keeps materials whose administrator code equals contributorCode, or whose active situation
   * (state code 1, no end date) sits on a station the login is linked to. The station identifier
   * is converted with to_number to match codesite. The CASE maps the station type name to a site
   * type number, so HYDRO gives 4, and any unknown name gives 0. distinct removes duplicates
   * produced by several matching situations or stations.
   */
  override def getAllVariousMateriels(contributorCode : Double, login : String, withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput] = {
    database.withTransaction { implicit c =>
      val mats: Seq[VariousMaterielOutput] =
        SQL"""
                select distinct md.*, coalesce((select true from mat_equipements_detail where idmateriel=md.id and typemateriel=${MaterielUtils.variousMaterielTypeLabel}), false) as isEquipment
                from mat_divers as md left join mat_divers_situations mds on md.id = mds.id left join utilisateurs_stations us on mds.codesite = to_number(us.identifiant, '9999999999999')
                where ((md.codegestionnaire=$contributorCode and md.codegestionnaire notnull) or (
                    mds.typesite=case when us.typestation='PIEZO' then 1
                                      when us.typestation='PLUVIO' then 2
                                      when us.typestation='QUALITO' then 3
                                      when us.typestation='HYDRO' then 4
                                      when us.typestation='PRODUCTION' then 5
                                      when us.typestation='DISTRIBUTION' then 6
                                      when us.typestation='INSTALLATION' then 7
                    else 0 end and mds.codeetat=1 and datefinsituation isnull and us.login=$login))
            """.as(VariousMaterielOutput.parser.*)
      val pumps = pumpDao.getAllWC()
      val counters = counterDao.getAllWC()
      // toOutput is used here, so unlike the unfiltered listing the result carries no
      // codifications.
      mats.map(mat => VariousMaterielWithAssociationOutput.toOutput(mat, pumps.find(_.id == mat.id), counters.find(_.id == mat.id)))
    }
  }

  /**
   * Because the WHERE clause tests mds columns, materials with no situation row never pass, so the
   * left join keeps only situated ones. The end date may be null or still in the future, and Anorm
   * expands typessite into one bind parameter per element of the IN list.
   */
  override def getAllVariousMaterielsBySiteType(typessite: Seq[Int]): Seq[VariousMaterielWithAssociationOutput] ={
    database.withTransaction { implicit c =>
      val mats: Seq[VariousMaterielOutput] =
        SQL"""select distinct md.*, coalesce((select true from mat_equipements_detail where idmateriel=md.id and typemateriel=${MaterielUtils.variousMaterielTypeLabel}), false) as isEquipment
                    from mat_divers as md left join mat_divers_situations mds on md.id = mds.id
                    where mds.codeetat=1 and (datefinsituation isnull or datefinsituation > now()) and mds.typesite IN ($typessite);
                    """
          .as(VariousMaterielOutput.parser.*)
      val pumps = pumpDao.getAllWC()
      val counters = counterDao.getAllWC()
      mats.map(mat => VariousMaterielWithAssociationOutput.toOutput(mat, pumps.find(_.id == mat.id), counters.find(_.id == mat.id)))
    }
  }

  /**
   * Site type 8 is used here as material-to-material placement, and both directions are returned.
   * The first branch gives the materials the given ones sit on, and the second gives the materials
   * sitting on them. For a situation (id 3, codesite 9), asking for [3] yields 9 and asking for
   * [9] yields 3. Only situations whose start and end bracket now are kept, and a null bound
   * counts as open.
   */
  override def getAllVariousMaterielLinked(materielsId: Seq[Int]): Seq[VariousMaterielWithAssociationOutput] =
    database.withConnection { implicit c =>
      val mats: Seq[VariousMaterielOutput] =
        SQL"""select distinct *, coalesce((select true from mat_equipements_detail where idmateriel=mat_divers.id and typemateriel=${MaterielUtils.variousMaterielTypeLabel}), false) as isEquipment
                    from mat_divers
                    where id in (SELECT mds.codesite
                                 FROM mat_divers_situations mds
                                 where typesite = 8
                                   AND mds.id IN ($materielsId)
                                   AND ((mds.datesituation isnull OR mds.datesituation <= now()) AND
                                        (mds.datefinsituation isnull OR mds.datefinsituation >= now()))
                                 union
                                 SELECT mds.id
                                 FROM mat_divers_situations mds
                                 where typesite = 8
                                   AND mds.codesite IN ($materielsId)
                                   AND ((mds.datesituation isnull OR mds.datesituation <= now()) AND
                                        (mds.datefinsituation isnull OR mds.datefinsituation >= now())))
			   """.as(VariousMaterielOutput.parser.*)
      val pumps = pumpDao.getAllWC()
      val counters = counterDao.getAllWC()
      mats.map(mat => VariousMaterielWithAssociationOutput.toOutput(mat, pumps.find(_.id == mat.id), counters.find(_.id == mat.id)))
    }

  /**
   * Matches situations of site type 1 on site id with state code 1, where date falls in the
   * half-open range from datesituation (inclusive) to datefinsituation (exclusive). A null start
   * date fails the comparison, so such rows are excluded. It returns bare materials with no pump
   * or counter attached.
   */
  override def getAllVariousMaterielByEvent(id: Int, date: DateTime): Seq[VariousMateriel] = database.withConnection { implicit c =>
    SQL"""
                select mat.* from mat_divers as mat right join mat_divers_situations as sit on mat.id = sit.id where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(VariousMateriel.parser.*)
  }

  /**
   * singleOpt gives None when no row matches and fails if several match. The associations are
   * fetched by id rather than by loading whole tables.
   */
  override def getVariousMateriel(id: Int): Option[VariousMaterielWithAssociationOutput] =database.withConnection { implicit c =>
    val matFound: Option[VariousMaterielOutput] =
      SQL"""
                select *, coalesce((select true from mat_equipements_detail where idmateriel=mat_divers.id and typemateriel=${MaterielUtils.variousMaterielTypeLabel}), false) as isEquipment
                from mat_divers where id = $id""".as(VariousMaterielOutput.parser.singleOpt)
    matFound.map(mat => VariousMaterielWithAssociationOutput.toOutputWithLink(mat, pumpDao.getWC(id), counterDao.getWC(id), Some(materielCodificationDao.getByMaterielIdWC(5, mat.id))))
  }

  /**
   * Excludes materials referenced as iddivers in mat_equipements. The notnull filter matters
   * because a single NULL inside a NOT IN subquery would make the condition unknown for every row
   * and return nothing.
   */
  override def getVariousMaterielsWithType(typeCode: Int): Seq[VariousMaterielWithAssociationOutput] = database.withConnection { implicit c =>
    val mats : Seq[VariousMateriel] =
      SQL"""SELECT * FROM mat_divers where type=$typeCode and id not in (select iddivers from mat_equipements where iddivers notnull)""".as(VariousMateriel.parser.*)
    val pumps = pumpDao.getAllWC()
    val counters = counterDao.getAllWC()
    mats.map(mat => VariousMaterielWithAssociationOutput.toOutput(mat, pumps.find(_.id == mat.id), counters.find(_.id == mat.id)))
  }

  /**
   * The transaction's connection is passed explicitly, so the insert and the association writes
   * commit or roll back together.
   */
  override def createVariousMateriel(variousMateriel: VariousMaterielInput): (Int, Int) = database.withTransaction { c =>
    createVariousMaterielWithConnection(variousMateriel)(c)
  }

  override def createVariousMaterielWithConnection(variousMateriel: VariousMaterielInput)(implicit c: Connection): (Int, Int) = {
    // The new id is the current maximum plus one. coalesce yields 1 for an empty table, and
    // getOrElse covers a missing row, so a table whose highest id is 41 gives 42.
    val id : Int = SQL("SELECT coalesce(max(id)+1, 1) FROM mat_divers").as(scalar[Int].singleOpt).getOrElse(1)
    val result: Int =
      // Optional Joda dates are converted to java.util.Date, and None values are bound as SQL
      // NULL.
      SQL"""
                INSERT INTO mat_divers(
                    id,
                    code,
                    commentaire,
                    type,
                    dateachat,
                    datefabrication,
                    codefournisseur,
                    noserie,
                    loginreferent,
                    codefabricant,
                    codegestionnaire,
                    codereseau,
                    loginmaj,
                    datemaj,
                    dureegarantie,
                    jobexecutionid,
					codemobilite,
	                location,
	                partage
                ) VALUES (
                    $id,
                    ${variousMateriel.reference},
                    ${variousMateriel.comment},
                    ${variousMateriel.materielType},
                    ${variousMateriel.purchaseDate.map(_.toDate)},
                    ${variousMateriel.manufactureDate.map(_.toDate)},
                    ${variousMateriel.providerId},
                    ${variousMateriel.serialNumber},
                    ${variousMateriel.loginReferent},
                    ${variousMateriel.manufacturerId},
                    ${variousMateriel.administrator},
                    ${variousMateriel.networkCode},
                    ${variousMateriel.updateLogin},
                    ${variousMateriel.updateDate.map(_.toDate)},
                    ${variousMateriel.warrantyTime},
                    ${variousMateriel.jobexecutionid},
                    ${variousMateriel.mobilityCode},
                    ${variousMateriel.rent},
                    ${variousMateriel.isShared}
           )""".executeUpdate()
    // Any pump or counter rows already stored under this id are deleted before the optional new
    // ones are created, so only the input's pump and counter remain.
    pumpDao.deleteWC(id)
    val resultPump = variousMateriel.pump.map(pumpDao.createWC(id, _)).getOrElse(0)
    counterDao.deleteWC(id)
    val resultCounter = variousMateriel.counter.map(counterDao.createWC(id, _)).getOrElse(0)
    // Codification write counts are summed, which gives 0 when there are none.
    val resCodifs = variousMateriel.link_codifications.map { links =>
      materielCodificationDao.createByMaterielWC(5, id, links)
    }.sum
    (id, result + resultPump + resultCounter + resCodifs)
  }

  override def updateVariousMateriel(id: Int, variousMateriel: VariousMaterielInput): Int = database.withTransaction { c =>
    updateVariousMaterielWithConnection(id, variousMateriel)(c)
  }

  /**
   * Unlike the insert, this leaves jobexecutionid unchanged. If no row has this id, the UPDATE
   * counts 0, but the pump, counter and codification writes below still run. The result is the sum
   * of all affected-row counts.
   */
  override def updateVariousMaterielWithConnection(id: Int, variousMateriel: VariousMaterielInput)(implicit c: Connection): Int = {
    val result: Int = SQL"""UPDATE mat_divers SET
           code = ${variousMateriel.reference},
           commentaire = ${variousMateriel.comment},
           type = ${variousMateriel.materielType},
           dateachat = ${variousMateriel.purchaseDate.map(_.toDate)},
           datefabrication = ${variousMateriel.manufactureDate.map(_.toDate)},
           codefournisseur = ${variousMateriel.providerId},
           noserie = ${variousMateriel.serialNumber},
           loginreferent = ${variousMateriel.loginReferent},
           codefabricant = ${variousMateriel.manufacturerId},
           codegestionnaire = ${variousMateriel.administrator},
           codereseau = ${variousMateriel.networkCode},
           loginmaj = ${variousMateriel.updateLogin},
           datemaj = ${variousMateriel.updateDate.map(_.toDate)},
           dureegarantie = ${variousMateriel.warrantyTime},
           partage = ${variousMateriel.isShared},
           location = ${variousMateriel.rent},
           codemobilite = ${variousMateriel.mobilityCode}
        WHERE id = $id""".executeUpdate()
    // Same delete-then-recreate order as on creation, so the stored pump and counter end up
    // exactly as in the input.
    pumpDao.deleteWC(id)
    val resultPump = variousMateriel.pump.map(pumpDao.createWC(id, _)).getOrElse(0)
    counterDao.deleteWC(id)
    val resultCounter = variousMateriel.counter.map(counterDao.createWC(id, _)).getOrElse(0)
    val resCodifs = variousMateriel.link_codifications.map { links =>
      materielCodificationDao.updateByMaterielWC(5, id, links)
    }.sum
    result + resultPump +resultCounter + resCodifs
  }

  override def deleteVariousMateriel(id: Int): Int = database.withTransaction { c =>
    deleteVariousMaterielWithConnection(id)(c)
  }

  /**
   * Removes documents, photos, situations, the material row, its equipment-detail entries, its
   * pump, counter and type-5 codifications, and returns the summed row counts. The documents and
   * photo tables are queried with the id bound as a Double.
   */
  override def deleteVariousMaterielWithConnection(id: Int)(implicit c: Connection): Int = {
    SQL"DELETE FROM mat_divers_documents WHERE id = ${id.toDouble}".executeUpdate() +
      SQL"DELETE FROM mat_divers_photo WHERE id = ${id.toDouble}".executeUpdate() +
      SQL"DELETE FROM mat_divers_situations WHERE id = $id".executeUpdate() +
      SQL"DELETE FROM mat_divers WHERE id = $id".executeUpdate() +
      SQL"""DELETE FROM mat_equipements_detail where idmateriel=$id and typemateriel=${MaterielUtils.variousMaterielTypeLabel}""".executeUpdate() +
      pumpDao.deleteWC(id) +
      counterDao.deleteWC(id) +
      materielCodificationDao.deleteByMaterielWC(5, id)
  }

  /**
   * Looks up by serial number, narrowed to the provider when one is given. It gives None when
   * nothing matches and fails if several rows match.
   */
  override def findBySerialNumber(num : String, fournisseur : Option[Int]) : Option[Int] = {
    database.withConnection { implicit c =>
      if(fournisseur.isDefined){
        val idfournisseur : Int = fournisseur.get
        SQL"""SELECT id  from mat_divers WHERE noserie=$num and codefournisseur=$idfournisseur """.as(scalar[Int].singleOpt)
      }else{
        SQL"""SELECT id  from mat_divers WHERE noserie=$num""".as(scalar[Int].singleOpt)
      }
    }
  }

  /**
   * Returns Nil when the exploitation has no materials, so no query is sent with an empty IN list.
   */
  override def getExploitationPumps(idExploitation: Long): Seq[Pump] = database.withTransaction { implicit c =>
    val ids: Seq[Int] = getAllMatsId(idExploitation)
      if (ids.isEmpty) Nil else SQL"""select * from mat_pompes where id in ($ids)""".as(Pump.parser.*)
  }

  override def getExploitationCounters(idExploitation: Long): Seq[Counter] = database.withTransaction { implicit c =>
    val ids: Seq[Int] = getAllMatsId(idExploitation)
      // Counters are matched through their codeinstallation column against the collected material
      // ids.
      if (ids.isEmpty) Nil else SQL"""select * from mat_comptages where codeinstallation in ($ids)""".as(Counter.parser.*)
  }

  override def getExploitationVariousMats(idExploitation: Long): Seq[VariousMaterielWithAssociationOutput] = database.withTransaction { implicit c =>
    val ids: Seq[Int] = getAllMatsId(idExploitation)
    val mats: Seq[VariousMateriel] =
      if (ids.isEmpty) Nil else SQL"""select * from mat_divers where id in ($ids)""".as(VariousMateriel.parser.*)
    val pumps = pumpDao.getAllWC()
    val counters = counterDao.getAllWC()
    mats.map(mat => VariousMaterielWithAssociationOutput.toOutput(mat, pumps.find(_.id == mat.id), counters.find(_.id == mat.id)))
  }

  /**
   * Returns every situation row of the collected materials, with no filtering by date.
   */
  override def getExploitationLastSituation(idExploitation: Long): Seq[VariousSituation] = database.withTransaction { implicit c =>
    val ids: Seq[Int] = getAllMatsId(idExploitation)
      if (ids.isEmpty) Nil else SQL"""select * from mat_divers_situations where id in ($ids)""".as(VariousSituation.parser.*)
  }

  /*
    Return all materials ids linked to an exploitation
   */
  override def getAllMatsId(idExploitation: Long)(implicit c: Connection): Seq[Int] = {
    // Finds materials with a site-type-7 situation on any installation belonging to the
    // exploitation, through agri_exploitations_points_prelevements.
    val pumpsId: Seq[Int] =
      SQL"""SELECT distinct id FROM mat_divers_situations WHERE typesite = 7 AND codesite in (SELECT codeinstallation FROM agri_exploitations_points_prelevements WHERE codeexploitation = $idExploitation)""".as(scalar[Int].*)
    // The second step runs only when the first found ids, which also avoids an empty IN list.
    if(pumpsId.nonEmpty){
      val countersId: Seq[Int] =
        // Adds the materials placed with site type 8 on those ids, one level deep. For example, if
        // material 3 sits on installation 100 of the exploitation and material 9 sits on material
        // 3, the result is [3, 9]. distinct drops ids found by both steps.
        SQL"""SELECT distinct id FROM mat_divers_situations WHERE codesite in ($pumpsId) AND typesite = 8""".as(scalar[Int].*)
      (pumpsId ++ countersId).distinct
    }
    else
      Nil
  }
}
