/*
 * Declares how a piezometer is linked to a function code. Every operation runs on a
 * caller-supplied implicit Connection, and Guice binds the trait to AnormStationFonctionDao by
 * default.
 */
package fr.belrabex.daeau.piezometry.itf.links

import java.sql.Connection
import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.links.fonction.AnormStationFonctionDao

@ImplementedBy(classOf[AnormStationFonctionDao])
trait LinkPiezoFunctionDao {

  def getCount(piezoId: Int)(implicit c: Connection): Int

  def update(piezoId: Int, function: Int)(implicit c: Connection):Int

  def insert(piezoId: Int, function: Int)(implicit c: Connection): Int

  def setFunction(piezoId: Int, function: Int)(implicit c: Connection):Int
}
