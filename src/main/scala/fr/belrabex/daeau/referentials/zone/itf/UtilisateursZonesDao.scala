/*
 * Declares storage operations pairing logins with integer zone ids: lookups by one or several
 * logins, one-pair inserts, and deletions.
 */
package fr.belrabex.daeau.referentials.zone.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.zone.anorms.AnormUtilisateursZonesDao

/**
 * Guice uses this default implementation unless a module binds the trait otherwise.
 */
@ImplementedBy(classOf[AnormUtilisateursZonesDao])
trait UtilisateursZonesDao {
  def getByLogin(login: String): Seq[Int]

  def getByMultipleLogin(logins: Seq[String]): Seq[Int]

  def insert(login: String, zoneId: Int): Int

  def deleteByLogin(login: String): Int

  def deleteByZoneId(zoneId: Int): Int

  def deleteMultipleZones(zonesIds: Seq[Int]): Int
}
