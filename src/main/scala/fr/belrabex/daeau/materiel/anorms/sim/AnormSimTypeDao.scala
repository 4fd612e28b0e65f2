package fr.belrabex.daeau.materiel.anorms.sim

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.materiel.domain.model.sim.SimType
import fr.belrabex.daeau.materiel.itf.sim.SimTypeDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormSimTypeDao @Inject() ()(implicit database : Database) extends SimTypeDao {

  /**
    * Get all the SIMs types
    * @return a list of every SIM types
    */
  override def getAllSimTypes() : Seq[SimType] = {
    database.withConnection { implicit connection =>
      SQL"select * from mat_sim_types".as(SimType.parser.*)
    }
  }

  /**
    * Get the SIMs types which are not installed
    * @return a list of every SIM types which are not installed
    */
  override def getSimTypes() : Seq[SimType] = {
    database.withConnection { implicit connection =>
      // Leaves out any type whose typesim appears as an idtype in mat_equipements_types_detail for
      // typemateriel 'sim'.
      SQL"""
            select *
            from mat_sim_types
            where typesim not in (
                select mat.idtype
                from mat_equipements_types_detail as mat
                where mat.typemateriel='sim'
            )
        """.as(SimType.parser.*)
    }
  }

  /**
    * Get the SIM type information
    * @param typeId the id of the SIM type we want the information
    * @return a SIM type object
    */
  override def getSimType(typeId : Int) : Option[SimType] = {
    database.withConnection { implicit connection =>
      // Gives None when no row matches; singleOpt raises an error if more than one row does.
      SQL"select * from mat_sim_types where typesim = $typeId"
        .as(SimType.parser.singleOpt)
    }
  }

  /**
    * Create a SIM type
    * @param materielType SIM type information
    * @return the created SIM type id and the number of inserted rows
    */
  override def createSimType(materielType : SimType, user : String) : (Int, Int) = {
    database.withTransaction { implicit c =>
      // An empty table makes max() null, so coalesce yields 1; if the highest typesim is 7, the
      // new id is 8. The id is read and inserted within one transaction.
      val id = SQL"SELECT coalesce(max(typesim)+1, 1) FROM mat_sim_types".as(scalar[Int].singleOpt).getOrElse(1)

     // The interpolated values are sent as bind parameters; datemaj is always the current time,
     // and empty start or end dates are written as null.
     val result = SQL"""INSERT INTO mat_sim_types(
                   typesim,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   codefabricant,
                   jobexecutionid)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${new DateTime().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.manufacturerId} ,
                 ${materielType.jobExecutionId}
                  )"""
        .executeUpdate()

      (id, result)
    }
  }

  /**
    * Update SIM type information
    * @param materielType SIM type information which are going to be updated
    * @return did the update worked
    */
  override def updateSimType(materielType : SimType, user : String) : Int = {
    database.withConnection { implicit c =>
      SQL"""UPDATE mat_sim_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             codefabricant = ${materielType.manufacturerId},
             jobexecutionid = ${materielType.jobExecutionId}
        WHERE typesim = ${materielType.materielType}"""
        .executeUpdate()
    }
  }

  /**
    * Delete a SIM type
    * @param materielId the SIM type id which is going to be deleted
    * @return did the delete worked
    */
  override def deleteSimType(materielId : Int) : Int = {
    database.withConnection { implicit c =>
      // Gives the number of deleted rows, so 0 means no type had this id.
      SQL"DELETE FROM mat_sim_types WHERE typesim = $materielId"
        .executeUpdate()
    }
  }

  /**
    * Close the type: we can't add new of this type in future installations
    * @param typeId the id of the type we want to close
    * @param user the login of the user doing this action
    * @return did the action worked
    */
  override def closeType(typeId : Int, user : String) : Int = {
    database.withConnection { implicit c =>
      // Closing only sets datefin to now and records the login; the row stays in place. The result
      // is 0 when no type has this id.
      SQL"""UPDATE mat_sim_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typesim = $typeId""".executeUpdate()
    }
  }

  /**
    * Check if a type exists with this name
    * @param name the name we want to check
    * @return if it exists or not
    */
  override def existByName(name: String): Boolean = {
    database.withConnection { implicit c =>
      // Gives true only when a row matches the name exactly; several matching rows make singleOpt
      // raise an error rather than return true.
      SQL"SELECT typesim from mat_sim_types WHERE libelle=$name".as(scalar[Long].singleOpt).isDefined
    }
  }

  /**
    * Get a type by its name
    * @param name the name of the type
    * @return the id of the type (if the type exists)
    */
  override def getByName(name: String): Option[Int] = {
    database.withConnection { implicit c =>
      SQL"SELECT typesim from mat_sim_types WHERE libelle=$name".as(scalar[Int].singleOpt)
    }
  }
}
