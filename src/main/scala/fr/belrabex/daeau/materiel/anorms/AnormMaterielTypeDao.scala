/*
 * Stores material types in the table mat_types, where each row is identified by its champ (field)
 * together with its integer type code. Most methods borrow a pooled connection from the injected
 * Database for a single statement. The two `...WithConnection` methods instead run on a connection
 * the caller supplies, so that createAll can chain them inside one transaction. Reads turn rows
 * into values through MaterielType.parser, and writes return the affected-row count from
 * executeUpdate.
 */
package fr.belrabex.daeau.materiel.anorms

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.materiel.domain.Input.MaterielTypeInput
import fr.belrabex.daeau.materiel.domain.model.MaterielType
import fr.belrabex.daeau.materiel.itf.MaterielTypeDao
import org.joda.time.DateTime
import play.api.db.Database
import anorm._

class AnormMaterielTypeDao @Inject()(implicit database: Database) extends MaterielTypeDao {
  override def getAll: Seq[MaterielType] = database.withConnection { implicit c =>
      SQL"select * from mat_types".as(MaterielType.parser.*)
  }

  override def get(field: String): Seq[MaterielType] = database.withConnection { implicit c =>
      SQL"select * from mat_types where champ = $field".as(MaterielType.parser.*)
  }

  /**
   * singleOpt gives None when no row matches and fails if more than one row matches.
   */
  override def get(field: String, code: Int): Option[MaterielType] = database.withConnection { implicit c =>
      SQL"select * from mat_types where champ = $field and type = $code".as(MaterielType.parser.singleOpt)
  }

  override def update(materialType: MaterielType): Int = database.withConnection { implicit c =>
    SQL"""UPDATE mat_types SET
               libelle = ${materialType.label},
               datedebut = ${materialType.startDate.map(_.toDate)},
               datefin = ${materialType.endDate.map(_.toDate)}
            WHERE champ = ${materialType.field} and type=${materialType.code}""".executeUpdate()
  }

  override def create(materialTypeInput: MaterielTypeInput, field: String): (Int, Int) = database.withConnection { implicit c =>
    // The new code is one above the field's largest existing code; for example, codes 1, 2 and 5
    // give 6.
    val id = SQL"SELECT max(type)+1 as id FROM mat_types where champ = $field"
      .as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
    // The returned pair holds the code that was assigned, then the number of rows inserted.
    val result = SQL"""INSERT INTO mat_types (type, champ, libelle, datedebut, datefin)
               VALUES (
               $id,
               $field,
               ${materialTypeInput.label},
               ${materialTypeInput.startDate.map(_.toDate)},
               ${materialTypeInput.endDate.map(_.toDate)})""".executeUpdate()

    (id, result)
  }

  override def delete(field: String, code: Int): Int = database.withConnection { implicit c =>
    SQL"delete from mat_types where champ = $field and type = $code".executeUpdate()
  }

  /**
   * Only datefin changes, set to the current time; the label and start date stay as they were.
   */
  override def closeType(field: String, code: Int): Int = database.withConnection { implicit c =>
    SQL"""UPDATE mat_types SET
               datefin = ${new DateTime().toDate}
            WHERE champ = $field and type=$code""".executeUpdate()
  }

  /**
   * The code argument is compared with libelle, not with the integer type column.
   */
  override def exist(field: String, code: String): Boolean = database.withConnection { implicit c =>
    SQL"select * from mat_types where champ = $field and libelle = $code".as(MaterielType.parser.singleOpt).isDefined
  }

  override def getId(field: String, code: String): Option[Int] = database.withConnection { implicit c =>
    SQL"select type from mat_types where champ = $field and libelle = $code".as(SqlParser.scalar[Int].singleOpt)
  }

  /**
   * Keeps the input's own code instead of computing one, and fills datemaj/loginmaj rather than
   * the start and end dates; any commit is left to the owner of the connection.
   */
  override def createWithConnection(materialType: MaterielTypeInput, field: String, user: String)(implicit c: Connection): Int = {
    SQL"""
            INSERT INTO mat_types (type,champ,libelle,datemaj,loginmaj)
              VALUES (
                ${materialType.code},
                $field,
                ${materialType.label},
                ${DateTime.now.toDate},
                $user
              )
        """.executeUpdate()
  }

  override def deteteAllWithConnection(field: String)(implicit c: Connection): Int = {
    SQL"delete from mat_types where champ=$field".executeUpdate()
  }

  /**
   * The delete and all the inserts commit together, and an exception in any insert rolls the
   * delete back. The result counts only inserted rows, so three inputs give 3.
   */
  override def createAll(materialTypes : Seq[MaterielTypeInput], field: String, user: String): Int = database.withTransaction { implicit c =>
    deteteAllWithConnection(field)
    materialTypes.map{ t => createWithConnection(t, field, user)}.sum
  }
}
