/*
 * Stores equipment types in mat_equipements_types and links each type to material ids by category
 * (central, sensor, telecom, powerSupply, sim, variousMateriel) through rows in
 * mat_equipements_types_detail. Reads return either the bare parsed rows or each row combined with
 * its six lists of linked ids. Creates run in a transaction that locks the main table exclusively,
 * take max+1 as the new id, and insert the main row before its detail rows. The update that takes
 * an EquipmentTypeInput replaces every detail row of the type, and deletes remove detail rows
 * before the main row.
 */
package fr.belrabex.daeau.materiel.anorms.equipment

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.EquipmentTypeInput
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentType
import fr.belrabex.daeau.materiel.domain.output.EquipmentTypeOutput
import fr.belrabex.daeau.materiel.itf.equipment.EquipmentTypeDao
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The injected Database is implicit; each public method opens its own connection or transaction,
 * except createEquipmentTypeWC and createAssociatedType, which run on the caller's Connection.
 */
class AnormEquipmentTypeDao @Inject() (implicit database: Database) extends EquipmentTypeDao {
    override def getEquipmentTypes(): Seq[EquipmentType] = {
        database.withConnection { implicit c =>
            // Every row goes through EquipmentType.parser; an empty table gives an empty Seq.
            SQL"select * from mat_equipements_types".as(EquipmentType.parser.*)
        }
    }

    override def getEquipmentType(typeId: Int): Option[EquipmentType] = {
        database.withConnection { implicit c =>
            // singleOpt gives None when no row has this id, and Anorm raises an error if more than
            // one row matches.
            SQL"select * from mat_equipements_types where typeequipement = $typeId".as(EquipmentType.parser.singleOpt)
        }
    }

    /**
     * For N types this runs 1 + 6N queries, all on the same connection.
     */
    override def getEquipmentTypesWithAssociatedTypes(): Seq[EquipmentTypeOutput] = {
        database.withConnection { implicit c =>
            val equipmentTypes = SQL"select * from mat_equipements_types".as(EquipmentType.parser.*)
            equipmentTypes.map {
                equipmentType =>
                    // The detail rows are keyed by equipmentType.materielType, the same field
                    // updateEquipmentType matches against typeequipement. Each category yields a
                    // List[Int], which is empty when the type has no link of that kind.
                    val centralType = SQL"select idtype from mat_equipements_types_detail where typemateriel='central' and typeequipement=${equipmentType.materielType}".as(scalar[Int].*)
                    val sensorType = SQL"select idtype from mat_equipements_types_detail where typemateriel='sensor' and typeequipement=${equipmentType.materielType}".as(scalar[Int].*)
                    val telecomType = SQL"select idtype from mat_equipements_types_detail where typemateriel='telecom' and typeequipement=${equipmentType.materielType}".as(scalar[Int].*)
                    val powerSupplyType = SQL"select idtype from mat_equipements_types_detail where typemateriel='powerSupply' and typeequipement=${equipmentType.materielType}".as(scalar[Int].*)
                    val simType = SQL"select idtype from mat_equipements_types_detail where typemateriel='sim' and typeequipement=${equipmentType.materielType}".as(scalar[Int].*)
                    val variousMaterielType = SQL"select idtype from mat_equipements_types_detail where typemateriel='variousMateriel' and typeequipement=${equipmentType.materielType}".as(scalar[Int].*)

                    // The lists are passed in the order central, sensor, telecom, powerSupply,
                    // sim, variousMateriel, so this order must match toOutput's parameters.
                    EquipmentTypeOutput.toOutput(equipmentType, centralType, sensorType, telecomType, powerSupplyType, simType, variousMaterielType)
            }
        }
    }

    override def getEquipmentTypeWithAssociatedTypes(typeId: Int): Option[EquipmentTypeOutput] = {
        database.withConnection { implicit c =>
            val equipmentType =SQL"select * from mat_equipements_types where typeequipement = $typeId".as(EquipmentType.parser.singleOpt)
            // The six detail queries run only when the main row exists; an unknown id costs one
            // query and gives None.
            if (equipmentType.isDefined) {
                val centralType = SQL"select idtype from mat_equipements_types_detail where typemateriel='central' and typeequipement=$typeId".as(scalar[Int].*)
                val sensorType = SQL"select idtype from mat_equipements_types_detail where typemateriel='sensor' and typeequipement=$typeId".as(scalar[Int].*)
                val telecomType = SQL"select idtype from mat_equipements_types_detail where typemateriel='telecom' and typeequipement=$typeId".as(scalar[Int].*)
                val powerSupplyType = SQL"select idtype from mat_equipements_types_detail where typemateriel='powerSupply' and typeequipement=$typeId".as(scalar[Int].*)
                val simType = SQL"select idtype from mat_equipements_types_detail where typemateriel='sim' and typeequipement=$typeId".as(scalar[Int].*)
                val variousMaterielType = SQL"select idtype from mat_equipements_types_detail where typemateriel='variousMateriel' and typeequipement=$typeId".as(scalar[Int].*)

                Some(EquipmentTypeOutput.toOutput(equipmentType.get, centralType, sensorType, telecomType, powerSupplyType, simType, variousMaterielType))
            } else {
                None
            }
        }
    }

    /**
     * The exclusive lock lasts until the transaction ends, so two concurrent creates cannot read
     * the same max and insert the same id. withTransaction commits on return and rolls back if any
     * insert throws.
     */
    override def createEquipmentType(materielType: EquipmentType, user: String): (Int, Int) = database.withTransaction { implicit c =>
        SQL"LOCK TABLE mat_equipements_types IN EXCLUSIVE MODE".execute()
        createEquipmentTypeWC(materielType, user)
    }

    /**
     * Takes no lock of its own, so a caller on another connection must hold the table lock as
     * createEquipmentType does. It returns the new id and the row count of the main insert only;
     * the counts from the detail inserts are dropped.
     */
    override def createEquipmentTypeWC(materielType: EquipmentType, user: String)(implicit c: Connection): (Int, Int) = {
        // coalesce turns the NULL max of an empty table into 1; with a highest id of 41, the new
        // id is 42. getOrElse(1) covers the case of no result row.
        val id = SQL"SELECT coalesce(max(typeequipement)+1, 1) FROM mat_equipements_types".as(scalar[Int].singleOpt).getOrElse(1)

        // Unlike createWithAssociatedType, this insert also writes the six category ids and their
        // integrated flags into the main row. Option fields that are None are bound as SQL NULL.
        val result = SQL"""
            INSERT INTO mat_equipements_types(
                typeequipement,
                libelle,
                codefournisseur,
                commentaire,
                datemaj,
                loginmaj,
                datedebut,
                datefin,
                typecentrale,
                centraleintegree,
                typecapteur,
                capteurintegree,
                typetelecom,
                telecomintegree,
                typealimentation,
                alimentationintegree,
                typedivers,
                diversintegree,
                typesim,
                simintegree,
                codefabricant,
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
                ${materielType.centralType},
                ${materielType.centralIntegrated},
                ${materielType.sensorType},
                ${materielType.sensorIntegrated},
                ${materielType.telecomType},
                ${materielType.telecomIntegrated},
                ${materielType.powerSupplyType},
                ${materielType.powerSupplyIntegrated},
                ${materielType.variousMaterielType},
                ${materielType.variousMaterielIntegrated},
                ${materielType.simType},
                ${materielType.simIntegrated},
                ${materielType.manufacturerId},
                ${materielType.warrantyTime},
                ${materielType.jobExecutionId}
            )
        """.executeUpdate()
        // Each defined category id adds one detail row, so the links are stored both in the main
        // row and in the detail table; a None category adds nothing.
        if(materielType.centralType.isDefined){
            SQL""" INSERT INTO mat_equipements_types_detail ( typeequipement,typemateriel,idtype)
                           values ( $id ,'central', ${materielType.centralType}) """.executeUpdate()
        }
        if(materielType.telecomType.isDefined){
            SQL""" INSERT INTO mat_equipements_types_detail ( typeequipement,typemateriel,idtype)
                                       values ( $id ,'telecom', ${materielType.telecomType}) """.executeUpdate()
        }
        if(materielType.sensorType.isDefined){
            SQL""" INSERT INTO mat_equipements_types_detail ( typeequipement,typemateriel,idtype)
                                       values ( $id ,'sensor', ${materielType.sensorType}) """.executeUpdate()
        }
        if(materielType.powerSupplyType.isDefined){
            SQL""" INSERT INTO mat_equipements_types_detail ( typeequipement,typemateriel,idtype)
                                       values ( $id ,'powerSupply', ${materielType.powerSupplyType}) """.executeUpdate()
        }
        if(materielType.variousMaterielType.isDefined){
            SQL""" INSERT INTO mat_equipements_types_detail ( typeequipement,typemateriel,idtype)
                                       values ( $id ,'variousMateriel', ${materielType.variousMaterielType}) """.executeUpdate()
        }
        if(materielType.simType.isDefined){
            SQL""" INSERT INTO mat_equipements_types_detail ( typeequipement,typemateriel,idtype)
                                       values ( $id ,'sim', ${materielType.simType}) """.executeUpdate()
        }
        (id, result)
    }

    /**
     * The category fields of EquipmentTypeInput are mapped and summed, so they may carry several
     * ids per category, and each id becomes one detail row. The main insert leaves the
     * per-category columns unset. The lock and max+1 follow the same reasoning as
     * createEquipmentType.
     */
    override def createWithAssociatedType(equipmentType: EquipmentTypeInput, user: String): (Int, Int)= {
        database.withTransaction { implicit c =>
            SQL"LOCK TABLE mat_equipements_types IN EXCLUSIVE MODE".execute()
            val id = SQL"SELECT coalesce(max(typeequipement)+1, 1) FROM mat_equipements_types".as(scalar[Int].singleOpt).getOrElse(1)

            val result = SQL"""
            INSERT INTO mat_equipements_types(
                typeequipement,
                libelle,
                codefournisseur,
                commentaire,
                datemaj,
                loginmaj,
                datedebut,
                datefin,
                codefabricant,
                dureegarantie
            ) VALUES (
                $id,
                ${equipmentType.name},
                ${equipmentType.provider},
                ${equipmentType.comment},
                ${DateTime.now.toDate},
                $user,
                ${equipmentType.startDate.map(_.toDate)},
                ${equipmentType.endDate.map(_.toDate)},
                ${equipmentType.manufacturerId},
                ${equipmentType.warrantyTime}
            )
        """.executeUpdate()

            // Each insert reports its row count, and .sum adds them up, giving 0 when the category
            // holds no id.
            val resultCentral = equipmentType.centralType.map { idType =>
                createAssociatedType(id, "central", idType)
            }.sum
            val resultSensor = equipmentType.sensorType.map { idType =>
                createAssociatedType(id, "sensor", idType)
            }.sum
            val resultTelecom = equipmentType.telecomType.map { idType =>
                createAssociatedType(id, "telecom", idType)
            }.sum
            val resultSim = equipmentType.simType.map { idType =>
                createAssociatedType(id, "sim", idType)
            }.sum
            val resultPowerSupply = equipmentType.powerSupplyType.map { idType =>
                createAssociatedType(id, "powerSupply", idType)
            }.sum
            val resultVariousMateriel = equipmentType.variousMaterielType.map { idType =>
                createAssociatedType(id, "variousMateriel", idType)
            }.sum
            // Worked example: a main insert of 1 row, two sensor ids and one sim id give 1 + 0 + 2
            // + 0 + 1 + 0 + 0 = 4.
            val totalInsert = result + resultCentral + resultSensor + resultTelecom +
                resultSim + resultPowerSupply + resultVariousMateriel
            (id, totalInsert)
        }
    }

    /**
     * Runs on the caller's connection, so the row joins that caller's transaction and is rolled
     * back with it. It returns the executeUpdate count, 1 for a successful insert.
     */
    override def createAssociatedType(idEquipmentType: Int, matType: String, idType: Int)(implicit c: Connection): Int = {
        SQL"""
            INSERT INTO mat_equipements_types_detail (
                typeequipement,
                typemateriel,
                idtype
            ) values (
                $idEquipmentType,
                $matType,
                $idType
            )
        """.executeUpdate()
    }
    /**
     * Rewrites only the columns of the main row, matched on materielType.materielType; detail rows
     * stay as they were. loginmaj is taken from materielType.updateLogin. The result is the number
     * of rows updated, 0 when no row has that id.
     */
    override def updateEquipmentType(materielType: EquipmentType, user: String): Int  = {
        database.withConnection { implicit c =>
            SQL"""UPDATE mat_equipements_types SET
            libelle = ${materielType.name},
            codefournisseur = ${materielType.provider},
            commentaire = ${materielType.comment},
            datemaj = ${DateTime.now.toDate},
            loginmaj = ${materielType.updateLogin},
            datedebut = ${materielType.startDate.map(_.toDate)},
            datefin = ${materielType.endDate.map(_.toDate)},
            typecentrale = ${materielType.centralType},
            centraleintegree = ${materielType.centralIntegrated},
            typecapteur = ${materielType.sensorType},
            capteurintegree = ${materielType.sensorIntegrated},
            typetelecom = ${materielType.telecomType},
            telecomintegree = ${materielType.telecomIntegrated},
            typealimentation = ${materielType.powerSupplyType},
            alimentationintegree = ${materielType.powerSupplyIntegrated},
            typedivers = ${materielType.variousMaterielType},
            diversintegree = ${materielType.variousMaterielIntegrated},
            typesim=${materielType.simType},
            simintegree=${materielType.simIntegrated},
            codefabricant=${materielType.manufacturerId},
            dureegarantie=${materielType.warrantyTime}
        WHERE typeequipement = ${materielType.materielType}""".executeUpdate()
        }
    }

    /**
     * The main update, the removal of the detail rows and the new inserts share one transaction,
     * so a failing insert rolls back the delete as well. The sum returned counts the updated main
     * row and the inserted detail rows, not the deleted ones.
     */
    override def updateWithAssociatedType(id: Int, equipmentType: EquipmentTypeInput, user: String): Int = {
        database.withTransaction { implicit c =>
            val result = SQL"""UPDATE mat_equipements_types SET
            libelle = ${equipmentType.name},
            codefournisseur = ${equipmentType.provider},
            commentaire = ${equipmentType.comment},
            datemaj = ${DateTime.now.toDate},
            loginmaj = ${equipmentType.updateLogin},
            datedebut = ${equipmentType.startDate.map(_.toDate)},
            datefin = ${equipmentType.endDate.map(_.toDate)},
            codefabricant=${equipmentType.manufacturerId},
            dureegarantie=${equipmentType.warrantyTime}
        WHERE typeequipement = $id""".executeUpdate()

            // Clearing every detail row first makes the input the full new set: categories missing
            // from it lose their links, and ids sent again are not stored twice.
            SQL"DELETE FROM mat_equipements_types_detail WHERE typeequipement=$id".executeUpdate()

            // Same per-category insert and sum as in createWithAssociatedType, now using the id
            // that was passed in.
            val resultCentral = equipmentType.centralType.map { idType =>
                createAssociatedType(id, "central", idType)
            }.sum
            val resultSensor = equipmentType.sensorType.map { idType =>
                createAssociatedType(id, "sensor", idType)
            }.sum
            val resultTelecom = equipmentType.telecomType.map { idType =>
                createAssociatedType(id, "telecom", idType)
            }.sum
            val resultSim = equipmentType.simType.map { idType =>
                createAssociatedType(id, "sim", idType)
            }.sum
            val resultPowerSupply = equipmentType.powerSupplyType.map { idType =>
                createAssociatedType(id, "powerSupply", idType)
            }.sum
            val resultVariousMateriel = equipmentType.variousMaterielType.map { idType =>
                createAssociatedType(id, "variousMateriel", idType)
            }.sum

            result + resultCentral + resultSensor + resultTelecom +
                resultSim + resultPowerSupply + resultVariousMateriel
        }
    }

    /**
     * The detail rows are removed first so that none is left pointing at a type that no longer
     * exists. Only the count of the second delete is returned: 0 when no type had this id.
     */
    override def deleteEquipmentType(materielId: Int): Int = {
        database.withConnection { implicit c =>
            SQL"DELETE FROM mat_equipements_types_detail WHERE typeequipement=$materielId".executeUpdate()

            SQL"DELETE FROM mat_equipements_types WHERE typeequipement = $materielId".executeUpdate()
        }
    }

    /**
     * Closes a type by setting datefin to the current time rather than deleting the row. Once that
     * moment has passed, findByName's datefin >= now() filter no longer matches the type.
     */
    override def closeType(typeId: Int, user: String): Int = {
        database.withConnection { implicit c =>
            SQL"""UPDATE mat_equipements_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typeequipement = $typeId""".executeUpdate()
        }
    }

    /**
     * Looks up the id of a type that is active now: its start date is null or already passed, and
     * its end date is null or not yet reached. singleOpt gives None when nothing matches.
     */
    override def findByName(name: String, fournisseur: Option[Int]): Option[Int] ={
        database.withConnection { implicit c =>
            // Two queries are needed because codefournisseur = NULL is never true in SQL, so a
            // type without a provider can only be found with is null.
            if(fournisseur.isDefined){
                // fournisseur is bound as an Option here; it is defined in this branch, so it
                // compares to an actual provider code.
                SQL"""SELECT typeequipement from mat_equipements_types WHERE libelle=$name and codefournisseur =$fournisseur and
             ( datedebut is null or datedebut< now())  and (datefin is null or datefin >= now() )""".as(SqlParser.scalar[Int].singleOpt)
            }else{
                SQL"""SELECT typeequipement from mat_equipements_types WHERE libelle=$name and codefournisseur is null and
             ( datedebut is null or datedebut< now())  and (datefin is null or datefin >= now() )""".as(SqlParser.scalar[Int].singleOpt)
            }

        }
    }
}
