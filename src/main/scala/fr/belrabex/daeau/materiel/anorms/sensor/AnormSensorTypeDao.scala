package fr.belrabex.daeau.materiel.anorms.sensor

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorType
import fr.belrabex.daeau.materiel.itf.sensor.SensorTypeDao
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormSensorTypeDao @Inject()(implicit database: Database)
    extends SensorTypeDao {

  /**
    * Get all sensor types
    * @return List of all sensor types
    */
  override def getAllSensorTypes(): Seq[SensorType] = database.withConnection { implicit connection =>
    SQL"select * from mat_capteurs_types".as(SensorType.parser.*)
  }

  /**
    * Get the sensor types that are not listed in the equipment type details
    * @return List of these sensor types
    */
  override def getSensorTypes(): Seq[SensorType] = database.withConnection { implicit connection =>
    // With SQL NOT IN, a single null idtype among the 'sensor' details makes the condition unknown
    // for every row, so the result would be empty.
    SQL"""
            select *
            from mat_capteurs_types
            where typecapteur not in (
                select mat.idtype
                from mat_equipements_types_detail as mat
                where mat.typemateriel='sensor'
            )
        """.as(SensorType.parser.*)
  }

  /**
    * Get a sensor type
    * @param typeId sensor type id
    * @return the sensor type
    */
  override def getSensorType(typeId: Int): Option[SensorType] = database.withConnection { implicit connection =>
    // singleOpt gives None for an unknown id and fails if the id matches more than one row.
    SQL"select * from mat_capteurs_types where typecapteur = $typeId".as(SensorType.parser.singleOpt)
  }

  /**
    * Create a new sensor type
    * @param materielType new sensor type
    * @param user login of user who create the new sensor type
    * @return id of the new sensor type and number of inserted rows
    */
  override def createSensorType(materielType: SensorType, user: String): (Int, Int) = database.withTransaction { implicit connection =>
    // On an empty table max() is null, so coalesce yields 1; otherwise the id is one above the
    // highest, e.g. existing ids 1, 2 and 7 give 8. getOrElse(1) only applies if no row comes
    // back.
    val id : Int = SQL"SELECT coalesce(max(typecapteur)+1, 1) FROM mat_capteurs_types".as(scalar[Int].singleOpt).getOrElse(1)
    // Runs in the same transaction as the id lookup, so the pair is committed or rolled back
    // together; the returned count is normally 1.
    val result = SQL"""
            INSERT INTO mat_capteurs_types(
                typecapteur,
                libelle,
                codefournisseur,
                commentaire,
                datemaj,
                loginmaj,
                datedebut,
                datefin,
                gamme,
                longueurcable,
                codefabricant,
                hauteur,
                typealimentation,
                dessicant,
                nbpiles,
                dureealimentation,
                dureegarantie,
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
                ${materielType.range},
                ${materielType.length},
                ${materielType.manufacturerId},
                ${materielType.height},
                ${materielType.powerSupplyType},
                ${materielType.desiccant},
                ${materielType.pileNumber},
                ${materielType.supplyTime},
                ${materielType.warrantyTime},
                ${materielType.jobExecutionId}
            )"""
      .executeUpdate()

    (id, result)
  }

  /**
    * Update an existing sensor type
    * @param materielType updated version of the sensor type
    * @param user login of user who update the sensor type
    */
  override def updateSensorType(materielType: SensorType, user: String): Int = database.withConnection { implicit connection =>
    // The row is matched on materielType; typecapteur and jobexecutionid are never changed.
    // Returns 0 when no row has that id.
    SQL"""UPDATE mat_capteurs_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${DateTime.now.toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             gamme = ${materielType.range},
             longueurcable = ${materielType.length},
             codefabricant = ${materielType.manufacturerId},
             hauteur = ${materielType.height},
             typealimentation = ${materielType.powerSupplyType},
             dessicant = ${materielType.desiccant},
             nbpiles = ${materielType.pileNumber},
             dureealimentation = ${materielType.supplyTime},
             dureegarantie= ${materielType.warrantyTime}
        WHERE typecapteur = ${materielType.materielType}""".executeUpdate()
  }

  /**
    * Delete an existing sensor type
    * @param materielId id of the sensor type to delete
    */
  override def deleteSensorType(materielId: Int): Int = database.withConnection { implicit connection =>
    // Removes the row for good, unlike closeType.
    SQL"DELETE FROM mat_capteurs_types WHERE typecapteur = $materielId".executeUpdate()
  }

  /**
    * Soft delete sensor type : only change the end date to now
    * @param typeId sensor type id to close
    * @param user login of user closing the type
    * @return number of updated rows
    */
  override def closeType(typeId: Int, user: String): Int = database.withConnection { implicit connection =>
    // The row stays in the table and only datefin is set; returns 0 for an unknown id.
    SQL"""UPDATE mat_capteurs_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typecapteur = $typeId""".executeUpdate()
  }

  override def findByName(name: String, fournisseur: Option[Int]): Option[Int] =
    database.withConnection { implicit connection =>
      // With a supplier, both name and supplier must match; without one, any supplier matches the
      // name.
      if(fournisseur.isDefined)
      {
        val idfournisseur= fournisseur.get
      // singleOpt fails if several rows share this name and supplier, and gives None when none do.
      SQL"SELECT typecapteur from mat_capteurs_types WHERE libelle=$name and codefournisseur=${idfournisseur} "
        .as(scalar[Int].singleOpt)
      }
      else{
        SQL"SELECT typecapteur from mat_capteurs_types WHERE libelle=$name  "
          .as(scalar[Int].singleOpt)
      }
  }
}
