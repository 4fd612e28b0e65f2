/*
 * Declares lookup and replacement of chart scale options by piezometer code. Guice binds it to the
 * anorm implementation when no other binding is given.
 */
package fr.belrabex.daeau.piezometry.chartOptions

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormPiezometerChartOptionsDao])
trait PiezometerChartOptionsDao {
  def getOptions(piezometerCode: String): Seq[PiezometerChartOptions]
  def update(piezometerCode: String, options: Seq[PiezometerChartOptions]): Int
}
