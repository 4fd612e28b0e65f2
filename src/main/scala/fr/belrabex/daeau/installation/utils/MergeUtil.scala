/*
 * Prefers val2 when it is defined and falls back to val1 otherwise.
 */
package fr.belrabex.daeau.installation.utils

object MergeUtil {

  def mergeValue[T](val1: Option[T], val2: Option[T]): Option[T] = {
    if(val2.isDefined) val2
    else if(val1.isDefined) val1
    else None
  }
}
