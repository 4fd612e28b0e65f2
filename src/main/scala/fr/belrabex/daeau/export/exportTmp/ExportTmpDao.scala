/*
 * Contract for export_tmp storage, bound by Guice to AnormExportTmpDao by default; create returns
 * the new id, other Int results are row counts.
 */
package fr.belrabex.daeau.export.exportTmp

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormExportTmpDao])
trait ExportTmpDao {
  def getAll(): Seq[ExportTmp]

  def create(tmp: ExportTmp): Int

  def get(stationType: String, user: String): Seq[ExportTmp]

  def getWaitingExports(): Seq[ExportTmp]

  def setProgress(idExport: Int, progress: Double): Int

  def update(tmp: ExportTmp): Int

  def delete(idExport: Int): Int
}
