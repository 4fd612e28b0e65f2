/*
 * Contract for storing distribution units: reading them whole, by id list, with their towns, or as
 * codes or ids, looking one up by numeric id or by code, writing them, and listing downstream
 * units. Callers depend only on this trait, so another storage can be plugged in.
 */
package fr.belrabex.daeau.distribution_unit.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.distribution_unit.anorms.AnormDistributionUnitDao
import fr.belrabex.daeau.distribution_unit.domain.DistributionUnit
import fr.belrabex.daeau.distribution_unit.domain.input.DistributionUnitInput
import fr.belrabex.daeau.distribution_unit.domain.output.DistributionUnitOutput
import fr.belrabex.daeau.distribution_unit.model.DownstreamDistribUnit
import fr.belrabex.daeau.station.domain.input.GenericStation

/**
 * Guice uses the Anorm implementation whenever no explicit binding for this trait exists.
 */
@ImplementedBy(classOf[AnormDistributionUnitDao])
trait DistributionUnitDao {
  def getAll() : Seq[DistributionUnit]

  def getAll(ids: Seq[Int]) : Seq[DistributionUnit]

  def getAllWithTowns() : Seq[DistributionUnitOutput]

  def getAllWithTowns(ids: Seq[Int]) : Seq[DistributionUnitOutput]

  def getAllCodes() : Seq[GenericStation]

  def getIds() : Seq[Int]

  def get(id: Int) : Option[DistributionUnitOutput]

  def get(code: String): Option[DistributionUnit]

  def exists(code: String) : Boolean

  def insert(distributionUnit: DistributionUnitInput) : Option[(Int, Int)]

  def update(distributionUnit: DistributionUnitInput, id: Int) : Int

  def delete(id: Int) : Int

  def getAllDownstreamCaptureUDI(): Seq[DownstreamDistribUnit]

  def getDownstreamUDI(code: Int): Seq[DownstreamDistribUnit]
}
