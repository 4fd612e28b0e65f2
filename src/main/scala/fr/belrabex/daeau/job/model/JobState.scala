/*
 * Gathers shared string constants for job markers, volumes, statuses and station ids, so callers
 * use one spelling of each value.
 */
package fr.belrabex.daeau.job.model

object JobState {
  val START_DATA: String = "start_data"
  val END_DATA: String = "end_data"
  val START_CALL_WS: String = "start_call_ws"
  val END_CALL_WS: String = "end_call_ws"
  val VOLUME: String = "volume"
  val VOLUME_ANALYSIS: String = "volume_analysis"
  val VOLUME_SAMPLES: String = "volume_samples"

  // Status
  val ERROR: String = "error"
  /**
   * INFO is spelled out in full as information.
   */
  val INFO: String = "information"
  val WARNING: String = "warning"
  val SUCCESS: String = "success"
  val NOTHING_TO_DO: String = "nothing_to_do"
  val ABORTED: String = "aborted"

  val STATION_IDS: String = "station_ids"
}
