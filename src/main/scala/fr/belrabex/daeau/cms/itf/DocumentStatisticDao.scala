/*
 * Contract for document statistics records: create one from a DocumentStatisticInput, or read them
 * all, by login, or by module name.
 */
package fr.belrabex.daeau.cms.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormDocumentStatisticDao
import fr.belrabex.daeau.cms.domain.DocumentStatistic
import fr.belrabex.daeau.cms.domain.input.DocumentStatisticInput

@ImplementedBy(classOf[AnormDocumentStatisticDao])
trait DocumentStatisticDao {
  def getByLogin(login: String): Seq[DocumentStatistic]

  def getAll(): Seq[DocumentStatistic]

  def getByModule(module: String): Seq[DocumentStatistic]

  def create(docStatInput: DocumentStatisticInput): Int
}
