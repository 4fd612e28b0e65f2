/*
 * Declares the data access contract for contributor records: lookups by code, id, SIRET, name or
 * contact details, listings and counts, and inserts, updates, deletes, replacements and
 * synchronization of Sandre contributors. Several operations come in pairs, where the variant
 * suffixed WC or WithConnection takes an implicit java.sql.Connection so that a caller can run it
 * on a connection it already holds.
 */
package fr.belrabex.daeau.referentials.contributor.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.contributor.anorms.AnormContributorsDao
import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.model._

/**
 * Guice injects AnormContributorsDao wherever a ContributorsDao is requested and no explicit
 * binding exists; a module binding overrides this default.
 */
@ImplementedBy(classOf[AnormContributorsDao])
trait ContributorsDao {

  def createContributors(contributors:Seq[ContributorLight], user: Option[String]):Seq[ContributorLight]

  def getAllLight(): Seq[ContributorLight]

  def getAllWithSandreCode(): Seq[ContributorLight]

  def getContributorWithSiret(siret:String):Seq[ContributorLight]

  def update(intervenant: ContributorSandre, user: Option[String]): Int

  /**
   * insert is overloaded: this ContributorSandre version returns Int, while the ContributorInput
   * version below returns Option[Long]. The compiler picks the version from the argument's static
   * type.
   */
  def insert(intervenant: ContributorSandre, user: Option[String]): Int

  def get(code: String): Option[Contributor]

  def getWithId(id: Int): Option[ContributorWithLinks]

  def getCodes(): Seq[ContributorCode]

  /**
   * Returns the same type as getCodes, but uses whichever Connection is in implicit scope at the
   * call site.
   */
  def getCodesWC()(implicit connection: Connection): Seq[ContributorCode]

  def getCodesWithIds(ids: Seq[Int]): Seq[ContributorCode]

  def getCodesWithIdsWC(ids: Seq[Int])(implicit connection: Connection): Seq[ContributorCode]

  def getWithSiret(siret: String): Option[Contributor]

  def getMax(): Int

  def getAll(): Seq[Contributor]

  def getContributorsTable(input:ContributorTableInput):Seq[ContributorTableLine]

  def getProducers(): Seq[Contributor]

  def insertWithId(contributor: Contributor, user: Option[String]): Contributor

  def insert(contributor: ContributorInput, user: Option[String]): Option[Long]

  def findStationContributors(id: Int, linkTable: String, codeDefinition: String): Seq[Contributor]

  def getCount(): Int

  def update(id: Long, contributor: ContributorInput, user: Option[String]): Int

  def delete(code: Int): Int

  def getCountDelete(code: Int):Int

  def purge(): Int

  def replace(code: Int, newCode: Int): Int

  /**
   * Takes a batch of Sandre contributors and a Boolean flag, and returns a pair of Int values.
   */
  def synchro(listIntervenant: Seq[ContributorSandre], insertandupdate: Boolean, user: Option[String]): (Int, Int)

  def updateWithConnection(inter: ContributorSandre, user: Option[String])(implicit c: Connection): Int

  def insertWithConnection(inter: ContributorSandre, user: Option[String])(implicit c: Connection): Int

  def existByMmemonique(mmeno : String) :Boolean

  def existByNom(name : String) : Boolean

  def getByNom(name : String) : Option[Long]

  /**
   * Unlike most writers here, takes the user as a plain String, plus an optional job execution id.
   */
  def insertLigth(name : String, user: String, jobExecutionId : Option[Long]) : Int

  def existByNomAndEmailAndTel(name: String, email: Option[String],tel: Option[String]) : Boolean

  def insertwithContact(intervenant: ContributorSandre, user: Option[String]): (Int, Int)

  def insertwithContactWC(inter: ContributorSandre, user: Option[String])(implicit c: Connection): (Int,Int)

  def existMyCommune(commune:String,cp:String) : Boolean

  def getByNomAndEmailAndTel(name: String, email: Option[String],tel: Option[String]) : Option[Long]

  def updateLocalisation(user: String, id: String, x: Double, y: Double, projection: Double) : Int

  def updateAdres(req: String, siret: String):Int

}
