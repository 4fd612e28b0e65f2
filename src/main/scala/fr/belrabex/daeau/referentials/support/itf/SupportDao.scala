/*
 * Declares the data-access contract for supports, which Guice resolves to AnormSupportDao when no
 * other binding is given. Most operations come in two forms, one taking no connection and one
 * taking a java.sql.Connection implicitly, so a caller can run several steps on a single
 * connection it holds.
 */
package fr.belrabex.daeau.referentials.support.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.support.anorm.AnormSupportDao
import fr.belrabex.daeau.referentials.support.domain.{Support, SupportEDILABO, SupportInput, SupportLight, SupportSandre}

@ImplementedBy(classOf[AnormSupportDao])
trait SupportDao {
  def getAllSupportEDILABO(campaignId :Double, paramId: Seq[String]): Seq[SupportEDILABO]
  def getAllSupportEDILABO(campaignId :Double): Seq[SupportEDILABO]
  def getFractionSupportMap(): Map[String, String]
  def getAll(): Seq[Support]
  def getAllLight(): Seq[SupportLight]
  def get(code: String) : Option[Support]
  def getCount(): Int
  def insert(support: Support) : Int
  def update(support: Support) : Int
  def purge() : Int
  def replace(code: String, newCode: String): Int
  def delete(code: String): Int
  def getCountDelete(code: String): Int
  def create(support: SupportInput): (String, Int)
  /**
   * Unlike create, this takes its connection from the caller's implicit scope, so it can share
   * that connection with other statements.
   */
  def createWC(support: SupportInput)(implicit c: Connection): (String, Int)
  def updateWithConnection(support: SupportSandre)(implicit c: Connection): Int
  def insertWithConnection(support: SupportSandre)(implicit c: Connection): Int
  def updateWithConnection(support: Support)(implicit c: Connection): Int
  def insertWithConnection(support: Support)(implicit c: Connection): Int
  def synchro(listSupport: Seq[SupportSandre], insertandupdate: Boolean): (Int, Int)
}
