/*
 * Manages materiel types, where each method except getAll and update is scoped by a field string
 * and most address entries by a code. Besides single create, update, delete and close, it offers
 * createAll for a batch and Connection-taking variants, createWithConnection and
 * deteteAllWithConnection, for callers that hold a connection. Guice binds the trait to
 * AnormMaterielTypeDao.
 */
package fr.belrabex.daeau.materiel.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMaterielTypeDao
import fr.belrabex.daeau.materiel.domain.Input.MaterielTypeInput
import fr.belrabex.daeau.materiel.domain.model.MaterielType

@ImplementedBy(classOf[AnormMaterielTypeDao])
trait MaterielTypeDao {

  def getAll : Seq[MaterielType]

  def get(field : String): Seq[MaterielType]

  def get(field: String, code: Int) : Option[MaterielType]

  def update(materielType: MaterielType) : Int

  def create(MaterielTypeInput: MaterielTypeInput, field: String) : (Int, Int)

  def delete(field: String, code: Int) : Int

  def closeType(field: String, code: Int) : Int

  /**
   * Here code is a String, unlike the Int code taken by get, delete and closeType.
   */
  def exist(field: String,code: String): Boolean

  def getId(field: String, code: String): Option[Int]

  def createWithConnection(materialType: MaterielTypeInput, field: String, user: String)(implicit c: Connection): Int

  def createAll(materialTypes: Seq[MaterielTypeInput], field: String, user: String): Int

  def deteteAllWithConnection(field: String)(implicit c: Connection): Int
}
