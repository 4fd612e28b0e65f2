package fr.belrabex.daeau.cms.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.cms.domain.CmsScheduler
import fr.belrabex.daeau.cms.itf.CmsSchedulerDao
import play.api.db.Database

class AnormCmsSchedulerDao @Inject() (database: Database) extends CmsSchedulerDao {

  /**
    * @return all historized executions
    */
  override def getAll(): Seq[CmsScheduler] = database.withConnection { implicit c =>
    SQL"select * from cms_journal".as(CmsScheduler.parser.*)
  }

  /**
    * @param id
    *           execution histories
    * @return
    *           all execution history for a specific execution
    */
  override def get(id: Int): Seq[CmsScheduler] = database.withConnection { implicit c =>
    // Several rows can share one id.
    SQL"select * from cms_journal where id=$id".as(CmsScheduler.parser.*)
  }

  /**
    * @param id
    *           execution history
    * @return the last execution history for a specific execution
    */
  override def getLast(id: Int): Option[CmsScheduler] = database.withConnection { implicit c =>
    // The limit of one row keeps singleOpt from failing on several rows with this id; the newest
    // datemaj wins, and None is returned when there are none.
    SQL"select * from cms_journal where id=$id order by datemaj desc limit 1"
      .as(CmsScheduler.parser.singleOpt)
  }

  /**
    * Delete the execution history for a specific execution
    * @param id
    *           of the execution history
    * @return the number of deleted entities
    */
  override def delete(id: Int)(implicit c: Connection): Int = {
    // Runs on the caller's connection, so it joins the caller's transaction and removes every row
    // with this id.
    SQL"delete from cms_journal where id=$id".executeUpdate()
  }
}
