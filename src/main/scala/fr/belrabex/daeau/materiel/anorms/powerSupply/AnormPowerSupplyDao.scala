/*
 * Reads and writes power supply rows in mat_batteries with Anorm SQL on a Play Database. Read
 * methods open a connection per call and map rows with PowerSupplyOutput.parser or
 * PowerSupply.parser. The output queries add an isEquipment flag, true when mat_equipements_detail
 * holds the row's id under MaterielUtils.powerSupplyTypeLabel. Each write comes as a pair: a
 * public method that opens a connection or transaction, and a WithConnection variant that takes an
 * implicit Connection so a caller can compose it inside its own transaction.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplyInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.belrabex.daeau.materiel.domain.output.PowerSupplyOutput
import fr.belrabex.daeau.materiel.itf.powerSupply.MaterielPowerSupplyDao
import fr.belrabex.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

class AnormPowerSupplyDao @Inject()(implicit database: Database) extends MaterielPowerSupplyDao {

  /**
   * When withEquipment is true the where clause accepts every row. When it is false, rows listed
   * as power-supply equipment details are dropped. coalesce turns an empty subselect into false.
   */
  override def getAllPowerSupplies(withEquipment : Boolean): Seq[PowerSupplyOutput] = {
    database.withConnection { implicit c =>
      SQL"""
                 select *, coalesce((select true from mat_equipements_detail where idmateriel=mat_batteries.idbatterie and typemateriel=${MaterielUtils.powerSupplyTypeLabel}), false) as isEquipment
                 from mat_batteries where $withEquipment or idbatterie not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.powerSupplyTypeLabel})""".as(PowerSupplyOutput.parser.*)
    }
  }

  /**
   * A row is kept if its manager code equals contributorCode, or if it has an open situation
   * (codeetat 1, no end date) on a station linked to login. The station type text maps to typesite
   * 1 to 7, and any other value gives 0. identifiant is converted to a number to compare with
   * codesite. distinct removes duplicates that the joins produce when several situations or
   * stations match. withEquipment filters as in the other overload.
   */
  override def getAllPowerSupplies(contributorCode : Double, login : String, withEquipment : Boolean): Seq[PowerSupplyOutput] = {
    database.withConnection { implicit c =>
      SQL"""
                select distinct mb.*, coalesce((select true from mat_equipements_detail where idmateriel=mb.idbatterie and typemateriel=${MaterielUtils.powerSupplyTypeLabel}), false) as isEquipment
                from mat_batteries as mb left join mat_batteries_situations mbs on mb.idbatterie = mbs.idbatterie left join utilisateurs_stations us on mbs.codesite = to_number(us.identifiant, '9999999999999')
                where ((mb.codegestionnaire=$contributorCode and mb.codegestionnaire notnull) or (
                    mbs.typesite=case when us.typestation='PIEZO' then 1
                                      when us.typestation='PLUVIO' then 2
                                      when us.typestation='QUALITO' then 3
                                      when us.typestation='HYDRO' then 4
                                      when us.typestation='PRODUCTION' then 5
                                      when us.typestation='DISTRIBUTION' then 6
                                      when us.typestation='INSTALLATION' then 7
                    else 0 end and mbs.codeetat=1 and datefinsituation isnull and us.login=$login)) and ($withEquipment or mb.idbatterie not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.powerSupplyTypeLabel}))
            """.as(PowerSupplyOutput.parser.*)
    }
  }

  /**
   * Keeps situations with codeetat 1 and typesite 1 at site id that are active at date. A
   * situation starting at d and ending at e matches dates from d up to but not including e. With
   * no end date it matches every date from d onward.
   */
  override def getAllPowerSuppliesByEvent(id: Int, date: DateTime): Seq[PowerSupply] = {
    database.withConnection { implicit c =>
      SQL"""
                select mat.* from mat_batteries as mat right join mat_batteries_situations as sit on mat.idbatterie = sit.idbatterie where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(PowerSupply.parser.*)
    }
  }

  /**
   * Gives None when no row has this id. singleOpt fails if more than one row comes back.
   */
  override def getPowerSupply(id : Int)= {
    database.withConnection { implicit c =>
      SQL"""
                 select *, coalesce((select true from mat_equipements_detail where idmateriel=mat_batteries.idbatterie and typemateriel=${MaterielUtils.powerSupplyTypeLabel}), false) as isEquipment
                 from mat_batteries where idbatterie = $id
            """.as(PowerSupplyOutput.parser.singleOpt)
    }
  }

  /**
   * Excludes supplies already used as idalimentation by an equipment. The notnull guard matters:
   * in SQL, a null in a NOT IN list makes the test match no rows.
   */
  override def getPowerSuppliesWithTypes(typeCode: Int): Seq[PowerSupply] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_batteries where type=$typeCode and idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)".as(PowerSupply.parser.*)
    }
  }

  /**
   * The transaction makes the id lookup and the insert commit or roll back together.
   */
  override def createPowerSupply(powerSupply: PowerSupplyInput): (Int, Int)  = {
    database.withTransaction { implicit c =>
      createPowerSupplyWithConnection(powerSupply)
    }
  }

  /**
   * The caller owns the connection and decides when to commit. The result is (new id, inserted row
   * count), so with a current max id of 41 it returns (42, 1).
   */
  override def createPowerSupplyWithConnection(powerSupply: PowerSupplyInput)(implicit c : Connection): (Int, Int) = {
    // next free id: current max + 1, or 1 when the table is empty
    val id = SQL("SELECT coalesce(max(idbatterie)+1, 1) FROM mat_batteries").as(scalar[Int].singleOpt).getOrElse(1)
    // Optional Joda dates become java.util.Date through toDate, and None values are bound as SQL
    // nulls.
    val result = SQL"""
            INSERT INTO mat_batteries(
                idbatterie,
                code,
                commentaire,
                type,
                dateachat,
                dureegarantie,
                datefabrication,
                codefournisseur,
                duree,
                voltage,
                noserie,
                datemaj,
                loginmaj,
                loginreferent,
                codefabricant,
                codegestionnaire,
                codereseau,
                jobexecutionid
            ) VALUES (
                $id,
                ${powerSupply.reference},
                ${powerSupply.comment},
                ${powerSupply.powerSupplyType},
                ${powerSupply.purchaseDate.map(_.toDate)},
                ${powerSupply.warrantyTime},
                ${powerSupply.manufactureDate.map(_.toDate)},
                ${powerSupply.providerId},
                ${powerSupply.lifeTime},
                ${powerSupply.voltage},
                ${powerSupply.serialNumber},
                ${powerSupply.updateDate.map(_.toDate)},
                ${powerSupply.updateLogin},
                ${powerSupply.referentLogin},
                ${powerSupply.manufacturerId},
                ${powerSupply.administrator},
                ${powerSupply.networkCode},
                ${powerSupply.jobexecutionid}
            )
        """.executeUpdate()
    (id, result)
  }

  override def updatePowerSupply(powerSupply: PowerSupply): Int = {
    database.withConnection { implicit c =>
      updatePowerSupplyWithConnection(powerSupply)
    }
  }

  /**
   * Overwrites every editable column, including loginmaj and datemaj, from the given object.
   * jobexecutionid is left as it is. Returns the number of rows updated, which is 0 when no row
   * has powerSupply.id.
   */
  override def updatePowerSupplyWithConnection(powerSupply: PowerSupply)(implicit c : Connection): Int = {
    SQL"""UPDATE mat_batteries SET
           code = ${powerSupply.reference},
           commentaire = ${powerSupply.comment},
           type = ${powerSupply.powerSupplyType},
           dateachat = ${powerSupply.purchaseDate.map(_.toDate)},
           dureegarantie = ${powerSupply.warrantyTime},
           datefabrication = ${powerSupply.manufactureDate.map(_.toDate)},
           codefournisseur = ${powerSupply.providerId},
           duree = ${powerSupply.lifeTime},
           voltage = ${powerSupply.voltage},
           noserie = ${powerSupply.serialNumber},
           loginreferent = ${powerSupply.referentLogin},
           codefabricant = ${powerSupply.manufacturerId},
           codegestionnaire = ${powerSupply.administrator},
           codereseau = ${powerSupply.networkCode},
           loginmaj = ${powerSupply.updateLogin},
           datemaj = ${powerSupply.updateDate.map(_.toDate)}
        WHERE idbatterie = ${powerSupply.id}""".executeUpdate()
  }

  /**
   * The transaction applies the four deletes together or not at all.
   */
  override def deletePowerSupply(id : Int): Int = {
    database.withTransaction { implicit c =>
      deletePowerSupplyWithConnection(id)
    }
  }

  /**
   * Documents, photos and situations are deleted before the main row. The result is the total rows
   * removed from all four tables: 2 documents, no photos, 3 situations and the row give 6.
   */
  override def deletePowerSupplyWithConnection(id : Int)(implicit c : Connection): Int = {
    SQL"DELETE FROM mat_batteries_documents WHERE idbatterie = ${id.toDouble}".executeUpdate() +
    SQL"DELETE FROM mat_batteries_photo WHERE idbatterie = ${id.toDouble}".executeUpdate() +
    SQL"DELETE FROM mat_batteries_situations WHERE idbatterie = $id".executeUpdate() +
    SQL"DELETE FROM mat_batteries WHERE idbatterie = $id".executeUpdate()
  }

  /**
   * With a provider given, the match uses both serial number and provider code; without one, it
   * uses the serial number alone. Returns None when nothing matches. singleOpt fails if several
   * rows match.
   */
  override def findBySerialNumber(num: String, fournisseur : Option[Int]): Option[Int] = {
    database.withConnection{ implicit c =>
      if(fournisseur.isDefined){
        SQL"SELECT idbatterie   from mat_batteries WHERE noserie=$num and codefournisseur=${fournisseur.get} ".as(scalar[Int].singleOpt)
      }
      else{
        SQL"SELECT idbatterie   from mat_batteries WHERE noserie=$num".as(scalar[Int].singleOpt)
      }

    }
  }
}
