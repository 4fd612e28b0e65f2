/*
 * Mirrors the Assolement store's operations for ZoneSurface records, with reads by territory or in
 * full and writes singly or in batches.
 */
package fr.belrabex.daeau.territory.assolement.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.assolement.anorms.AnormZoneSurfaceDao
import fr.belrabex.daeau.territory.assolement.model.ZoneSurface

/**
 * Guice injects AnormZoneSurfaceDao for this trait unless an explicit binding overrides it.
 */
@ImplementedBy(classOf[AnormZoneSurfaceDao])
trait ZoneSurfaceDao {

  def getByTerritoryId(territoryId: Int): Seq[ZoneSurface]
  def getAll(): Seq[ZoneSurface]
  def insert(zonesSurfaces: ZoneSurface): Int
  def insertAll(zonesSurfaces: Seq[ZoneSurface]): Option[Int]
  def update(zonesSurfaces: ZoneSurface): Int
  def delete(zonesSurfaces: ZoneSurface): Int
  def deleteByTerritoryId(territoryId: Int): Option[Int]

}
