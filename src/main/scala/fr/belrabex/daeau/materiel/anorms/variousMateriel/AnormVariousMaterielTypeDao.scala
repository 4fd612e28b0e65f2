/*
 * Stores and reads the rows of the mat_divers_types table through Anorm on the injected Play
 * database, turning each row into a VariousMaterielType with that type's parser. Reads, updates,
 * closing and deletes each run on a single pooled connection. Creation runs in a transaction so
 * that computing the next key and inserting share one connection. Writes stamp datemaj with the
 * current time and loginmaj with the given user.
 */
package fr.belrabex.daeau.materiel.anorms.variousMateriel

import javax.inject.Inject

import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.belrabex.daeau.materiel.itf.variousMateriel.VariousMaterielTypeDao
import fr.belrabex.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database
import anorm._
import anorm.SqlParser._

class AnormVariousMaterielTypeDao @Inject() (implicit database: Database) extends VariousMaterielTypeDao {
    override def getAllVariousMaterielTypes(): Seq[VariousMaterielType] = database.withConnection {
        implicit connection =>
            SQL"select * from mat_divers_types"
                .as(VariousMaterielType.parser.*)
    }

    /**
     * singleOpt gives None when no row has this typedivers, and Anorm raises an error if more than
     * one row matches.
     */
    override def getVariousMaterielType(typeId: Int): Option[VariousMaterielType] = database.withConnection {
        implicit connection =>
          SQL"select * from mat_divers_types where typedivers = $typeId"
              .as(VariousMaterielType.parser.singleOpt)
    }

    /**
     * Returns the new key together with the inserted row count. The key is max(typedivers)+1, so
     * with keys 3 and 7 present the new type gets 8, and an empty table gives 1 through coalesce.
     */
    override def createVariousMaterielType(materielType: VariousMaterielType, user: String): (Int, Int) = database.withTransaction {
        implicit connection =>
          // next free id
          val id: Int = SQL"SELECT coalesce(max(typedivers)+1, 1) FROM mat_divers_types"
              .as(scalar[Int].singleOpt).getOrElse(1)

          // Insertion writes jobexecutionid from the given value; updateVariousMaterielType never
          // changes that column afterwards.
          val result =
              SQL"""
            INSERT INTO mat_divers_types(
                typedivers,
                libelle,
                codefournisseur,
                commentaire,
                datemaj,
                loginmaj,
                datedebut,
                datefin,
                codefabricant,
                dureegarantie,
                categorie,
                jobexecutionid,
                referentiel,
                codesandre
            ) VALUES (
                $id,
                ${materielType.name},
                ${materielType.provider},
                ${materielType.comment},
                ${new DateTime().toDate},
                $user,
                ${materielType.startDate.map(_.toDate)},
                ${materielType.endDate.map(_.toDate)},
                ${materielType.manufacturerId},
                ${materielType.warrantyTime},
                ${materielType.category},
                ${materielType.jobExecutionId},
                ${materielType.refSandre},
                ${materielType.sandreCode}
            )
        """.executeUpdate()

          (id, result)
    }

    /**
     * Matches the row on materielType.materielType, not on a separate id argument, and returns the
     * number of rows changed, 0 when none match.
     */
    override def updateVariousMaterielType(materielType : VariousMaterielType, user : String): Int = database.withConnection {
        implicit connection =>
            SQL"""UPDATE mat_divers_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             codefabricant = ${materielType.manufacturerId},
             dureegarantie = ${materielType.warrantyTime},
             categorie = ${materielType.category},
             referentiel = ${materielType.refSandre},
             codesandre = ${materielType.sandreCode}
        WHERE typedivers = ${materielType.materielType}""".executeUpdate()
    }

    /**
     * The result is the total row count from both deletes: the type itself plus its
     * mat_equipements_types_detail rows tagged with the various-materiel label.
     */
    override def deleteVariousMaterielType(materielId: Int): Int = database.withConnection {
        implicit connection =>
            val deleted = SQL"DELETE FROM mat_divers_types WHERE typedivers = $materielId".executeUpdate()
            deleted + SQL"DELETE FROM mat_equipements_types_detail where idtype=$materielId and typemateriel=${MaterielUtils.variousMaterielTypeLabel}".executeUpdate()
    }

    /**
     * Closes a type by setting its end date to now rather than removing the row.
     */
    override def closeType(typeId : Int, user : String): Int = database.withConnection { implicit c =>
      SQL"""UPDATE mat_divers_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typedivers = $typeId""".executeUpdate()
    }

    /**
     * With a provider, both the name and the provider code must match; without one, only the name
     * is compared. More than one match makes singleOpt raise an error.
     */
    override def findByName(name: String, fournisseur: Option[Int]): Option[Int] = database.withConnection{implicit c =>
      fournisseur match {
        case Some(idfournisseur) => SQL"SELECT typedivers   from mat_divers_types WHERE libelle=$name and codefournisseur=$idfournisseur ".as(scalar[Int].singleOpt)
        case None =>  SQL"SELECT typedivers   from mat_divers_types WHERE libelle=$name".as(scalar[Int].singleOpt)
      }
    }
}
