/*
 * Fetches the materiel of one piezometry campaign, identified by a Double id, as a single
 * MaterielCampaign. Guice binds the trait to AnormMaterielPiezometryCampaignDao.
 */
package fr.belrabex.daeau.materiel.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMaterielPiezometryCampaignDao
import fr.belrabex.daeau.materiel.domain.model.MaterielCampaign

@ImplementedBy(classOf[AnormMaterielPiezometryCampaignDao])
trait MaterielPiezometryCampaignDao  {

  def getPiezometryCampaignMateriels(idCampaign: Double) : MaterielCampaign

}
