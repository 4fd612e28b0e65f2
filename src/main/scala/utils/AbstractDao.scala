package utils

import anorm._
import java.sql.Connection

object AbstractDao {

  def insert(table: String, fields: Seq[String]): SqlQuery = {
    SQL(
      getStringInsert(table, fields)
    )
  }

  /**
   * Each field becomes a named placeholder {field}, so values must be bound under the same names;
   * fields a,b give "(a,b) VALUES({a},{b})".
   */
  def getStringInsert(table: String, fields: Seq[String]): String = {
    """INSERT INTO """ + table + """(""" + (fields mkString ",") + """)""" +
    """ VALUES(""" + (fields map { field => s"{$field}" } mkString ",") + """)"""
  }

  // The id is not inlined; the query carries an {id} placeholder to be bound by the caller.
  def find(table: String, id: Long): String = findBy(table, "id")

  def findBy(table: String, field: String): String = findBy(table, Seq(field))

  def findBy(table: String, fields: Seq[String]): String = {
    s"SELECT * FROM $table WHERE " + (fields map { field => s"$field={$field}" } mkString " AND ")
  }

  def deleteWith(table: String, params: Seq[(String, String)])(implicit c: Connection): Int = {
    val paramsString =
      params
        .map(couple => couple._1 + "::text = {" + couple._1 + "}")
        .mkString(" AND ")

    // Every value is bound as a string, compared with the column's text; the result is the deleted row count.
    SQL("DELETE FROM " + table + " WHERE " + paramsString)
      .on(params.map(couple => NamedParameter(couple._1, couple._2)): _*)
      .executeUpdate()
  }

  /**
   * Runs one delete per entry, in the given order.
   */
  def deleteAll(allParams: Seq[(String, Seq[(String, String)])])(implicit c: Connection): Unit =
    allParams.foreach(couple => deleteWith(couple._1, couple._2))

}
