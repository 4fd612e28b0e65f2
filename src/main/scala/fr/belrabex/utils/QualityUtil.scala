/*
 * Maps water-quality support codes and names to display labels and three-digit identifiers,
 * classifies supports, normalizes threshold-type codes and colors an analysis result against a
 * parameter's thresholds. getAnalysisColor finds a threshold for the analysis parameter, flattens
 * its defined limits and uses their count to pick a palette from getThresholdColors. No state is
 * shared between calls.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.quality.domain.output.SearchAnalysisOutput
import fr.belrabex.daeau.quality.threshold.ParameterThreshold

object QualityUtil {

  /*
  *  @todo entry referential data base table
  */
  def getLibelleSupport(support: String): String = support match {
    // Matching is exact and case-sensitive, so "Sédiment" falls through, and any unmatched input
    // gets "Eau".
    case "13" | "131" | "macro-invertébrés benthiques" => "Macro-invertébrés benthiques"
    case "6" | "61" | "sédiment" => "Sédiment"
    case "4" | "041" | "51" | "poissons" => "Poissons"
    case "7" | "71" | "matières en suspension (m.e.s.)" | "mes" => "Matières en suspension (M.E.S.)"
    case "10" | "101" | "diatomées benthiques" => "Diatomées benthiques"
    case "27" | "271" | "macrophytes" => "Macrophytes"
    case "9" | "091" | "bryophytes" => "Bryophytes"
    case "11" | "111" | "phytoplanctons" => "Phytoplanctons"
    case "15" | "151" | "eaux interstitielles" => "Eaux interstitielles"
    case "81" | "811" | "gammare" | "gammares" => "Gammares"
    case "003" | "004" | "005" | "007" | "031" => "Eau"
    case _  => "Eau"
  }

  /*
  *  @todo entry referential data base table
  */
  def getIdentifiantSupport(support: String): String = support match {
    // Normalizes a short code or a name to the padded identifier, e.g. "6" or "sédiment" gives
    // "061"; unknown input gives "031".
    case "13" | "131" | "macro-invertébrés benthiques" => "131"
    case "6" | "061" | "sédiment" => "061"
    case "4" | "041" | "poissons" => "041"
    case "7" | "071" | "matières en suspension (m.e.s.)" | "mes" => "071"
    case "10" | "101" | "diatomées benthiques" => "101"
    case "27" | "271" | "macrophytes" => "271"
    case "9" | "091" | "bryophytes" => "091"
    case "11" | "111" | "phytoplanctons" => "111"
    case "15" | "151" | "eaux interstitielles" => "151"
    case "81" | "811" | "gammare" | "gammares" => "811"
    case "003"  => "003"
    case "004"  => "004"
    case "005"  => "005"
    case "007"  => "007"
    case "031"  => "031"
    case _  => "031"
  }

  /*
  *  @todo entry referential data base table
  */
  val hydrobioSupports : Seq[String] = Seq("131", "271", "101", "041")

  def isSupportPhysicoChimique(codeSupport: String): Boolean = {
    // Ignores case, unlike the other support matchers, and lists both padded and unpadded forms of
    // codes.
    Seq("13", "131", "031", "061", "001", "003", "004", "005", "007", "31", "61", "1", "3", "4", "5", "7", "071",
      "71", "691", "811", "085", "086", "087", "088", "089", "090", "091", "092", "093", "094", "095", "096", "097",
      "098", "85", "86", "87", "88", "89", "90", "91", "92", "93", "94", "95", "96", "97", "98")
      .find(_.equalsIgnoreCase(codeSupport)).isDefined
  }

  def isSupportFloristique(codeSupport: String): Boolean = codeSupport match {
    // Only exact codes count, so "041" is true while "41" is false.
    case "101" | "271" | "111" | "002" | "2" | "041" => true
    case _ => false
  }

  /**
   * None stays None; an unknown type collapses to Some("0") rather than None.
   */
  def getThresholdType(th: Option[String]): Option[String] = {
    th match {
      case Some(thType) => thType match {
        case "1" => Some("1")
        case "2" | "SEUILS.RESULTATS" => Some("2")
        case "3" => Some("3")
        case _ => Some("0")
      }
      case None => None
    }
  }

  /**
   * Anything other than "2" or "SEUILS.RESULTATS" becomes "SEUILS".
   */
  def getThresholdTypeChar(th: Option[String]): Option[String] = {
    th match {
      case Some(thType) => thType match {
        case "SEUILS.RESULTATS" | "2" => Some("SEUILS.RESULTATS")
        case _ => Some("SEUILS")
      }
      case None => None
    }
  }

  /**
   * Only counts 1 to 4 match; any other count throws MatchError.
   */
  def getThresholdColors(nbValues: Int): Seq[String] = nbValues match {
    case 4 => Seq("green", "yellow", "orange", "red")
    case 3 => Seq("yellow", "orange", "red")
    case 2 => Seq("orange", "red")
    case 1 => Seq("red")
  }

  def getAnalysisColor(a: SearchAnalysisOutput, allThresholds: Seq[ParameterThreshold]): Option[String] = {
    a.parameter.flatMap(paramCode => {
      // Yields None if the analysis has no parameter, no threshold matches it, or it has no
      // result.
      allThresholds.find(t => t.parameterCode.contains(paramCode))
    }) match {
      case None => None
      case Some(th) =>
        a.result.map(result => {
          // Undefined limits are dropped, so a missing threshold2 moves threshold3 to index 1.
          val tList = Seq(th.threshold1, th.threshold2, th.threshold3, th.threshold4).flatten
          // With limits 10, 20, 30, result 25 passes 10 and 20, giving index 1 and "orange";
          // result 30 also gives "orange" because the test is strict; result 5 gives -1 and
          // "blue".
          val found = tList.lastIndexWhere(result > _)
          if(found == -1) "blue" else getThresholdColors(tList.length)(found)
        })
    }
  }
}
