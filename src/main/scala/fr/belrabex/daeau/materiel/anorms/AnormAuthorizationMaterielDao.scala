/*
 * Answers access and uniqueness questions about materiel and equipment by running Anorm SQL
 * against a Play Database and reducing each query to a Boolean. The methods that take an implicit
 * Connection run on the caller's connection. checkMateriel, the three-argument checkEquipment,
 * checkReference, isEquipment and the serial-number methods open their own connection with
 * withConnection and combine those lower checks using || and &&. Table and column names go into
 * the SQL verbatim through #$, while values are bound with $.
 */
package fr.belrabex.daeau.materiel.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.materiel.itf.AuthorizationMaterielDao
import fr.belrabex.utils.MaterielUtils
import play.api.db.Database

class AnormAuthorizationMaterielDao @Inject () (implicit database: Database) extends AuthorizationMaterielDao {
  /**
   * A match needs the login's row to carry this contributor code, or isadmin '1'. With LIMIT 1,
   * singleOpt sees at most one row, and no row becomes false.
   */
  override def checkUser(login: String, contributorCode: Int)(implicit c: Connection): Boolean = {
    SQL"""
      select DISTINCT true
      from utilisateurs
      where login=$login and
            ((codeintervenant notnull and codeintervenant=$contributorCode) or isadmin='1') LIMIT 1
    """.as(scalar[Boolean].singleOpt).getOrElse(false)
  }

  /**
   * Only a row for this login with isadmin '1' yields true; no row yields false.
   */
  override def checkAdmin(login: String)(implicit c: Connection): Boolean = {
    SQL"""
      select true
      from utilisateurs
      where login=$login and isadmin='1'
    """.as(scalar[Boolean].singleOpt).getOrElse(false)
  }

  /**
   * The situation table and id column come from the caller. identifiant is parsed to a number to
   * join the user's station links, and typestation is mapped to a typesite code: a 'HYDRO'
   * situation matches only a link with typesite 4, and unknown types map to 0. Only open
   * situations (datefinsituation null) with codeetat 1 count.
   */
  override def checkStation(tableSituationName: String, idName: String, id: Int, login: String)
                            (implicit c: Connection): Boolean = {
    SQL"""
        select
          DISTINCT
          true
        from
          #$tableSituationName left join utilisateurs_stations on codesite=to_number(identifiant, '9999999999999')
        where
          typesite=case
            when typestation='PIEZO' then 1
            when typestation='PLUVIO' then 2
            when typestation='QUALITO' then 3
            when typestation='HYDRO' then 4
            when typestation='PRODUCTION' then 5
            when typestation='DISTRIBUTION' then 6
            when typestation='INSTALLATION' then 7
            else 0
          end and codeetat=1 and datefinsituation isnull and login=$login and #$idName=$id LIMIT 1
    """.as(scalar[Boolean].singleOpt).getOrElse(false)
  }

  // true unless the materiel is part of an equipment
  override def checkEquipment(idName: String, id: Int)(implicit c: Connection): Boolean = {
    // For idabonnement no query runs and the result is true. Otherwise a hit in mat_equipements
    // selects false, and no row falls back to true through getOrElse.
    if(idName != "idabonnement")
      SQL"""
              select DISTINCT false
              from mat_equipements
              where #$idName=$id LIMIT 1
            """.as(scalar[Boolean].singleOpt).getOrElse(true)
    else true
  }

  /**
   * With a code, access comes from the station or the contributor code, and checkEquipment must
   * also pass. The station query runs first, so checkUser only runs when it fails. Without a code,
   * the equipment test is not applied.
   */
  override def checkMateriel(materielId: Int, contributorCode: Option[Int], login: String, tableName: String,
                            idName: String, idEquipName: String): Boolean = {
    database.withConnection { implicit c =>
      contributorCode match {
        case Some(code) =>
          (checkStation(tableName, idName, materielId, login) ||
            checkUser(login, code)) &&
            checkEquipment(idEquipName, materielId)
        case None =>
          checkAdmin(login) || checkStation(tableName, idName, materielId, login)
      }
    }
  }

  /**
   * Unlike checkMateriel, checkUser runs before the station query, and no equipment-membership
   * test is applied.
   */
  override def checkEquipment(equipmentId: Int, contributorCode: Option[Int], login: String): Boolean = {
    database.withConnection { implicit c =>
      contributorCode match {
        case Some(code) =>
          checkUser(login, code) ||
            checkStation("mat_equipements_situations", "idequipement", equipmentId, login)
        case None =>
          checkAdmin(login) || checkStation("mat_equipements_situations", "idequipement", equipmentId, login)
      }
    }
  }

  /**
   * Returns true when another row already uses this code. The inner query drops materiel listed in
   * mat_equipements_detail under typeMateriel. The left join keeps rows whose situation is open or
   * absent, since a missing situation leaves datefinsituation and codeetat null, and codeetat 7 is
   * excluded. With id Some(5) and idName idcentrale, testId appends "and mat.idcentrale != 5" so a
   * row doesn't collide with itself.
   */
  override def checkMaterielReference(tableName: String, tableSituationName: String, idName: String, typeMateriel: String,
                                     ref: String, id: Option[Int] = None)(implicit c: Connection): Boolean = {
    val testId = if (id.isDefined) {
      s"and mat.$idName != ${id.get}"
    } else ""
    SQL"""
      select mat.code
      from (select mat.*
      from #$tableName as mat
               left join  mat_equipements_detail as equip on mat.#$idName = equip.idmateriel and equip.typemateriel = $typeMateriel
      where equip.idmateriel isnull) as mat
        left join #$tableSituationName as sit on mat.#$idName = sit.#$idName
      where mat.code = $ref #$testId and datefinsituation isnull and (codeetat!=7 or codeetat isnull)
    """.as(scalar[String] *).nonEmpty
  }

  /**
   * Same duplicate-code test on mat_equipements, without the equipment-detail filter.
   */
  override def checkReferenceEquipment(ref: String, id: Option[Int] = None)(implicit c: Connection): Boolean = {
    val testId = if (id.isDefined) {
      s"and mat.idequipement != ${id.get}"
    } else ""
    SQL"""
      select mat.code
      from mat_equipements as mat
        left join mat_equipements_situations as sit on mat.idequipement = sit.idequipement
      where mat.code = $ref #$testId and datefinsituation isnull and (codeetat!=7 or codeetat isnull)
       """.as(scalar[String] *).nonEmpty
  }

  /**
   * matType decides which table receives the id exclusion, and the other tables get None. For
   * example, matType 3 with id 8 skips only sensor 8. No table here pairs with matType 5, so it
   * excludes nothing. All six queries run before the results are ORed, because the vals are
   * evaluated eagerly.
   */
  override def checkReference(ref: String, matType: Int, id: Option[Int] = None): Boolean = {
    database.withConnection { implicit c =>
      val central = checkMaterielReference("mat_centrales", "mat_centrales_situations",
        "idcentrale", "central", ref, if (matType == 1) id else None)
      val powerSupply = checkMaterielReference("mat_batteries", "mat_batteries_situations",
        "idbatterie", "powerSupply", ref, if (matType == 2) id else None)
      val sensor = checkMaterielReference("mat_capteurs", "mat_capteurs_situations","idcapteur",
        "sensor", ref, if (matType == 3) id else None)
      val various = checkMaterielReference("mat_divers", "mat_divers_situations", "id",
        "variousMateriel", ref, if (matType == 4) id else None)
      val telecom = checkMaterielReference("mat_telecom", "mat_telecom_situations", "idtelecom",
        "telecom", ref, if (matType == 6) id else None)
      val equipment = checkReferenceEquipment(ref, if (matType == 7) id else None)

      central || powerSupply || sensor || various || telecom || equipment
    }
  }

  /**
   * Returns true when this id appears in mat_equipements_detail under the given type label.
   */
  override def isEquipment(materialType : String, id : Int) : Boolean = {
    database.withConnection { implicit c =>
      SQL"select true from mat_equipements_detail where idmateriel=$id and typemateriel=$materialType"
        .as(scalar[Boolean].singleOpt).getOrElse(false)
    }
  }

  /**
   * count(...) != 0 returns exactly one row even with no match, which is why single is used. The
   * same serial is checked across all six tables.
   */
  override def isSerialNumberExist(serialNumber: String): Boolean = {
    database.withConnection { implicit c =>
      val resEquipment = SQL"select count(noserie) != 0 from mat_equipements where noserie=$serialNumber"
        .as(scalar[Boolean].single)
      val resCentral = SQL"select count(noserie) != 0 from mat_centrales where noserie=$serialNumber"
        .as(scalar[Boolean].single)
      val resSensor = SQL"select count(noserie) != 0 from mat_capteurs where noserie=$serialNumber"
        .as(scalar[Boolean].single)
      val resTelecom = SQL"select count(noserie) != 0 from mat_telecom where noserie=$serialNumber"
        .as(scalar[Boolean].single)
      val resVarious = SQL"select count(noserie) != 0 from mat_divers where noserie=$serialNumber"
        .as(scalar[Boolean].single)
      val resPowerSupply = SQL"select count(noserie) != 0 from mat_batteries where noserie=$serialNumber"
        .as(scalar[Boolean].single)

      resEquipment || resCentral || resSensor || resTelecom || resVarious || resPowerSupply
    }
  }

  /**
   * Used when editing equipment id. The equipment itself is excluded, as is any materiel already
   * attached to it under the matching MaterielUtils type label, so serials shared within this
   * equipment are not reported as taken.
   */
  override def isEquipmentSerialNumberExist(serialNumber: String, id: Int): Boolean = {
    database.withConnection { implicit c =>
      val resEquipment = SQL"select count(noserie) != 0 from mat_equipements where noserie=$serialNumber and idequipement != $id"
        .as(scalar[Boolean].single)
      val resCentral = SQL"select count(noserie) != 0 from mat_centrales where noserie=$serialNumber and idcentrale not in (select idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=${MaterielUtils.centralTypeLabel})"
        .as(scalar[Boolean].single)
      val resSensor = SQL"select count(noserie) != 0 from mat_capteurs where noserie=$serialNumber and idcapteur not in (select idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=${MaterielUtils.sensorTypeLabel})"
        .as(scalar[Boolean].single)
      val resTelecom = SQL"select count(noserie) != 0 from mat_telecom where noserie=$serialNumber and idtelecom not in (select idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=${MaterielUtils.telecomTypeLabel})"
        .as(scalar[Boolean].single)
      val resVarious = SQL"select count(noserie) != 0 from mat_divers where noserie=$serialNumber and id not in (select idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=${MaterielUtils.variousMaterielTypeLabel})"
        .as(scalar[Boolean].single)
      val resPowerSupply = SQL"select count(noserie) != 0 from mat_batteries where noserie=$serialNumber and idbatterie not in (select idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=${MaterielUtils.powerSupplyTypeLabel})"
        .as(scalar[Boolean].single)

      resEquipment || resCentral || resSensor || resTelecom || resVarious || resPowerSupply
    }
  }
}
