/*
 * Downloads one department's borehole features from a WFS service as XML and turns each one into
 * an InfoTerreBorehole. It pages through the results recursively on STARTINDEX and collects them
 * into one sequence.
 */
package fr.belrabex.daeau.installation.utils

import fr.belrabex.daeau.installation.model.InfoTerreBorehole
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode

import javax.xml.parsers.SAXParserFactory
import scala.annotation.tailrec
import scala.xml.XML

object InfoTerreUtil {
  val BOREHOLE_NATURE = 6
  val WGS84_PROJECTION = 16
  val INSTALLATION_TYPE_BOREHOLE = 0

  // Fetches the department's boreholes page by page (1000 per page) until an empty page is returned
  @tailrec
  def getInfoTerreBoreholes(department : Int, acc: Seq[InfoTerreBorehole], index: Int, sandreCodes: Seq[SandreCode]): Seq[InfoTerreBorehole] = {
    // The base URL, whether taken from INFOTERRE_WFS_URL or the default, must end right where the
    // start index goes, because the index and then a URL-encoded num_departement filter are
    // appended to it.
    val url = Option(System.getenv("INFOTERRE_WFS_URL")).getOrElse("http://geoservices.brgm.fr/geologie?SERVICE=WFS&VERSION=1.1.0&REQUEST=getFeature&TYPENAME=BSS_TOTAL_AVEC_LABEL&maxFeatures=1000&STARTINDEX=")+
        index.toString+"&FILTER=%3CFilter%3E%3CPropertyIsLike%20wildCard%3D%22*%22%20singleChar%3D%22.%22%20escape%3D%22!%22%3E%3CPropertyName%3E"+
        "num_departement%3C%2FPropertyName%3E%3CLiteral%3E"+department.toString+"%3C%2FLiteral%3E%3C%2FPropertyIsLike%3E%3C%2FFilter%3E"
    val parserFactory = SAXParserFactory.newInstance()
    // With external entities turned off, the parser does not fetch outside content referenced by
    // the downloaded XML.
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    val response = XML.withSAXParser(parserFactory.newSAXParser()).load(url)
    val boreholeList = for(
      elem <- response \\ "featureMember"
    ) yield InfoTerreBorehole.parseInfoTerre(elem \ "BSS_TOTAL_AVEC_LABEL", 1, sandreCodes)

    if(boreholeList.nonEmpty)
      // Tail recursion walks the index through 0, 1000, 2000 and so on without growing the stack.
      getInfoTerreBoreholes(department, acc ++ boreholeList, index + 1000, sandreCodes)
    else
      acc
  }

}
