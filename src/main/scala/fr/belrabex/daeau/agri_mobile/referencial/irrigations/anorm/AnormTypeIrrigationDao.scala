/*
 * Reads irrigation types from AGRI_USAGES_MODES_IRRIGATION with Anorm, mapping rows through
 * TypeIrrigation.parser; get borrows a connection from the injected Play Database and delegates to
 * getWC.
 */
package fr.belrabex.daeau.agri_mobile.referencial.irrigations.anorm

import java.sql.Connection

import javax.inject.Inject
import anorm._
import fr.belrabex.daeau.agri_mobile.referencial.irrigations.itf.TypeIrrigationDao
import fr.belrabex.daeau.agri_mobile.referencial.irrigations.model.TypeIrrigation
import play.api.db.Database

class AnormTypeIrrigationDao @Inject()(implicit database: Database) extends TypeIrrigationDao {
  override def get(id: Int): Option[TypeIrrigation] = database.withConnection { implicit c =>
    getWC(id)
  }

  override def getWC(id: Int)(implicit c: Connection): Option[TypeIrrigation] = {
    // The id is bound as a query parameter; singleOpt gives None when no row matches, and limit 1
    // keeps a duplicate id from making it fail.
    SQL"select * from AGRI_USAGES_MODES_IRRIGATION where id=${id} limit 1".as(TypeIrrigation.parser.singleOpt)
  }

  /**
    * @return the irrigation types
    */
  override def getAll(): Seq[TypeIrrigation] = database.withConnection { implicit c =>
    // The star parser returns every row, or an empty Seq for an empty table.
    SQL"select * from AGRI_USAGES_MODES_IRRIGATION".as(TypeIrrigation.parser.*)
  }
}
