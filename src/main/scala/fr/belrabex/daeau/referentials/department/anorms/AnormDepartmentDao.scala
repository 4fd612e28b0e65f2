/*
 * Loads every department row from the depart_region table with Anorm, as the default DepartmentDao
 * implementation.
 */
package fr.belrabex.daeau.referentials.department.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.referentials.department.itf.DepartmentDao
import fr.belrabex.daeau.referentials.department.model.Department
import play.api.db.Database

class AnormDepartmentDao @Inject()(implicit database: Database) extends DepartmentDao {

  override def getAll(): Seq[Department] = {
    database.withConnection { implicit c =>

      // Department.parser.* maps each result row; an empty table gives an empty Seq.
      SQL"""
                SELECT * FROM depart_region
            """.as(Department.parser.*)
    }
  }
}
