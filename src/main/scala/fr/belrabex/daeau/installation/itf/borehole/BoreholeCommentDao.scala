/*
 * Reads, deletes and replaces the borehole comments of one installation; WC variants run on the
 * caller's implicit Connection so that several calls can share it.
 */
package fr.belrabex.daeau.installation.itf.borehole

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.borehole.AnormBoreholeCommentDao
import fr.belrabex.daeau.installation.model.borehole.BoreholeComment

/**
 * Without an explicit binding, Guice injects AnormBoreholeCommentDao for this trait.
 */
@ImplementedBy(classOf[AnormBoreholeCommentDao])
trait BoreholeCommentDao {
  def get(installationId: Int) : Seq[BoreholeComment]
  def deleteAll(installationId : Int, user: String) : Int
  def updateAll(installationId : Int, boreholeComments : Seq[BoreholeComment]) : Int
  def updateAllWC(installationId : Int, boreholeComments : Seq[BoreholeComment])(implicit c: Connection) : Int
  def deleteAllWC(installationId : Int)(implicit c: Connection) : Int
}
