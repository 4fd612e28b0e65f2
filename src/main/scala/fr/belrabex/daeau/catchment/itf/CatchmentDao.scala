package fr.belrabex.daeau.catchment.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.catchment.anorms.AnormCatchmentDao
import fr.belrabex.daeau.catchment.domain.{CatchmentInput, CatchmentOutput, CatchmentWithLinkOutput}
import fr.belrabex.daeau.catchment.model.Catchment

/**
  * Give methods to access to the Catchment database
  */
@ImplementedBy(classOf[AnormCatchmentDao])
trait CatchmentDao {
  /** Getting a catchment by it's identifier */
  def get(id: Int): Option[Catchment]
  /** Getting a catchment by it's identifier with the final result is a CatchmentWithLinkOutput */
  def getWithLink(id: Int): Option[CatchmentWithLinkOutput]
  /** Getting a catchment with a given connection by it's identifier */
  def getWC(id: Int)(implicit c: Connection): Option[Catchment]
  /** Getting all the catchment from the database */
  def getAll: Seq[CatchmentOutput]
  /** Insert a catchment inside the database */
  def insert(catchment: CatchmentInput): (Int, Int)
  /** Update an existing catchment */
  def update(id: Int, catchment: CatchmentInput): Int
  /** Delete an existing catchment from the database */
  def delete(id: Int): Int
}
