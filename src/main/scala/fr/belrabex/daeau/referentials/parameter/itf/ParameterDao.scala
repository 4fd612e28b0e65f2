/*
 * Declares the data-access contract for parameters: lookups, counts, creation, updates, code
 * replacement, deletion, purging and synchronisation of ParametreSandre lists. Guice supplies
 * AnormParameterDao wherever the trait is injected. Variants ending in WC or WithConnection take
 * an implicit java.sql.Connection from the caller, so several calls can share one connection the
 * caller already holds.
 */
package fr.belrabex.daeau.referentials.parameter.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.parameter.anorm.AnormParameterDao
import fr.belrabex.daeau.referentials.parameter.domain._

/**
 * Without an explicit binding in a Guice module, Guice falls back to this default implementation.
 */
@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  def getAllParameterEDILABO(campaignId : Double, paramId : Seq[String]) : Seq[ParameterEDILABO]
  def getAllParameterEDILABO(campaignId : Double) : Seq[ParameterEDILABO]
  def getAll() : Seq[Parameter]
  def getAllInstallationParameters() : Seq[ParameterLight]
  def getAllLight() : Seq[ParameterLight]
  def get(code: String): Option[Parameter]
  def getWC(code: String)(implicit c: Connection): Option[Parameter]
  def getCalculateParameter(): Seq[Parameter]
  def getCount(): Int
  def update(parameter: Parameter): Int
  def updateWC(parameter: Parameter)(implicit c: Connection): Int
  def purge(user: String): Int
  def replace(code: String, newCode: String): Int
  def delete(code : String) : Int
  def getCountDelete(code : String) : Int
  def create(parameter : ParameterInput) : (String, Int)
  def createWC(parameter : ParameterInput)(implicit c: Connection) : (String, Int)
  def synchro(listParam: Seq[ParametreSandre], insertandupdate: Boolean): (Int, Int)
  def updateWithConnection(param: ParametreSandre)(implicit c: Connection) : Int
  def insertWithConnection(param: ParametreSandre)(implicit c: Connection) : (Int, Int)
  /**
   * These overloads take ParametreSandre and are chosen by argument type at compile time, apart
   * from update(Parameter) and create(ParameterInput).
   */
  def update(param: ParametreSandre) : Int
  def insert(param: ParametreSandre) : (Int, Int)
  def getCodeParametre(id: String): Option[String]
  def getCodeParametreBycodeSiseau(id: String) : Option[String]
  def getMaxCodeParametre : Double
}
