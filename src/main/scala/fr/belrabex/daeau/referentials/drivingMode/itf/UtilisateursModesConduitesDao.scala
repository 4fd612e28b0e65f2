/*
 * Declares how user logins are tied to driving-mode ids: reading the ids linked to one or several
 * logins, adding one link, and removing links by login or by mode id.
 */
package fr.belrabex.daeau.referentials.drivingMode.itf
import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.drivingMode.anorms.AnormUtilisateursModesConduitesDao

/**
 * Unless a module binds otherwise, Guice supplies AnormUtilisateursModesConduitesDao.
 */
@ImplementedBy(classOf[AnormUtilisateursModesConduitesDao])
trait UtilisateursModesConduitesDao {
  def getByLogin(login: String): Seq[Int]

  def getByMultipleLogin(logins: Seq[String]): Seq[Int]

  def insert(login: String, modeConduiteId: Int): Int

  def deleteByLogin(login: String): Int

  def deleteByModeConduiteId(modeConduiteId: Int): Int

  def deleteMultipleModesConduites(modesConduitesIds: Seq[Int]): Int
}
