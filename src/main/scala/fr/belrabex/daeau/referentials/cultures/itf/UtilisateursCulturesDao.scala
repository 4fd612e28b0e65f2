/*
 * Declares access to the links between user logins and culture ids: reading the culture ids for
 * one or several logins, adding a link, and deleting links by login or by culture ids.
 */
package fr.belrabex.daeau.referentials.cultures.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormUtilisateursCulturesDao

@ImplementedBy(classOf[AnormUtilisateursCulturesDao])
trait UtilisateursCulturesDao {
  def getByLogin(login: String): Seq[Int]
  def getByMultipleLogin(logins: Seq[String]): Seq[Int]
  def insert(login: String, cultureId: Int): Int
  def deleteByLogin(login : String): Int
  def deleteByCultureId(cultureId : Int): Int
  def deleteMultipleCultures(culturesIds : Seq[Int]): Int
}
