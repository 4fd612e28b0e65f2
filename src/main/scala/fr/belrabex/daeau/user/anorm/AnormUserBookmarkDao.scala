/*
 * Stores and reads user bookmarks in the utilisateurs_favoris table through Anorm over an injected
 * Play Database. Each method opens its own connection with withConnection, so calls share no state
 * and need no order; get and delete find a bookmark by login, identifiant and typestation
 * together.
 */
package fr.belrabex.daeau.user.anorm

import javax.inject.Inject

import fr.belrabex.daeau.user.itf.UserBookmarkDao
import fr.belrabex.daeau.user.model.UserBookmark
import anorm._
import play.api.db.Database

class AnormUserBookmarkDao @Inject() (database: Database) extends UserBookmarkDao {
  override def get(userBookmark: UserBookmark): Option[UserBookmark] = database.withConnection { implicit c =>
    // With singleOpt, no matching row gives None, and more than one matching row makes parsing
    // fail instead of picking one.
    SQL"""SELECT * FROM utilisateurs_favoris
                    where
                        login=${userBookmark.login} and
                        identifiant=${userBookmark.identifiant} and
                        typestation=${userBookmark.stationType}
               """.as(UserBookmark.parser.singleOpt)
  }

  override def getAllByLogin(login: String): Seq[UserBookmark] = database.withConnection { implicit c =>
    // coalesce turns a null typestation into 1 so such rows still parse; get and delete compare
    // typestation with equality, which never matches a null column.
    SQL"""SELECT login, identifiant, coalesce(typestation, 1) typestation FROM utilisateurs_favoris where login=$login""".as(UserBookmark.parser.*)
  }

  override def insert(userBookmark: UserBookmark) : Int = database.withConnection { implicit c =>
    // executeUpdate returns the number of inserted rows, 1 here when the insert succeeds.
    SQL"""INSERT INTO utilisateurs_favoris(login, identifiant, typestation) VALUES(${userBookmark.login}, ${userBookmark.identifiant}, ${userBookmark.stationType})""".executeUpdate()
  }

  /**
   * Returns how many rows were removed, so 0 means nothing matched all three values.
   */
  override def delete(userBookmark: UserBookmark) : Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM utilisateurs_favoris
                    where
                        login=${userBookmark.login} and
                        identifiant=${userBookmark.identifiant} and
                        typestation=${userBookmark.stationType}
               """.executeUpdate()
  }
}
