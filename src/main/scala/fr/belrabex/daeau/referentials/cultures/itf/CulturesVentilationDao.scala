/*
 * Declares data access for culture ventilations, which are keyed by a culture id together with a
 * year. Lookups, inserts and updates come in a plain form, and most also have a WC form that takes
 * an implicit Connection.
 */
package fr.belrabex.daeau.referentials.cultures.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormCulturesVentilationDao
import fr.belrabex.daeau.referentials.cultures.model.CultureVentilation

@ImplementedBy(classOf[AnormCulturesVentilationDao])
trait CulturesVentilationDao {
  def get(cultureId: Long, year: Int): Option[CultureVentilation]
  /**
   * WC methods all run on the caller's implicit Connection, so several of these calls can share
   * one connection.
   */
  def getWC(cultureId: Long, year: Int)(implicit c: Connection): Option[CultureVentilation]
  def getByCulture(cultureId: Long): Seq[CultureVentilation]
  def getByCultureWC(cultureId: Long)(implicit c: Connection): Seq[CultureVentilation]
  def getAll(): Seq[CultureVentilation]
  def insert(cultureVentilation: CultureVentilation): Int
  def insertWC(cultureVentilation: CultureVentilation)(implicit c: Connection): Int
  def insertMultiple(culturesVentilations: Seq[CultureVentilation]): Int
  def update(cultureVentilation: CultureVentilation): Int
  def updateWC(cultureVentilation: CultureVentilation)(implicit c: Connection): Int
}
