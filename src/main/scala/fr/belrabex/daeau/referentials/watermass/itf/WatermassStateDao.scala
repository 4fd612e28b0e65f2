package fr.belrabex.daeau.referentials.watermass.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.watermass.anorms.AnormWatermassStateDao
import fr.belrabex.daeau.referentials.watermass.model.WatermassState

/**
 * Guice binds this trait to AnormWatermassStateDao unless a module overrides it. A state is keyed
 * by the watermass id, a String, plus a state id that delete takes as a Double.
 */
@ImplementedBy(classOf[AnormWatermassStateDao])
trait WatermassStateDao {

  /**
   * Get the watermasses states
   * @param id identifier of the watermass
   * @return seq of watermass states
   */
  def getStates(id: String): Seq[WatermassState]

  /**
   * Update a watermass state
   * @param state
   * @return 1 id success
   */
  def update(state: WatermassState): Int

  /**
   * Create a watermass state
   * @param state watermass to create
   * @return 1 if success
   */
  def create(state: WatermassState): Int

  /**
   * Remove a state from a watermass
   * @param watermassId identifier of the watermass
   * @param stateId identifier of the state
   * @return 1 if success
   */
  def delete(watermassId: String, stateId: Double): Int
}
