/*
 * Declares the data-access contract for parameter groups and for links between parameters and
 * groups. Each has list, single lookup, insert, update and delete, plus usage listing and
 * synchronisation from GroupeParametreSandre records. Guice binds it to AnormParameterGroupDao by
 * default.
 */
package fr.belrabex.daeau.referentials.parameter.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.parameter.anorm.AnormParameterGroupDao
import fr.belrabex.daeau.referentials.parameter.domain.GroupeParametreSandre
import fr.belrabex.daeau.referentials.parameter.model.{ParameterGroup, ParameterGroupLink, ParameterGroupUsage}

@ImplementedBy(classOf[AnormParameterGroupDao])
trait ParameterGroupDao {
  def getAllParameterGroupLink(): Seq[ParameterGroupLink]
  def getParameterGroupLink(code : String) : Option[ParameterGroupLink]
  def insertParameterGroupLink(parameterGroup : ParameterGroupLink) : Int
  def updateParameterGroupLink(parameterGroup : ParameterGroupLink) : Int
  def deleteParameterGroupLink(code : String) : Int
  def getAllParameterGroup(): Seq[ParameterGroup]
  /**
   * Groups are keyed by an Int code, whereas links are looked up and deleted by a String code.
   */
  def getParameterGroup(code : Int) : Option[ParameterGroup]
  def insertParameterGroup(group : ParameterGroup) : Int
  def updateParameterGroup(group : ParameterGroup) : Int
  def deleteParameterGroup(code : Int) : Int
  def getAllParameterGroupUsages(): Seq[ParameterGroupUsage]
  def synchro(listGroupParam: Seq[GroupeParametreSandre], insertandupdate: Boolean): (Int, Int)
}
