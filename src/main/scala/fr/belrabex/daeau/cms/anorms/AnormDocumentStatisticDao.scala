/*
 * Reads and writes rows of the statistiques_documents table through Play's Database with Anorm.
 * Each method borrows a connection for one call. The three reads map every row with
 * DocumentStatistic.parser, while create assigns the next id and the current time before
 * inserting.
 */
package fr.belrabex.daeau.cms.anorms

import fr.belrabex.daeau.cms.domain.DocumentStatistic
import fr.belrabex.daeau.cms.domain.input.DocumentStatisticInput
import fr.belrabex.daeau.cms.itf.DocumentStatisticDao
import javax.inject.Inject
import play.api.db.Database
import anorm.SqlParser.scalar
import anorm._
import org.joda.time.DateTime

class AnormDocumentStatisticDao @Inject() (database : Database) extends DocumentStatisticDao {
  override def getByLogin(login : String) : Seq[DocumentStatistic] = {
    database.withConnection { implicit connection =>
      // Anorm's SQL interpolation binds $login as a statement parameter rather than pasting it
      // into the query text.
      SQL"SELECT * FROM statistiques_documents where login=$login".as(DocumentStatistic.parser.*)
    }
  }

  override def getAll() : Seq[DocumentStatistic] = {
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM statistiques_documents".as(DocumentStatistic.parser.*)
    }
  }

  override def getByModule(module : String) : Seq[DocumentStatistic] = {
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM statistiques_documents where module=$module".as(DocumentStatistic.parser.*)
    }
  }

  /**
   * The lock on the class object stops two creates in this JVM from reading the same max(id), so
   * if the maximum is 7, only one insert gets 8.
   */
  override def create(docStatInput: DocumentStatisticInput): Int = classOf[AnormDocumentStatisticDao].synchronized {
    database.withConnection { implicit connection =>
      // Next id is computed from the current maximum, starting at 1
      val id = SQL"SELECT max(id)+1 as id FROM statistiques_documents".as(scalar[Int].singleOpt).getOrElse(1)
      // The current time is converted to a java.util.Date to fill the datestat column.
      val dateNow = (new DateTime()).toDate
      // The result is the row count from executeUpdate, not the new id.
      SQL"""INSERT INTO statistiques_documents (id, login, datestat, module, identifiant, document) VALUES (
               $id,
               ${docStatInput.login},
               $dateNow,
               ${docStatInput.module},
               ${docStatInput.identifiant},
               ${docStatInput.document})""".executeUpdate()
    }
  }
}
