/*
 * Turns a level reading into a threshold label and colour: normal thresholds are checked first,
 * and overrun thresholds only when there are no normal ones.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.station.threshold.StationThreshold

object ThresholdUtil {
  /**
   * The Double is truncated to a list index, so 2.7 gives "green", and it must fall between 0 and
   * 15.
   */
  def thresholdColor(colorNb : Double) : String = {
    Seq("black", "blue", "green", "cyan", "red", "darkmagenta", "yellow", "white", "grey", "lightblue", "lightgreen",
      "lightcyan", "indianred", "magenta", "lightyellow", "whitesmoke")(colorNb.toInt)
  }

  def getThresholdName(thresholds: Seq[StationThreshold], valueNGF: Option[Double]): (Option[String], Option[Double]) = {
    if(thresholds.isEmpty || valueNGF.isEmpty)
      (None, None)
    else {
      // thresholds flagged "1" are overrun thresholds, the others are normal ones
      val (overrunThresholds, normalThresholds) = thresholds.partition(_.isOverrunThreshold.getOrElse("") == "1")
      if (normalThresholds.nonEmpty) {
        // A missing value counts as 0.0. With thresholds 10 and 12 and a reading of 9, both match,
        // and the lowest, 10, gives "< " plus its name.
        val foundThresholds = normalThresholds.filter(_.value.getOrElse(0.0) > valueNGF.get)
        if (foundThresholds.nonEmpty) {
          (Some("< " + foundThresholds.minBy(_.value).name.getOrElse("")), foundThresholds.minBy(_.value).color)
        } else {
          (None, None)
        }
      }
      else if (overrunThresholds.nonEmpty) {
        // The highest overrun threshold below the reading wins, prefixed with "> ".
        val foundThresholds = overrunThresholds.filter(_.value.getOrElse(0.0) < valueNGF.get)
        if (foundThresholds.nonEmpty) {
          (Some("> " + foundThresholds.maxBy(_.value).name.getOrElse("")), foundThresholds.maxBy(_.value).color)
        } else {
          (None, None)
        }
      } else {
        (None, None)
      }
    }
  }
}
