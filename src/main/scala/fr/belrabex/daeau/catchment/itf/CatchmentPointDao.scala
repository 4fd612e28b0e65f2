package fr.belrabex.daeau.catchment.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.catchment.anorms.AnormCatchmentPointDao
import fr.belrabex.daeau.catchment.domain.CatchmentPointInput
import fr.belrabex.daeau.catchment.model.CatchmentPoint

/**
  * Give methods to access to the CatchmentPoint database
  */
@ImplementedBy(classOf[AnormCatchmentPointDao])
trait CatchmentPointDao {
  /** Getting all the catchment points by it's identifier */
  def get(id: Int) : Seq[CatchmentPoint]
  /** Getting all the catchment points by it's identifier with a given connection */
  def getWC(id: Int)(implicit c: Connection) : Seq[CatchmentPoint]
  /** Getting all the catchments points from the database */
  def getAll() : Seq[CatchmentPoint]
  /** Insert catchment points for a selected catchment inside the database */
  def insert(id: Int, catchmentPoints: Seq[CatchmentPointInput]) : Int
  /** Insert catchment points for a selected catchment inside the database with a given connection */
  def insertWC(id: Int, catchmentPoints: Seq[CatchmentPointInput])(implicit c: Connection) : Int
  /** Delete all catchment points for a selected catchment from the database */
  def delete(id: Int) : Int
  /** Delete all catchment points for a selected catchment from the database with a given connection */
  def deleteWC(id: Int)(implicit c: Connection) : Int
}
