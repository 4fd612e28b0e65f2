package fr.belrabex.daeau.user.anorm

import java.sql.Connection
import com.google.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.user.itf.UserFilterDao
import fr.belrabex.daeau.user.model.input.UserFilterInput
import fr.belrabex.daeau.user.model.{UserFilter, UserFilterRights}
import org.joda.time.DateTime
import play.api.db.Database

class AnormUserFilterDao @Inject() (database: Database) extends  UserFilterDao {

  /**
    * Get all filter show for the actual user
    *
    * @return get all user filter
    */
  override def getAll(login: String): Seq[UserFilter] = database.withConnection { implicit c =>
    SQL"""SELECT distinct ul.* FROM utilisateurs_listes AS ul
                      INNER JOIN utilisateurs_listes_droits AS uld ON (ul.codeliste = uld.codeliste and ul.module = uld.module)
                      INNER JOIN utilisateurs AS u ON (u.login = $login)
                          WHERE uld.login=$login
                              OR uld.codeintervenant = u.codeintervenant
                              OR (uld.codeintervenant is null AND uld.login is null)""".as(UserFilter.parser.*)
  }

  /**
    * Get filter by id
    * @param listCode user filter id
    * @return filter for this id
    */
  override def get(module: String, listCode: String): Option[UserFilter] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM utilisateurs_listes
                 WHERE module = $module
                    AND codeliste=$listCode""".as(UserFilter.parser.singleOpt)
  }

  /**
    * Get number of filter by id
    * @param listCode user filter id
    * @return number of filter
    */
  override def getCount(module: String, listCode: String): Int = database.withConnection { implicit c =>
    SQL"""SELECT count(*) FROM utilisateurs_listes
                 WHERE module = $module
                    AND codeliste=$listCode""".as(scalar[Int].single)
  }

  /**
    * Get all user for a filter id
    * @param listCode user filter id
    * @return list of UserFilterRights for a filter id
    */
  override def getAllUsersOfFilter(module: String, listCode: String): Seq[UserFilterRights] =
    database.withConnection { implicit c =>
    SQL"""SELECT * FROM utilisateurs_listes_droits
                 WHERE module = $module
                    AND codeliste=$listCode""".as(UserFilterRights.parser.*)
  }

  /**
    * Run a filter request returning a single numeric column
    * (read as double, or as long when the column is not a double)
    *
    * @param request the SQL request to run
    * @return the values of the column
    */
  override def execute(request : String) : Seq[Double] = database.withConnection { implicit c =>
    try {
      SQL(request).as(scalar[Double].*)
    } catch {
      case a: AnormException =>
        SQL(request).as(scalar[Long].*).map(f => f.toDouble)
    }
  }

  /**
    * Insert user filter in database
    *
    * @param filter user filter input
    * @return number of element inserted
    */
  override def insert(filter : UserFilterInput) : (Int, Int) = database.withTransaction { implicit c =>
    insertWithConnection(filter)
  }

  /**
    * Insert user filter and its rights with the given connection
    * @param filter user input
    * @return the filter id and the number of element inserted
    */
  def insertWithConnection(filter: UserFilterInput)(implicit c: Connection) : (Int, Int) = {
    val idList : Int =
      if (filter.codeList.isEmpty) {
          SQL"""select coalesce(max(codeliste::integer)+1,0) FROM utilisateurs_listes WHERE module=${filter.module}"""
            .as(scalar[Int].single)
      } else {
        filter.codeList.map(code => code.toInt).get
      }
    val majDate = new DateTime().toDate

    val resultInsert = SQL"""INSERT INTO utilisateurs_listes (module, codeliste, libelleliste, tri, defaut, selectionfiltre, formulefiltre, requete, loginmaj, datemaj)
        VALUES (
           ${filter.module},
           $idList,
           ${filter.nameList},
           '-1 ASC',
           'N',
           ${filter.filterSelection},
           '',
           'O',
           ${filter.loginMaj},
           $majDate
        )""".executeUpdate()

    val result =
      resultInsert + insertFilterUserRights(filter, idList)

    (idList, result)
  }

  /**
    * Insert the rights of a user filter
    * @param filter user input
    * @param id user filter id
    * @return number of element inserted
    */
  def insertFilterUserRights(filter : UserFilterInput, id : Int)(implicit c: Connection) : Int =
    if (filter.listContributor.isEmpty && filter.listUser.isEmpty) {
      SQL"""INSERT INTO utilisateurs_listes_droits (module, codeliste, profilutilisateur)
               values (
                    ${filter.module},
                    $id,
                    1)""".executeUpdate()
    }
    else {
      filter.listContributor.map(
        id_contributor => {
          SQL"""INSERT INTO utilisateurs_listes_droits (module, codeliste, codeintervenant, profilutilisateur)
               values (
                    ${filter.module},
                    $id,
                    $id_contributor,
                    1)""".executeUpdate()
        }).sum + filter.listUser.map(
        user => {
          SQL"""INSERT INTO utilisateurs_listes_droits (module, codeliste, login, profilutilisateur)
               values (
                    ${filter.module},
                    $id,
                    $user,
                    1)""".executeUpdate()
        }).sum
    }

  /**
    * Update user filter
    *
    * @param filter user input
    * @return number of element updated
    */
  override def update(filter : UserFilterInput) : Int = database.withTransaction { implicit c =>
      deleteWithConnection(filter.module, filter.codeList.get)
      insertWithConnection(filter)
      1
  }

  /**
    * Delete user filter
    *
    * @param module the filter module
    * @param code the filter code to delete
    * @return number of element deleted
    */
  override def delete(module : String, code : String) : Int = database.withTransaction { implicit c =>
    deleteWithConnection(module, code)
  }

  def deleteWithConnection(module : String, code : String)(implicit c: Connection) : Int = {
    val executeUpdate = SQL"""delete from utilisateurs_listes WHERE module=$module and codeliste=$code"""
      .executeUpdate()
    executeUpdate + SQL"""delete from utilisateurs_listes_droits WHERE module=$module and codeliste=$code"""
      .executeUpdate()
  }
}
