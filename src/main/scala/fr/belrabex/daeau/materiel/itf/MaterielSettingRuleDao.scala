/*
 * Lists every materiel setting rule and creates a batch of them for a given user, with Guice
 * binding the trait to AnormMaterielSettingRule.
 */
package fr.belrabex.daeau.materiel.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMaterielSettingRule
import fr.belrabex.daeau.materiel.domain.model.MaterielSettingRule

@ImplementedBy(classOf[AnormMaterielSettingRule])
trait MaterielSettingRuleDao {

  def getAll(): Seq[MaterielSettingRule]

  def create(rules: Seq[MaterielSettingRule], user: String): Int
}
