/*
 * Read-only department lookup contract, which Guice binds to AnormDepartmentDao unless another
 * binding overrides it.
 */
package fr.belrabex.daeau.referentials.department.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.department.anorms.AnormDepartmentDao
import fr.belrabex.daeau.referentials.department.model.Department

@ImplementedBy(classOf[AnormDepartmentDao])
trait DepartmentDao {
  def getAll(): Seq[Department]
}
