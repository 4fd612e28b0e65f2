package fr.belrabex.daeau.materiel.anorms.central

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralType
import fr.belrabex.daeau.materiel.itf.central.CentralTypeDao
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Values interpolated into SQL"..." are bound as statement parameters, not pasted into the query
 * text.
 */
class AnormCentralTypeDao @Inject()(implicit database: Database) extends CentralTypeDao {
  /**
    * Get all centrals types
    *
    * @return centrals types seq
    */
  override def getAllCentralTypes(): Seq[CentralType] =  database.withConnection { implicit c =>
    SQL"select * from mat_centrales_types".as(CentralType.parser.*)
  }

  /**
    * Get centrals types not referenced in mat_equipements_types_detail as 'central'
    *
    * @return centrals types seq
    */
  override def getCentralTypes(): Seq[CentralType] = database.withConnection { implicit c =>
    // With NOT IN, a null idtype among the 'central' rows makes the filter match nothing, so the
    // method returns an empty list.
    SQL"""
            select *
            from mat_centrales_types
            where typecentrale not in (
                select mat.idtype
                from mat_equipements_types_detail as mat
                where mat.typemateriel='central'
            )
        """.as(CentralType.parser.*)
  }

  /**
    * Get a central type by id
    *
    * @param typeId entity id
    * @return option of central
    */
  override def getCentralType(typeId: Int): Option[CentralType] = database.withConnection { implicit c =>
    // Returns None when no row has this id and throws when more than one does.
    SQL"select * from mat_centrales_types where typecentrale = $typeId".as(CentralType.parser.singleOpt)
  }

  /**
    * Create a new central type
    *
    * @param materielType new entity
    * @return entity id and number of inserted rows
    */
  override def createCentralType(materielType: CentralType, user: String): (Int, Int) = database.withTransaction{ implicit c =>
    // The next id is max(typecentrale)+1: a table with max 7 gives 8, and an empty table gives 1
    // through coalesce. It is read in the same transaction as the insert that uses it.
    val id = SQL"SELECT coalesce(max(typecentrale)+1, 1) FROM mat_centrales_types".as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
    val result =
      SQL"""INSERT INTO mat_centrales_types(
                   typecentrale,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   typealimentation,
                   nbpiles,
                   codefabricant,
                   frequenceappel,
                   heureappel,
                   volumetransmission,
                   typetelecom,
                   dureealimentation,
                   seuildepassement,
                   dessicant,
                   dureegarantie,
                   jobexecutionid)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${DateTime.now.toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.powerSupplyType},
                 ${materielType.pileNumber},
                 ${materielType.manufacturerId},
                 ${materielType.callFrequency},
                 ${materielType.callHour},
                 ${materielType.transmissionVolume},
                 ${materielType.telecomType},
                 ${materielType.supplyTime},
                 ${materielType.thresholdOverrun},
                 ${materielType.desiccant},
                 ${materielType.warrantyTime},
                 ${materielType.jobExecutionId}
                  )""".executeUpdate()
    (id, result)
  }

  /**
    * Update a central type
    *
    * @param materielType entity to update
    * @return number of updated rows
    */
  override def updateCentralType(materielType: CentralType, user: String): Int = database.withConnection { implicit c =>
    // Rows are matched on materielType.materielType, and typecentrale and jobexecutionid are never
    // changed. loginmaj is set to the user argument. An unknown id updates nothing and
    // returns 0.
    SQL"""UPDATE mat_centrales_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             typealimentation = ${materielType.powerSupplyType},
             nbpiles = ${materielType.pileNumber},
             codefabricant = ${materielType.manufacturerId},
             frequenceappel = ${materielType.callFrequency},
             heureappel = ${materielType.callHour},
             volumetransmission = ${materielType.transmissionVolume},
             typetelecom = ${materielType.telecomType},
             seuildepassement = ${materielType.thresholdOverrun},
             dessicant = ${materielType.desiccant},
             dureealimentation = ${materielType.supplyTime},
             dureegarantie = ${materielType.warrantyTime}
        WHERE typecentrale = ${materielType.materielType}""".executeUpdate()
  }

  /**
    * Delete a central type
    *
    * @param materielId entity to delete
    * @return number of deleted rows
    */
  override def deleteCentralType(materielId: Int): Int = database.withConnection { implicit c =>
    // Returns 0 when no row has this id.
    SQL"DELETE FROM mat_centrales_types WHERE typecentrale = $materielId".executeUpdate()
  }

  /**
    *
    * @param typeId id of the materiel type to close
    */
  override def closeType(typeId: Int, user: String):Int = database.withConnection{ implicit c =>
    // Closing sets the end date to now even when one is already set. It returns 0 for an unknown
    // id.
    SQL"""UPDATE mat_centrales_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typecentrale = $typeId""".executeUpdate()
  }

  // Looks up a central type id by label, matching a null provider when none is given
  override def findByName(name : String, fournisseur : Option[Int]) : Option[Int] = database.withConnection { implicit c =>
    // Two queries are needed because "codefournisseur = null" never matches in SQL. A missing
    // provider must be tested with "is null" instead. singleOpt gives None when nothing matches
    // and throws when several rows share the label and provider.
    if(fournisseur.isDefined){
      val idfournisseur = fournisseur.get
      SQL"SELECT typecentrale from mat_centrales_types WHERE libelle=$name and codefournisseur=$idfournisseur"
        .as(SqlParser.scalar[Int].singleOpt)
    }
    else{
      SQL"SELECT typecentrale from mat_centrales_types WHERE libelle=$name  and codefournisseur is null "
        .as(SqlParser.scalar[Int].singleOpt)
    }
  }

  override def createCentralTypeLigth(name: String, user: String): (Int, Int) = database.withTransaction { implicit c =>
    // Ids are computed as in createCentralType, so both create paths share one sequence.
    val id = SQL"SELECT coalesce(max(typecentrale)+1, 1) FROM mat_centrales_types".as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
    val result =
      // Only the label and the update stamp are written; every other column gets its database
      // default.
      SQL"""
                INSERT INTO mat_centrales_types (
                    typecentrale,
                    libelle,
                    datemaj,
                    loginmaj
                ) VALUES (
                    $id,
                    $name,
                    ${DateTime.now.toDate},
                    $user
                )
            """.executeUpdate()

    (id, result)
  }
}
