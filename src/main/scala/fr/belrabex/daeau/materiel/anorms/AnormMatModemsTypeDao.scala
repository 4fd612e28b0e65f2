/*
 * Reads and adds modem types in mat_modems_types through Anorm, each call borrowing a connection
 * from the injected Play Database; creation runs in one transaction so the id it picks and the
 * insert that uses it share that connection.
 */
package fr.belrabex.daeau.materiel.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.itf.MatModemsTypeDao
import play.api.db.Database

class AnormMatModemsTypeDao @Inject ()(implicit database: Database) extends MatModemsTypeDao {

  override def existByName(name :String) : Boolean = database.withConnection {
    implicit connection =>
      // The list is empty when no row has this label; several rows sharing it are accepted.
      SQL"SELECT typemodem from mat_modems_types WHERE libelle=$name".as(scalar[Long].*).nonEmpty
  }

  /**
   * singleOpt yields None when no row matches both label and supplier, and fails when several rows
   * do.
   */
  override def findByName(name :String, fournisseur: Long) : Option[Int] = database.withConnection {
      implicit connection =>
        SQL"SELECT typemodem   from mat_modems_types WHERE libelle=$name and codefournisseur =$fournisseur".as(scalar[Int].singleOpt)
    }

  override def createModemType(name: String, user: String): (Int, Int) = {
    database.withTransaction { implicit c =>
      // next free id, 1 when the table is empty
      val id = SQL"SELECT coalesce(max(typemodem)+1, 1) FROM mat_modems_types".as(scalar[Int].singleOpt).getOrElse(1)
      // Returns the new id with the updated row count, e.g. (8, 1) when the highest existing id
      // was 7.
      val result: Int = SQL"""INSERT INTO mat_modems_types(typemodem,libelle,datemaj,loginmaj)
                            VALUES (
                ${id},
                $name,
                now(),
                $user
                )"""
        .executeUpdate()
      (id, result)
    }
  }

}
