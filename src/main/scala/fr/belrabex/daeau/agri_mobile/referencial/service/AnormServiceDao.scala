/*
 * Reads and replaces rows of AGRI_COMPTA_SERVICES with Anorm over the injected Play Database,
 * mapping rows through Service.parser. updateService opens a transaction and hands it to
 * updateServiceWC, which deletes before inserting, so both steps commit or roll back together.
 */
package fr.belrabex.daeau.agri_mobile.referencial.service

import java.sql.Connection

import javax.inject.Inject
import anorm.SqlParser.long
import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormServiceDao @Inject() (implicit database: Database) extends ServiceDao {

  /**
   * Opens its own connection with withConnection; unlike the other WC methods, it takes no
   * Connection parameter.
   */
  override def getAllServicesWC(): Seq[Service] = database.withConnection { implicit c =>
    SQL"select * from AGRI_COMPTA_SERVICES".as(Service.parser.*)
  }

  override def getService(idService: Long): Seq[Service] = database.withConnection { implicit c =>
    getServiceWC(idService)
  }

  override def getServiceWC(idService: Long)(implicit c: Connection): Seq[Service] = {
    SQL"select * from AGRI_COMPTA_SERVICES where idservice=${idService}".as(Service.parser.*)
  }

  override def updateService(idService: Long, service: Option[Service], user: String): Int = database.withTransaction { implicit c =>
    updateServiceWC(idService, service, user)
  }

  /**
   * Rows with idService are deleted first; when services is None, nothing is inserted and the
   * result is 0.
   */
  override def updateServiceWC(idService: Long, services: Option[Service], user: String)(implicit c: Connection): Int = {
    SQL"DELETE FROM AGRI_COMPTA_SERVICES WHERE idservice = ${idService}".executeUpdate()

    services.map(service => {
      // a negative id asks for a new id after the current maximum
      val newId: Long = if(idService<0) {
        // Coalesce turns the null maximum of an empty table into 0, so the first new id is 1; a
        // current maximum of 41 gives 42. The value is read through the column label coalesce.
        SQL"select coalesce(max(idservice),0) from AGRI_COMPTA_SERVICES"
          .as(long("coalesce").single) + 1
      } else idService

      val add = SQL"""INSERT INTO AGRI_COMPTA_SERVICES (idService, identifiantTechnique, codeProduit, designation, dateDebut, dateFin, dateMaj, loginMaj)
                VALUES (
                    ${newId},
                    ${service.technicalId},
                    ${service.productCode},
                    ${service.designation},
                    ${service.startDate.map(_.toDate)},
                    ${service.endDate.map(_.toDate)},
                    ${DateTime.now().toDate},
                    ${user}
                )
            """.executeUpdate()
      // Each insert reports its row count, and summing the Option gives that count, or 0 for None.
      add
    }).sum
  }
}
