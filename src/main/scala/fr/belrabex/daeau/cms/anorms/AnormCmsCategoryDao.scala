/*
 * Reads and writes the cms_categories table through Anorm, opening a pooled connection from the
 * injected Play Database for each query and mapping rows with CmsCategory.parser. Writes return
 * the row count that executeUpdate reports. Ids are assigned by create as one more than the
 * current maximum, under a class-wide lock. createWP inserts a fixed category row with id -1.
 */
package fr.belrabex.daeau.cms.anorms

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.cms.domain.CmsCategory
import fr.belrabex.daeau.cms.domain.input.CmsCategoryInput
import fr.belrabex.daeau.cms.itf.CmsCategoryDao
import javax.inject.Inject
import play.api.db.Database

class AnormCmsCategoryDao @Inject()(database: Database) extends CmsCategoryDao {

  override def getCmsCategory(id: Int) : Option[CmsCategory] = {
    database.withConnection { implicit connection =>
      // singleOpt gives None when no row has this id, and fails if the query returns more than one
      // row.
      SQL"select * from cms_categories where id=$id".as(CmsCategory.parser.singleOpt)
    }
  }

  override def getAll() : Seq[CmsCategory] = {
    database.withConnection { implicit connection =>
      SQL"select * from cms_categories".as(CmsCategory.parser.*)
    }
  }

  /**
   * The lock is on the class object, so create calls from every instance in this JVM run one at a
   * time. The max lookup and the insert still use two separate connections.
   */
  override def create(cmsCategory: CmsCategoryInput): (Int, Int) = classOf[AnormCmsCategoryDao].synchronized {
    val id = database.withConnection { implicit connection =>

        // For example, a maximum id of 7 gives a new id of 8. When no maximum is parsed, numbering
        // starts at 1.
        SQL"select max(id) from cms_categories".as(scalar[Int].singleOpt) match {
          case Some(maxValue) => maxValue + 1
          case None =>
            1
        }
    }
    database.withConnection {
      implicit connection => {
        // Optional dates are converted with toDate inside the Option, so None is bound as SQL
        // NULL. The call returns the inserted row count together with the id it chose.
        val resultUpdate : Int = SQL"""INSERT INTO cms_categories(id, titre, commentaire, auteur, login, datedebut, datefin, affichebarrenotification, icone, affichemenu, menu, typecategorie)
                  values (
                  ${id},
                  ${cmsCategory.title},
                  ${cmsCategory.comment},
                  ${cmsCategory.author},
                  ${cmsCategory.login},
                  ${cmsCategory.startDate match { case Some(d) => Some(d.toDate); case None => None }},
                  ${cmsCategory.endDate match { case Some(d) => Some(d.toDate); case None => None }},
                  ${cmsCategory.displayOnNotificationBar},
                  ${cmsCategory.icon},
                  ${cmsCategory.displayOnMenu},
                  ${cmsCategory.menu},
                  ${cmsCategory.typeCategory}
               )
            """.executeUpdate()
        (resultUpdate, id)
      }
    }
  }

  override def createWP(): Int = {
    database.withConnection {
      implicit connection => {
        val resultUpdate: Int =
          // Every value is a literal. datefin, icone and menu are left out and take the column
          // defaults.
          SQL"""INSERT INTO cms_categories(id, titre, commentaire, auteur, login, datedebut, affichebarrenotification, affichemenu, typecategorie)
                  values (
                  -1,
                  'Actualit\u00e9s SIEau',
                  'Les actualit\u00e9s SIEau',
                  'Examplesoft',
                  'ADMIN',
                  '2019-06-13 10:13:47.993000',
                  true,
                  true,
                  0)
            """.executeUpdate()
        resultUpdate
      }
    }
  }

  override def update(cmsCategory: CmsCategory): Int = {

    database.withConnection {
      implicit connection => {
        // Every column except id is overwritten. A result of 0 means no row had the given id.
        val resultUpdate : Int = SQL"""UPDATE cms_categories set
                  titre = ${cmsCategory.title},
                  commentaire = ${cmsCategory.comment},
                  auteur = ${cmsCategory.author},
                  login = ${cmsCategory.login},
                  datedebut = ${cmsCategory.startDate match { case Some(d) => Some(d.toDate); case None => None }},
                  datefin = ${cmsCategory.endDate match { case Some(d) => Some(d.toDate); case None => None }},
                  affichebarrenotification = ${cmsCategory.displayOnNotificationBar},
                  icone = ${cmsCategory.icon},
                  affichemenu = ${cmsCategory.displayOnMenu},
                  menu = ${cmsCategory.menu},
                  typecategorie = ${cmsCategory.typeCategory}
                  where id=${cmsCategory.id}
            """.executeUpdate()
        resultUpdate
      }
    }
  }

  override def delete(id: Int) : Int = {
    database.withConnection {
      implicit connection => {
        // Returns 0 when no row matches the id.
        val resultUpdate: Int = SQL"DELETE from cms_categories where id = $id".executeUpdate()
        resultUpdate
      }
    }
  }

}
