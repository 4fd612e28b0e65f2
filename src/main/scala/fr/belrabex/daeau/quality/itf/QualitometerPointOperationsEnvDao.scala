/*
 * Write-only contract with a single insert of a point-operation environment record. The record is
 * passed with a typMaj Double, and an Int comes back. Guice defaults to the Anorm implementation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerPointOperationsEnvDao
import fr.belrabex.daeau.quality.model.QualitometerPointOperationsEnv

@ImplementedBy(classOf[AnormQualitometerPointOperationsEnvDao])
trait QualitometerPointOperationsEnvDao {
  def insert(qualitometerPointOpEnv: QualitometerPointOperationsEnv, typMaj: Double):Int
}
