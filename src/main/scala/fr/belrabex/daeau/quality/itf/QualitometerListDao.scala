/*
 * Queries qualitometer list data by taxon code or by job name within a Joda DateTime range. Guice
 * binds the Anorm implementation by default.
 */
package fr.belrabex.daeau.quality.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerListDao
import fr.belrabex.daeau.quality.domain.output.QualitometerListOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormQualitometerListDao])
trait QualitometerListDao {
  /**
   * Needs an implicit Connection from the caller, unlike the plural form, which returns a Seq of
   * Options that callers must unwrap.
   */
  def getQualitometerByTaxon(codeQualito: Double, codeTaxon: String)(implicit c:Connection): Option[QualitometerListOutput]

  def getQualitometersByTaxon(codeQualito: Seq[Double], codeTaxon: String): Seq[Option[QualitometerListOutput]]

  def getQualitometersCodeByJob(name: String, startDate: DateTime, endDate: DateTime): Seq[Double]
}
