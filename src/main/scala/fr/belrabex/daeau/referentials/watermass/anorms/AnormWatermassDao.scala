/*
 * Anorm data access for the masses_eaux table and the two link tables that reference its code_me,
 * lien_piezo_masse_eau and lien_qualito_masse_eau. Reads map rows through the Watermass and
 * WatermassLight parsers. Writes come in pairs: a public method opens a connection or transaction,
 * and a WC or WithConnection variant takes an implicit Connection so callers can run several
 * writes in one transaction. Deleting and purging change the link tables before touching
 * masses_eaux, while synchro merges externally sourced WaterMassSandre records into the table.
 */
package fr.belrabex.daeau.referentials.watermass.anorms

import java.sql.{Connection, SQLException}

import javax.inject.Inject
import anorm.SqlParser.{scalar, str}
import anorm._
import fr.belrabex.daeau.referentials.watermass.domain.{WaterMassSandre, WatermassInput}
import fr.belrabex.daeau.referentials.watermass.itf.WatermassDao
import fr.belrabex.daeau.referentials.watermass.model.{Watermass, WatermassLight}
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Both constructor parameters are implicit; purge is the only method here that writes to logUtil.
 */
class AnormWatermassDao @Inject() (implicit database: Database, logUtil: LogUtil) extends WatermassDao {

  override def getAll(): Seq[Watermass] = database.withConnection { implicit c =>
    SQL"select * from masses_eaux".as(Watermass.parser.*)
  }

  override def get(code: String): Option[Watermass] = database.withConnection { implicit c =>
    // singleOpt gives None when no row has this code and fails if more than one row matches.
    SQL"select * from masses_eaux where code_me = $code".as(Watermass.parser.singleOpt)
  }

  override def getAllLight(): Seq[WatermassLight] = database.withConnection { implicit c =>
    SQL"select code_me, code_europeen, libelle from masses_eaux".as(WatermassLight.parser.*)
  }

  override def getCount(): Int = database.withConnection { implicit c =>
    // count(code_me) skips rows whose code_me is null.
    SQL"select count(code_me) from masses_eaux".as(scalar[Int].single)
  }

  /**
   * Returns the inserted code paired with the affected-row count, which is 1 when the insert
   * succeeds.
   */
  override def create(watermass: WatermassInput): (String, Int) = database.withConnection { implicit c =>
    createWC(watermass)
  }

  /**
   * Runs on the caller's connection, so it joins any transaction already open there; Option dates
   * that are None bind as SQL null.
   */
  override def createWC(watermass: WatermassInput)(implicit c: Connection): (String, Int) = {
      val result: Int =
        SQL"""INSERT INTO masses_eaux(code_me,
                   code_europeen,
                   libelle,
                   date_insertion,
                   acronyme_operateur,
                   annee_rapportage,
                   surface,
                   surface_sous_couverture,
                   precision_ssc,
                   multi_bassin,
                   multi_pays,
                   type_souterrain,
                   ecoul_libre_captif_dis,
                   ecoul_libre,
                   ecoul_captif,
                   ecoul_maj_libre,
                   ecoul_maj_captif,
                   karstique,
                   frange_littorale,
                   regroupees,
                   commentaire,
                   type)
                VALUES (
                    ${watermass.code},
                    ${watermass.europeanCode},
                    ${watermass.label},
                    ${watermass.insertionDate.map(_.toDate)},
                    ${watermass.acronym},
                    ${watermass.reportingYear.map(_.toDate)},
                    ${watermass.surface},
                    ${watermass.surfaceUnderCover},
                    ${watermass.precision},
                    ${watermass.multiBasin},
                    ${watermass.multiCountry},
                    ${watermass.undergroundType},
                    ${watermass.freeFlowCaptive},
                    ${watermass.freeFlow},
                    ${watermass.captiveFlow},
                    ${watermass.freeMajorityFlow},
                    ${watermass.captiveMajorityFlow},
                    ${watermass.karst},
                    ${watermass.coastalFringe},
                    ${watermass.grouping},
                    ${watermass.comment},
                    ${watermass.watermassType}
              )""".executeUpdate()
      (watermass.code, result)
  }

  /**
   * code_me is only used to find the row and is never rewritten; the result is 0 when no row has
   * that code.
   */
  override def update(watermass: Watermass): Int = database.withConnection { implicit c =>
    SQL"""
                 update masses_eaux set
                 code_europeen = ${watermass.europeanCode},
                 libelle = ${watermass.label},
                 date_insertion = ${watermass.insertionDate.map(_.toDate)},
                 acronyme_operateur = ${watermass.acronym},
                 annee_rapportage = ${watermass.reportingYear.map(_.toDate)},
                 surface = ${watermass.surface},
                 surface_sous_couverture = ${watermass.surfaceUnderCover},
                 precision_ssc = ${watermass.precision},
                 multi_bassin = ${watermass.multiBasin},
                 multi_pays = ${watermass.multiCountry},
                 type_souterrain = ${watermass.undergroundType},
                 ecoul_libre_captif_dis = ${watermass.freeFlowCaptive},
                 ecoul_libre = ${watermass.freeFlow},
                 ecoul_captif = ${watermass.captiveFlow},
                 ecoul_maj_libre = ${watermass.freeMajorityFlow},
                 ecoul_maj_captif = ${watermass.captiveMajorityFlow},
                 karstique = ${watermass.karst},
                 frange_littorale = ${watermass.coastalFringe},
                 regroupees = ${watermass.grouping},
                 commentaire = ${watermass.comment},
                 type = ${watermass.watermassType}
                 where code_me = ${watermass.code}""".executeUpdate()
  }

  /**
   * Delegates to deleteWaterMass, which opens its own withTransaction block on top of this one.
   */
  override def delete(code: String) = database.withTransaction { implicit c =>
    deleteWaterMass(code)
  }

  /**
   * Sums the link rows in both tables that point at the code, e.g. 2 piezo links plus 3 qualito
   * links give 5, the number of rows delete would detach.
   */
  override def getCountDelete(code: String) = database.withTransaction { implicit c =>
    var result = 0
    result += SQL"SELECT count(code_me) FROM lien_piezo_masse_eau WHERE code_me=${code.toString}"
              .as(scalar[Int].single)
    result += SQL"SELECT count(code_me) FROM lien_qualito_masse_eau WHERE code_me=${code.toString}"
              .as(scalar[Int].single)

    result
  }

  /**
   * Link columns are nulled before the master row is deleted, so linked rows survive but stop
   * pointing at the removed code; the result is the DELETE's row count.
   */
  private def deleteWaterMass(code: String) = database.withTransaction { implicit c =>
    SQL"UPDATE lien_piezo_masse_eau set code_me=null WHERE code_me=${code.toString}"
    .executeUpdate()
    SQL"UPDATE lien_qualito_masse_eau set code_me=null WHERE code_me=${code.toString}"
      .executeUpdate()
    SQL"DELETE FROM masses_eaux WHERE code_me=${code.toString}"
      .executeUpdate()

  }
  /**
   * Keeps only the codes with no link in either table and deletes each one, e.g. codes A, B and C
   * with A linked to a piezo row give 2 deletions and a return value of 2.
   */
  override def purge(): Int = database.withTransaction { implicit c =>
    val listOfCodes: Seq[String] = SQL"SELECT Distinct code_me FROM masses_eaux".as(str("code_me").*)
    logUtil.info("Found " + listOfCodes.size + " masses_eaux")
    val listOfFinaleCodes: Seq[String] = listOfCodes.filter(!exists(_))
    logUtil.info("Found " + listOfFinaleCodes.size + " watermasses to delete")
    // These codes have no links, so the nulling steps inside delete update zero rows here.
    listOfFinaleCodes.foreach(delete)
    listOfFinaleCodes.size
  }

  /**
   * The qualito table is queried only when the piezo count is zero; a missing count row counts as
   * 0.
   */
  private def exists(code: String): Boolean = database.withTransaction { implicit c =>
    var total = SQL"select count(code_me) from lien_piezo_masse_eau where code_me=${code.toString}".as(scalar[Int].singleOpt).getOrElse(0)
    if (total == 0) {
      total = SQL"select count(code_me) from lien_qualito_masse_eau where code_me=${code.toString}".as(scalar[Int].singleOpt).getOrElse(0)
    }
    (total > 0)
  }

  /**
   * Rewrites links in both tables from code to newCode and returns the total rows changed;
   * masses_eaux itself is left untouched.
   */
  override def replace(code: String, newCode: String): Int = database.withTransaction { implicit c =>
    var result = 0
    result += SQL"UPDATE lien_piezo_masse_eau set code_me=${newCode.toString} WHERE code_me=${code.toString}"
      .executeUpdate()
    result += SQL"UPDATE lien_qualito_masse_eau set code_me=${newCode.toString} WHERE code_me=${code.toString}"
      .executeUpdate()

    result
  }

  override def createWatermasses(watermasses: Seq[Watermass]): Seq[String] = database.withTransaction { implicit c =>
    createWatermassesWC(watermasses)
  }
  /**
   * Returns every input code in input order, whether it was inserted or already present.
   */
  override def createWatermassesWC(watermasses: Seq[Watermass])(implicit c: Connection): Seq[String] = {
    watermasses.map(w => {
      // The existence check compares codes in upper case, so "ab1" is treated as present when
      // "AB1" is stored.
      val count = SQL"SELECT count(*) from masses_eaux WHERE UPPER(code_me)=${w.code.toUpperCase}".as(scalar[Int].single)

      if(count == 0) {
        val (_, result) = createWC(WatermassInput.toWatermassInput(w))

        if (result <=0) {
          // Inside createWatermasses this exception aborts the enclosing transaction, undoing the
          // inserts already made in the batch.
          throw new SQLException("Error during watermass creation, code: " + w.code)
        } else {
          w.code
        }
      } else {
        w.code
      }
    })
  }
  /**
   * Folds the records into (updated, inserted) counts inside one transaction, e.g. three records
   * with two already stored give (2, 0), or (2, 1) when insertandupdate is true; existing rows are
   * updated whatever the flag.
   */
  def synchro( listwatermass: Seq[WaterMassSandre], insertandupdate: Boolean) ={
    database.withTransaction { implicit c =>
      listwatermass.foldLeft((0,0)){ (result, wm) =>
        // The lookup matches code_me exactly, unlike the upper-case check in createWatermassesWC,
        // and .get throws when CdMasseDEau is None, ending the whole transaction.
        SQL"select * from masses_eaux where code_me = ${wm.CdMasseDEau.get}".as(Watermass.parser.singleOpt) match {
           case Some(w) => {
            //update
                updateWithConnection(wm)
                (result._1+1,result._2)
           }
           case None => {
                 if (insertandupdate){
                   insertWithConnection(wm)
                   (result._1,result._2+1)
                 }else{
                   (result._1,result._2)
                 }
           }
         }

        }
      }
    }
  /**
   * Only the European code and the label are overwritten; the result is the number of affected
   * rows.
   */
  def updateWithConnection(wm:WaterMassSandre)(implicit c:Connection)={
    SQL"""
        update masses_eaux set
        code_europeen = ${wm.CdEuMasseDEau},
        libelle = ${wm.NomMasseDEau}
        where code_me = ${wm.CdMasseDEau}""".executeUpdate()
  }
  /**
   * Only four columns are filled; the returned pair is a constant 1 and the row count, and synchro
   * ignores it.
   */
  def insertWithConnection(wm:WaterMassSandre)(implicit c:Connection)={
    val result: Int =
      SQL"""INSERT INTO masses_eaux(code_me,
                   code_europeen,
                   libelle,
                   date_insertion)
                VALUES (
                    ${wm.CdMasseDEau},
                    ${wm.CdEuMasseDEau},
                    ${wm.NomMasseDEau},
                    ${wm.DateCreationMasseDEau.map(_.toDate)}
              )""".executeUpdate()
    (1, result)
  }

  /**
   * Runs a single update on a connection of its own, outside any shared transaction.
   */
  def update(wm:WaterMassSandre):Int={
    database.withConnection { implicit c =>
      updateWithConnection(wm);
    }
  }
  /**
   * Runs a single insert on a connection of its own and returns the same pair as
   * insertWithConnection.
   */
  def insert(wm: WaterMassSandre): (Int, Int) ={
    database.withConnection { implicit c =>
      insertWithConnection(wm)
    }
  }
}
