/*
 * Contract for reading data types overall, per project or per station family, and for setting a
 * project's data types.
 */
package fr.belrabex.daeau.station.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.station.anorms.AnormDataTypeDao
import fr.belrabex.daeau.station.model.DataType

/**
 * Guice injects AnormDataTypeDao wherever this trait is requested without an explicit binding.
 */
@ImplementedBy(classOf[AnormDataTypeDao])
trait DataTypeDao {
  def getAllDataTypes(): Seq[DataType]
  def getDataTypesByProject(project: String): Seq[DataType]
  def setDataTypesByProject(project: String, dataTypes: Seq[DataType]): Int
  def getPiezoDataTypes(): Seq[DataType]
  def getPluvioDataTypes(): Seq[DataType]
  def getHydroDataTypes(): Seq[DataType]
}
