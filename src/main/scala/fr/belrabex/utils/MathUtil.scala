/*
 * Statistical helpers over sequences: index-based centiles, an incremental mean and population
 * standard deviation, decimal rounding, and an error-function family. erf runs a backward
 * recurrence over fixed coefficients, and erfc is derived from it. erfcinv starts from a rational
 * guess and refines it twice through erfc. norminv turns erfcinv into a normal quantile.
 * getFrequencyStat feeds norminv a probability chosen from a code string, plus the sample mean and
 * deviation.
 */
package fr.belrabex.utils

object MathUtil {
  def centile[A](list: Seq[A], centileValue: Double) : A = {
    // The position truncates toward zero, and the list is indexed in the order given: with 4
    // items, 50 gives index 2. The value must stay below 100 for the index to exist.
    val pos : Int = (centileValue / 100 * list.length).toInt
    list(pos)
  }

  def median[A] (list: Seq[A]): A = {
    centile(list, 50)
  }

  def average(s: Seq[Double]): Double = {
    // incremental mean: accumulator holds (current mean, index of the next value)
    s.foldLeft((0.0,1))((cumul, i) => {
      (cumul._1 + (i - cumul._1) / cumul._2, cumul._2 + 1)
    })._1
  }

  def std(s: Seq[Double]): Double = {
    val mean = average(s)
    // Divides by the count, not by the count minus one.
    Math.sqrt(s.map(value => Math.pow(value - mean, 2)).sum / s.length)
  }

  def truncateAt(n: Double, p: Int): Double = {
    val s = math pow (10, p)
    // Floors the scaled value: truncateAt(1.239, 2) scales to 123.9, floors to 123, and returns
    // 1.23.
    Math.floor(n * s) / s
  }

  def roundAt(p: Int)(n: Double): Double = {
    val s = math pow (10, p)
    Math.round(n * s) / s
  }

  def roundAt2(n: Double): Double = roundAt(2)(n)

  def roundAt2(n: Option[Double]): Option[Double] = n.map(roundAt(2))

  // error function approximated by a series over the coefficients below
  def erf(param: Double): Double = {
    var x = param
    var j  = 27
    val cof = Seq(-1.3026537197817094, 6.4196979235649026e-1, 1.9476473204185836e-2,-9.561514786808631e-3,-9.46595344482036e-4,
      3.66839497852761e-4, 4.2523324806907e-5,-2.0278578112534e-5,-1.624290004647e-6, 1.30365583558e-6, 1.5626441722e-8,-8.5238095915e-8,
      6.529054439e-9, 5.059343495e-9,-9.91364156e-10,-2.27365122e-10, 9.6467911e-11, 2.394038e-12,-6.886027e-12, 8.94487e-13, 3.13092e-13,
      -1.12708e-13, 3.81e-16, 7.106e-15,-1.523e-15,-9.4e-17, 1.21e-16,-2.8e-17)

    var isneg = false
    var d: Double = 0.0
    var dd = 0.0

    if (x < 0) {
      x = -x
      isneg = true
    }

    val t: Double = 2.0 / (2.0 + x)
    var ty: Double = 4 * t - 2

    // Runs j from 27 down to 1, so cof.head is left for the final step below.
    while ( { j > 0
    }) {
      val tmp = d
      d = ty * d - dd + cof(j)
      dd = tmp

      j -= 1
    }

    val res: Double = t * Math.exp(-x*x + 0.5 * (cof.head + ty * d) - dd)
    // Subtracting res for negative input makes erf(-x) equal -erf(x).
    if (isneg) res - 1 else 1 - res
  }

  def erfc(x: Double): Double = 1 - erf(x)

  def erfcinv(p: Double): Double = {
    var pp: Double = .0
    var t: Double = .0
    var x: Double = .0
    var err: Double = .0

    if (p >= 2.0) {
      return -100
    }

    if (p <= 0.0) {
      return 100
    }

    // Inputs above 1 are folded below 1, and the sign is flipped back on return.
    pp = if (p < 1.0) p else 2 - p
    t = Math.sqrt(-2*Math.log(pp/2.0))
    x = -0.70711 * ((2.30753 + t * 0.27061) / (1.0 + t * (0.99229 + t * 0.04481)) - t)

    // two refinement steps on the initial approximation
    for (j <- 0 until 2) {
      err = erfc(x) - pp
      x += err / (1.12837916709551257 * Math.exp(-x*x) - x*err)
    }

    if (p < 1.0) x else -x
  }

  def norminv(coef: Double, mean: Double, std: Double): Double =
    -1.4142135623730951 * std * erfcinv(2*coef) + mean


  // the code's parts after the first "_" give the period and the side ("S" or "H")
  def getFrequencyStat(frequencyCode: String, values: Seq[Double]): Double = {
    // The code needs exactly two parts after the first underscore and a pair listed below, or a
    // MatchError is thrown; "X_10_H" selects 0.9.
    val Seq(nb, t) = frequencyCode.split("_", 10).drop(1).toSeq
    val coef = (nb.toInt, t) match {
      case (3, "S") => 0.333
      case (3, "H") => 0.667
      case (5, "S") => 0.2
      case (5, "H") => 0.8
      case (10, "S") => 0.1
      case (10, "H") => 0.9
      case (20, "S") => 0.05
      case (20, "H") => 0.95
      case (50, "S") => 0.02
      case (50, "H") => 0.98
      case (80, "S") => 0.0125
      case (80, "H") => 0.9875
      case (100, "S") => 0.01
      case (100, "H") => 0.99
    }

    norminv(coef, average(values), std(values))
  }
}
