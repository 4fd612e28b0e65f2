/*
 * Helpers that drop duplicates from a sequence by a derived key, or index a sequence by a string
 * or integer key.
 */
package fr.belrabex.utils

import scala.collection.mutable

object AlgoUtil {

  def uniqBy[A, B](list: Seq[A], func: (A) => B): Seq[A] = {
    val knownValues = new mutable.ListBuffer[B]()
    // Keeps the first element seen for each key, in the original order. ListBuffer.contains is a
    // linear scan, so the pass grows quadratically with the number of distinct keys.
    list.filter(elem => {
      val elemValue = func(elem)
      if (knownValues.contains(elemValue)) {
        false
      } else {
        knownValues += elemValue
        true
      }
    })
  }

  def makeMapCode[A](list: Seq[A], func: (A) => String): Map[String, A] = {
    // For duplicate keys, the first element of the group wins. mapValues gives a lazy view that is
    // recomputed on each access.
    list.groupBy(func).mapValues(_.head)
  }

  def makeMapId[A](list: Seq[A], func: (A) => Int): Map[Int, A] = {
    list.groupBy(func).mapValues(_.head)
  }
}
