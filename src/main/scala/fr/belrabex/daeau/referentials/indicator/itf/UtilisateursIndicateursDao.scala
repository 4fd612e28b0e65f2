/*
 * Declares storage of login-to-indicator-id links: reading ids for one or several logins,
 * inserting a pair, and deleting by login or by indicator ids.
 */
package fr.belrabex.daeau.referentials.indicator.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.indicator.anorms.AnormUtilisateursIndicateursDao

/**
 * Guice defaults to AnormUtilisateursIndicateursDao.
 */
@ImplementedBy(classOf[AnormUtilisateursIndicateursDao])
trait UtilisateursIndicateursDao {
  def getByLogin(login: String): Seq[Int]
  def getByMultipleLogin(logins: Seq[String]): Seq[Int]
  def insert(login: String, indicateurId: Int): Int
  def deleteByLogin(login:String): Int
  def deleteByIndicateurId(indicateurId: Int): Int
  def deleteMultipleIndicateurs(indicateursIds: Seq[Int]): Int
}
