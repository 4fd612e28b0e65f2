package fr.belrabex.daeau.catchment.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.catchment.anorms.AnormSDAGEDao
import fr.belrabex.daeau.catchment.domain.SDAGEInput
import fr.belrabex.daeau.catchment.model.SDAGE

/**
  * Give methods to access to the SDAGE database
  */
@ImplementedBy(classOf[AnormSDAGEDao])
trait SDAGEDao {
  /** Getting all the SDAGE of a catchment by it's identifier */
  def get(id: Int) : Seq[SDAGE]
  /** Getting all the SDAGE of a catchment by it's identifier with a given connection */
  def getWC(id: Int)(implicit c: Connection) : Seq[SDAGE]
  /** Getting all the last active SDAGE */
  def getAllLastActive : Seq[SDAGE]
  /** Insert SDAGE of a selected catchment inside the database */
  def insert(id: Int, sdages: Seq[SDAGEInput]) : Int
  /** Insert SDAGE of a selected catchment inside the database with a given connection */
  def insertWC(id: Int, sdages: Seq[SDAGEInput])(implicit c: Connection) : Int
  /** Delete SDAGE of a selected catchment from the database */
  def delete(id: Int) : Int
  /** Delete SDAGE of a selected catchment from the database with a given connection */
  def deleteWS(id: Int)(implicit c: Connection) : Int
}
