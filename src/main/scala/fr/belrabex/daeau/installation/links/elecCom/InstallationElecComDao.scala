/*
 * Declares reading and replacing an installation's electricity and communication entries, with WC
 * forms that run on a caller's connection; Guice binds it to AnormElecCom.
 */
package fr.belrabex.daeau.installation.links.elecCom

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormElecCom])
trait InstallationElecComDao {
  def getElecComs(idStation: Long) : Seq[ElecCom]
  def getElecComsWC(idStation: Long)(implicit c: Connection): Seq[ElecCom]
  def updateElecComs(idStation: Long, elecComs: Seq[ElecCom]): Int
  def updateElecComsWC(idStation: Long, elecComs: Seq[ElecCom])(implicit c: Connection): Int
}
