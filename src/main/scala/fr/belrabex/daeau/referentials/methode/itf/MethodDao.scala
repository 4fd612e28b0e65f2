/*
 * Declares the contract for the method referential keyed by a String code. It covers lookups,
 * counts, update, purge, code replacement, deletion, creation and a batch synchro over a list of
 * methods. Guice uses AnormMethodDao unless another binding is given.
 */
package fr.belrabex.daeau.referentials.methode.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.methode.anorm.AnormMethodDao
import fr.belrabex.daeau.referentials.methode.model.{Method, MethodInput}

@ImplementedBy(classOf[AnormMethodDao])
trait MethodDao {
  def getAll() : Seq[Method]
  def get(code: String): Option[Method]
  def getCount(): Int
  def update(method: Method): Int
  def purge(): Int
  def replace(code: String, newCode: String): Int
  def delete(code : String) : Int
  def getCountDelete(code : String) : Int
  def create(method: MethodInput) : (String, Int)
  def createWC(method: MethodInput)(implicit c : Connection): (String, Int)
  def insert(method: Method): (String, Int)
  /**
   * These two take the caller's Connection as an implicit parameter instead of opening their own.
   */
  def updateWithConnection(method: Method)(implicit c: Connection): Int
  def insertWithConnection(method: Method)(implicit c: Connection): (String, Int)
  def synchro(listMethode: Seq[Method], insertandupdate: Boolean): (Int, Int)
}
