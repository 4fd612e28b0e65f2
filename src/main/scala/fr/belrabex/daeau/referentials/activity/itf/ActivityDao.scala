/*
 * Declares the persistence contract for activities keyed by a string code; Guice injects
 * AnormActivityDao wherever this trait is requested without an explicit binding.
 */
package fr.belrabex.daeau.referentials.activity.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.activity.anorms.AnormActivityDao
import fr.belrabex.daeau.referentials.activity.model.Activity

@ImplementedBy(classOf[AnormActivityDao])
trait ActivityDao {
  def get(code:String):Option[Activity]
  /**
   * Takes its Connection implicitly from the caller's scope, so it can run on a connection the
   * caller already holds.
   */
  def getWC(code:String)(implicit c:Connection):Option[Activity]
  def getAll():Seq[Activity]
  def insert(activity:Activity):Int
  def getCount():Int
  def getCountDelete(code:String):Int
  def update(activity:Activity):Int
  def purge():Seq[String]
  def delete(code:String):Int
  def deleteMultiple(codes:Seq[String]):Int
  def getWithHistoric(code:String):Option[Activity]
}
