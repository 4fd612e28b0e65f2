/*
 * Reads and writes activity rows in inst_activites through Anorm on an injected Play Database,
 * with values bound as query parameters. Most methods open their own connection or transaction.
 * getWC takes the caller's connection, which lets get run it inside a transaction. update also
 * copies the category onto rows of inst_sites_indus, and getCountDelete counts how many of those
 * rows refer to a code.
 */
package fr.belrabex.daeau.referentials.activity.anorms

import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.referentials.activity.itf.ActivityDao
import fr.belrabex.daeau.referentials.activity.model.Activity
import play.api.db.Database

class AnormActivityDao @Inject() (implicit database: Database) extends ActivityDao {
  /**
   * Returns None when no row has this code.
   */
  override def get(code: String) = database.withTransaction { implicit c =>
    getWC(code)
  }

  override def getWC(code: String)(implicit c: java.sql.Connection) = {
    // With limit 1 and singleOpt the result is Some of the first matching row, or None.
    SQL"select * from inst_activites where codeactivite=$code limit 1".as(Activity.parser.singleOpt)
  }

  override def insert(activity: Activity) = database.withConnection { implicit c =>
     SQL"""INSERT INTO inst_activites(codeactivite,codeactivitev2,libelle,categorieactivite,section)
                  VALUES (${activity.codeactivite},${activity.codeactivitev2},${activity.libelle},${activity.categorieactivite},${activity.section})""".executeUpdate()
  }

  override def getAll(): Seq[Activity] = database.withConnection { implicit c =>
    SQL"select * from inst_activites".as(Activity.parser.*)
  }

  override def getCount() = database.withConnection { implicit c =>
    // count(codeactivite) leaves out rows whose codeactivite is null.
    SQL"select count(codeactivite) from inst_activites".as(SqlParser.scalar[Int].single)
  }

  /**
   * Counts sites that use the code in any of four columns; a site matching on several columns
   * still counts once.
   */
  override def getCountDelete(code: String) = database.withConnection { implicit c =>
    SQL"""select count(*) from inst_sites_indus
                 WHERE codeactivite=$code
                 OR codeactivite2=$code
                 OR codeactivite3=$code
                 OR codeactivite4=$code
            """.as(SqlParser.scalar[Int].single)
  }

  /**
   * Returns the row count of the first statement only; the second sets the new category on sites
   * whose main codeactivite matches.
   */
  override def update(activity: Activity) = database.withConnection { implicit c =>
    val res = SQL"""update inst_activites set
             codeactivitev2 = ${activity.codeactivitev2},
             libelle = ${activity.libelle},
             categorieactivite = ${activity.categorieactivite},
             section = ${activity.section}
             where codeactivite = ${activity.codeactivite}""".executeUpdate()
    SQL"""update inst_sites_indus set
             categorieactivite = ${activity.categorieactivite}
             where codeactivite = ${activity.codeactivite}""".executeUpdate()
    res
  }

  override def purge(): Seq[String] = database.withTransaction { implicit c =>
    // The codes are read before the delete, in the same transaction, and returned as the list of
    // purged codes.
    val codes = SQL"""select codeactivite from inst_activites""".as(SqlParser.scalar[String].*)
    SQL"""DELETE from inst_activites""".executeUpdate()
    codes
  }

  override def delete(code: String): Int = database.withTransaction { implicit c =>
    SQL"""DELETE from inst_activites where codeactivite = $code""".executeUpdate()
  }

  override def deleteMultiple(codes: Seq[String]): Int = {
    database.withTransaction { implicit c =>
      // Runs one DELETE per code and sums the counts; an empty list gives 0.
      codes.map(code =>
        SQL"""DELETE from inst_activites where codeactivite = $code""".executeUpdate()
      ).sum
    }
  }

  override def getWithHistoric(code: String) = database.withTransaction { implicit c =>
    // The leading wildcard matches codes that end with the value, e.g. "12" matches both "A12" and
    // "12".
    val req = "%" + code
    val codeInstallation = SQL"select * from inst_activites where codeactivite like  $req limit 1".as(Activity.parser.singleOpt)
    // When no code ends with the value, it is treated as a NAF rev1 code and mapped through
    // inst_activites_codes.
    if(codeInstallation.isDefined) {codeInstallation}
    else{
      // Falls back to the current code mapped from the NAF rev1 code
      SQL"select * from inst_activites where codeactivite like  ( select concat('%',codeactivite) from inst_activites_codes where nafrev1 = $code limit 1 ) limit 1".as(Activity.parser.singleOpt)
    }
  }

}
