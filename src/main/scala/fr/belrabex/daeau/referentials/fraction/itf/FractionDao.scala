/*
 * Declares fraction data access: reading full, light or single records and counts, writing either
 * Fraction or FractionSandre forms, replacing or deleting codes, purging, and batch synchro of
 * FractionSandre lists.
 */
package fr.belrabex.daeau.referentials.fraction.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.fraction.anorms.AnormFractionDao
import fr.belrabex.daeau.referentials.fraction.model.{Fraction, FractionInput, FractionLight, FractionSandre}

/**
 * Guice injects AnormFractionDao wherever FractionDao is requested, unless a module binds another
 * implementation.
 */
@ImplementedBy(classOf[AnormFractionDao])
trait FractionDao {
  def getAll() : Seq[Fraction]
  def getAllLight(): Seq[FractionLight]
  def get(code: String): Option[Fraction]
  def getCount(): Int

  def update(fraction: Fraction): Int
  def update(fraction: FractionSandre): Int
  def insert(fraction: Fraction): (String, Int)
  def insert(fraction: FractionSandre): (String, Int)
  def purge(): Int
  def replace(code: String, newCode: String): Int
  def delete(code: String): Int
  def getCountDelete(code: String): Int
  def create(fraction: FractionInput): (String,Int)

  /**
   * These variants use the caller's implicit Connection, so the caller can run several writes on
   * one connection it owns.
   */
  def createWC(fraction: FractionInput)(implicit c: Connection): (String,Int)
  def updateWithConnection(fraction: FractionSandre)(implicit c: Connection): Int
  def updateWithConnection(fraction: Fraction)(implicit c: Connection): Int
  def insertWithConnection(fraction: FractionSandre)(implicit c: Connection): (String,Int)
  def synchro(listFraction : Seq[FractionSandre], insertandupdate : Boolean) : (Int,Int)
}
