/*
 * Reads and writes power-supply type rows in mat_batteries_types through Anorm on the injected
 * Play Database. Reads map rows with PowerSupplyType.parser, and writes return the number of rows
 * affected. Both create methods run in a transaction: they first compute the next typebatterie as
 * the current maximum plus one, then insert, and return that id with the insert count. Update,
 * delete and close match rows on typebatterie.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.belrabex.daeau.materiel.itf.powerSupply.PowerSupplyTypeDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormPowerSupplyTypeDao @Inject()(implicit database: Database) extends PowerSupplyTypeDao{
  /**
   * Returns every row with no filter, so an empty table gives an empty Seq.
   */
  override def getAllPowerSupplyTypes(): Seq[PowerSupplyType] = database.withConnection { implicit c =>
    SQL"select * from mat_batteries_types".as(PowerSupplyType.parser.*)
  }

  /**
   * Keeps only types whose id is not listed as an idtype with typemateriel 'powerSupply' in
   * mat_equipements_types_detail. For example, a detail row with idtype 3 hides type 3.
   */
  override def getPowerSupplyTypes(): Seq[PowerSupplyType] = database.withConnection { implicit c =>
    SQL"""
            select *
            from mat_batteries_types
            where typebatterie not in (
                select mat.idtype
                from mat_equipements_types_detail as mat
                where mat.typemateriel='powerSupply'
            )
        """.as(PowerSupplyType.parser.*)
  }

  /**
   * singleOpt yields None when no row matches, and parsing fails if the key matches several rows.
   */
  override def getPowerSupplyType(typeId: Int): Option[PowerSupplyType] = database.withConnection { implicit c =>
    SQL"select * from mat_batteries_types where typebatterie = $typeId".as(PowerSupplyType.parser.singleOpt)
  }

  /**
   * The id query and the insert share one transactional connection. Example: with a maximum of 7
   * the new id is 8; on an empty table max is null, so coalesce gives 1.
   */
  override def createPowerSupplyType(materielType: PowerSupplyType, user: String): (Int, Int) = database.withTransaction { implicit c =>
    // next id is the current maximum plus one
    val id = SQL"SELECT coalesce(max(typebatterie)+1, 1) FROM mat_batteries_types"
      .as(scalar[Int].singleOpt).getOrElse(1)
    // Optional dates become java.util.Date or SQL null, datemaj is stamped with the current time,
    // and loginmaj records the user.
    val result = SQL"""
            INSERT INTO mat_batteries_types(
                typebatterie,
                libelle,
                codefournisseur,
                commentaire,
                datemaj,
                loginmaj,
                datedebut,
                datefin,
                duree,
                voltage,
                codefabricant,
                dureegarantie,
                nonremplacable,
                jobexecutionid
            ) VALUES (
                $id,
                ${materielType.name},
                ${materielType.provider},
                ${materielType.comment},
                ${DateTime.now.toDate},
                $user,
                ${materielType.startDate.map(_.toDate)},
                ${materielType.endDate.map(_.toDate)},
                ${materielType.lifeTime},
                ${materielType.voltage},
                ${materielType.manufacturerId},
                ${materielType.warrantyTime},
                ${materielType.isNotReplaceable},
                ${materielType.jobExecutionId}
            )
        """.executeUpdate()
    (id, result)
  }

  /**
   * Overwrites the listed columns of the row keyed by materielType.materielType and leaves
   * typebatterie and jobexecutionid as stored. It returns 0 if no row matches.
   */
  override def updatePowerSupplyType(materielType: PowerSupplyType, user: String): Int = database.withConnection { implicit c =>
    SQL"""UPDATE mat_batteries_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${DateTime.now.toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             duree = ${materielType.lifeTime},
             voltage = ${materielType.voltage},
             codefabricant = ${materielType.manufacturerId},
             nonremplacable = ${materielType.isNotReplaceable},
             dureegarantie= ${materielType.warrantyTime}
        WHERE typebatterie = ${materielType.materielType}""".executeUpdate()
  }

  /**
   * Returns the number of rows removed, which is 0 for an unknown id.
   */
  override def deletePowerSupplyType(materielId: Int): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM mat_batteries_types WHERE typebatterie = $materielId".executeUpdate()
  }

  /**
   * Closes a type by setting datefin to now and recording the user, keeping the row; returns the
   * rows updated.
   */
  override def closeType(typeId: Int, user: String): Int = database.withConnection{
    implicit c => SQL"""UPDATE mat_batteries_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typebatterie = $typeId""".executeUpdate()
  }

  /**
   * Returns the typebatterie of the row whose libelle equals name, or None when there is none.
   */
  override def findByName(name: String, fournisseur: Long): Option[Int] = database.withConnection { implicit c =>
    SQL"SELECT typebatterie from mat_batteries_types WHERE libelle=$name".as(scalar[Int].singleOpt)
  }

  /**
   * Returns true when some row has that libelle.
   */
  override def existByName(name: String):Boolean = database.withConnection { implicit c =>
    SQL"SELECT typebatterie from mat_batteries_types WHERE libelle=$name".as(scalar[Long].singleOpt).isDefined
  }

  /**
   * A name-only create using the same max-plus-one id. It supplies only id, libelle, the
   * database's now() and the user, and returns (id, rows inserted).
   */
  override def createPowerSupplyType(name : String, user : String):(Int, Int) =  database.withTransaction{ implicit c =>
    val id = SQL"SELECT coalesce(max(typebatterie)+1, 1) FROM mat_batteries_types".as(scalar[Int].singleOpt).getOrElse(1)
    val result = SQL"""INSERT INTO mat_batteries_types(typebatterie,libelle,datemaj,loginmaj)
                            VALUES (
                $id,
                $name,
                now(),
                $user
                )""".executeUpdate()
    (id, result)
  }
}
