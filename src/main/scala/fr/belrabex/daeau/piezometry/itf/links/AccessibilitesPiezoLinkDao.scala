/*
 * Declares writes of accessibility localisation text for a piezometer in three forms: text alone,
 * text with a condition code, and text with a condition code, optional start and end dates, an
 * order number and an id. Each plain method pairs with a WC twin that takes the caller's implicit
 * Connection.
 */
package fr.belrabex.daeau.piezometry.itf.links

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.links.AnormAccessibilitesPiezoLinkDao
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormAccessibilitesPiezoLinkDao])
trait AccessibilitesPiezoLinkDao {
  def setLocalisation(localisation: String, piezoId: Int): Int
  def setLocalisationWC(localisation: String, piezoId: Int)(implicit c: Connection): Int
  def setLocalisationSandre(localisations: String, codecondition: Int, piezoId: Int, dtedebut: Option[DateTime],
                            dtefin: Option[DateTime], noordre: Int, id: Int): Int
  def setLocalisationSandreWC(localisations: String, codecondition: Int, piezoId: Int, dtedebut: Option[DateTime],
                              dtefin: Option[DateTime], noordre: Int, id: Int)(implicit c: Connection): Int
  /**
   * Overloads the two-argument setLocalisation with an extra codecondition, so callers pick the
   * form by the data they hold.
   */
  def setLocalisation(localisations: String, codecondition: Int, piezoId:Int): Int
  def setLocalisationWC(localisations: String, codecondition: Int, piezoId: Int)(implicit c: Connection): Int
}
