/*
 * Checks through Anorm whether a telecom type label exists in mat_telecom_types.
 */
package fr.belrabex.daeau.materiel.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.itf.MatTelecomTypeDao
import play.api.db.Database

class AnormMatTelecomTypeDao @Inject ()(implicit database: Database) extends MatTelecomTypeDao {

  override def existByName(name : String) : Boolean = database.withConnection {
    implicit connection =>
      // count returns exactly one row, so single cannot fail on an absent label.
      SQL"SELECT count(typetelecom) as nb from mat_telecom_types WHERE libelle=$name".as(scalar[Int].single) > 0
  }

}
