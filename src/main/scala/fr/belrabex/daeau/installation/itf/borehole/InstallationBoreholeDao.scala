/*
 * Declares reads, inserts, updates and deletes of installation boreholes, either bare
 * (InstallationBorehole) or with their links (BoreholeWithLinks, BoreholeLinks). Each WC method
 * takes the caller's implicit Connection, so a caller can group several steps in one transaction.
 */
package fr.belrabex.daeau.installation.itf.borehole

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationBoreholeDao
import fr.belrabex.daeau.installation.domain.{BoreholeLinks, BoreholeWithLinks}
import fr.belrabex.daeau.installation.model.borehole.InstallationBorehole
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.usages.Usage

/**
 * Guice injects AnormInstallationBoreholeDao unless another binding is given.
 */
@ImplementedBy(classOf[AnormInstallationBoreholeDao])
trait InstallationBoreholeDao {
  def get(id : Int): Option[InstallationBorehole]
  def getWC(id: Int)(implicit c: Connection): Option[InstallationBorehole]
  /**
   * Same lookup as get, but yields BoreholeWithLinks, the type that insert and update take back as
   * input.
   */
  def getWithLinks(id: Int): Option[BoreholeWithLinks]
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[BoreholeWithLinks]
  def getAll() : Seq[InstallationBorehole]
  def insert(borehole: BoreholeWithLinks) : Int
  def insert(borehole: BoreholeWithLinks, user: String) : Int
  def insertWC(borehole: BoreholeWithLinks)(implicit c: Connection) : Int
  def update(borehole: BoreholeWithLinks, user: String) : Int
  def update(borehole: BoreholeWithLinks) : Int
  def updateWC(borehole: BoreholeWithLinks)(implicit c: Connection): Int
  def updateLinks(borehole: BoreholeLinks) : Int
  def updateLinksWC(borehole: BoreholeLinks)(implicit c: Connection) : Int
  def delete(id : Int) : Int
  /**
   * These two return aquifer and usage links as station types and are not scoped to one
   * installation id.
   */
  def getAllBoreholeAquifers(): Seq[StationAquifer]
  def getAllBoreholeUsages(): Seq[Usage]
  def deleteWC(installationId: Int)(implicit c: Connection) : Int
  def deleteBoreholeWC(installationId: Int)(implicit c: Connection) : Int
}
