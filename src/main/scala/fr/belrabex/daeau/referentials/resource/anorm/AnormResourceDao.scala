/*
 * Reads and writes rows of the ressources table through Play's injected Database, using Anorm SQL
 * interpolation and mapping rows with Resource.parser. Each method opens its own connection. Only
 * insert runs in a transaction, so that the table lock, the max-id read and the insert commit
 * together. delete first reads the resource's code, removes the lien_stations rows keyed by that
 * code, and then removes the resource row.
 */
package fr.belrabex.daeau.referentials.resource.anorm

import fr.belrabex.daeau.referentials.resource.domain.{Resource, ResourceInput}
import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.referentials.resource.itf.ResourceDao
import org.joda.time.DateTime
import javax.inject.Inject

import play.api.db.Database

class AnormResourceDao @Inject() (implicit database: Database) extends ResourceDao  {
  override def getAll(): Seq[Resource] = database.withConnection { implicit c =>
    SQL"""select * from ressources""".as(Resource.parser.*)
  }

  /**
   * An empty ids returns an empty Seq without opening a connection, so no query is ever sent with
   * an empty IN list.
   */
  override def getAll(ids : Seq[Int]): Seq[Resource] = {
    if (ids.isEmpty)
      Seq()
    else
      database.withConnection { implicit c =>
        SQL"""select * from ressources where id in ($ids)
                """.as(Resource.parser.*)
      }
  }

  override def getIds(): Seq[Int] = database.withConnection { implicit  c =>
    SQL"""SELECT id FROM ressources""".as(SqlParser.scalar[Int].*)
  }

  override def getResource(id: Long): Option[Resource] = database.withConnection { implicit c =>
    SQL"""select * from ressources where id=$id""".as(Resource.parser.singleOpt)
  }

  /**
   * Stamps datemaj with the current time and loginmaj with user. It returns the number of updated
   * rows, which is 0 when no row has resource.id.
   */
  override def update(resource: Resource, user : String): Int = database.withConnection { implicit c =>
    SQL"""update ressources set
                  code=${resource.code},
                  datemaj=${DateTime.now.toDate},
                  loginmaj=${user},
                  nom=${resource.name},
                  nature=${resource.nature},
                  type=${resource.resourceType},
                  descriptif=${resource.descriptif},
                  commentaireexploitation=${resource.exploitationComment},
                  urlcouche=${resource.layerUrl},
                  codecouche=${resource.layerCode},
                  idcouche=${resource.layerId}
              where id=${resource.id}""".executeUpdate()
  }

  override def insert(resource: ResourceInput): (Int, Long) = database.withTransaction { implicit c =>
    // the new id is the current max id plus one; the table is locked until commit so that
    // concurrent inserts cannot read the same max id
    SQL"""LOCK TABLE ressources IN EXCLUSIVE MODE""".execute()
    // coalesce gives 1 on an empty table; a max id of 41 gives 42.
    val number = SQL"""SELECT coalesce(max(id)+1, 1) FROM ressources""".as(SqlParser.scalar[Long].singleOpt).get
    // The result pairs the inserted-row count with the id just assigned.
    val result = SQL"""INSERT INTO ressources (id, code, datemaj, loginmaj, nom, nature,
                   type, descriptif, commentaireexploitation, urlcouche, codecouche, idcouche)
            VALUES (
               $number,
               ${resource.code},
               ${DateTime.now.toDate},
               ${resource.loginMaj},
               ${resource.name},
               ${resource.nature},
               ${resource.resourceType},
               ${resource.descriptif},
               ${resource.exploitationComment},
               ${resource.layerUrl},
               ${resource.layerCode},
               ${resource.layerId}
            )""".executeUpdate()
    (result, number)
  }

  /**
   * The id is compared to idstation, which holds resource codes, the same key that delete uses to
   * clear links.
   */
  override def getCountDelete(id : String): Int = database.withConnection { implicit c =>
    SQL"""select count(*) from lien_stations where idstation=${id}""".as(SqlParser.scalar[Int].single)
  }

  override def delete(id: Long): Int = database.withConnection { implicit c =>
    // Anorm's single throws when no row has this id, so nothing is deleted for an unknown id.
    val resouceCode = SQL"""select code from ressources where id=$id""".as(SqlParser.scalar[String].single)
    SQL"""delete from lien_stations where idstation=$resouceCode""".executeUpdate()
    // Only this statement's count is returned; the link deletions are not counted.
    SQL"""delete from ressources where id = $id""".executeUpdate()
  }
}
