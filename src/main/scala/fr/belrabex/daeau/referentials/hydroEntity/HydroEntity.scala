/*
 * Maps database rows with French-named columns into a 35-field case class, and defines JSON
 * readers and writers for it. The anorm parser reads each column in a fixed order and rebuilds the
 * case class positionally. A generated Writes turns the class into JSON. Two small Reads pull an
 * integer "code", or a code together with a "replaceCode", out of a JSON body.
 */
package fr.belrabex.daeau.referentials.hydroEntity

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import org.joda.time.DateTime

/**
 * Only code is required; every other field is an Option, so a NULL column becomes None. Field
 * order matches the column order in parser, because the constructor call there is positional.
 */
case class HydroEntity(
   code: Int,
   name: Option[String],
   status: Option[Int],
   creationDate: Option[DateTime],
   updateDate: Option[DateTime],
   author: Option[String],
   nature: Option[Int],
   state: Option[Int],
   structure: Option[Int],
   generality: Option[String],
   denomination: Option[String],
   dominantType: Option[Int],
   thicknessWetAverage: Option[Double],
   thicknessWetMin: Option[Double],
   thicknessWetMax: Option[Double],
   accessDepthAverage: Option[Double],
   accessDepthMin: Option[Double],
   accessDepthMax: Option[Double],
   transmissivityAverage: Option[Double],
   transmissivityMin: Option[Double],
   transmissivityMax: Option[Double],
   permeabilityAverage: Option[Double],
   permeabilityMin: Option[Double],
   permeabilityMax: Option[Double],
   usefulPorositeAverage: Option[Double],
   usefulPorositeMin: Option[Double],
   usefulPorositeMax: Option[Double],
   superpipeStorageCoefficientAverage: Option[Double],
   superpipeStorageCoefficientMin: Option[Double],
   superpipeStorageCoefficientMax: Option[Double],
   area: Option[Double],
   comment: Option[String],
   stratiLocalName: Option[String],
   poolType: Option[Double],
   sandreCode: Option[String]
 )

object HydroEntity {
  /**
   * Builds an anorm RowParser[HydroEntity] that turns one result row into one instance. The column
   * names are the database's own, not the field names.
   */
  def parser = {
    // get[Int] on codeentitehydro makes the row parse fail when that column is NULL, whereas each
    // get[Option[...]] yields None for NULL.
    get[Int]("codeentitehydro") ~
    get[Option[String]]("nom") ~
    get[Option[Int]]("statut") ~
    get[Option[DateTime]]("datecreation") ~
    get[Option[DateTime]]("datemodification") ~
    get[Option[String]]("auteur") ~
    get[Option[Int]]("nature") ~
    get[Option[Int]]("etat") ~
    get[Option[Int]]("structure") ~
    get[Option[String]]("generalites") ~
    get[Option[String]]("denomination") ~
    get[Option[Int]]("typedominant") ~
    get[Option[Double]]("epaisseurmouillemoy") ~
    get[Option[Double]]("epaisseurmouillemin") ~
    get[Option[Double]]("epaisseurmouillemax") ~
    get[Option[Double]]("profondeuraccesmoy") ~
    get[Option[Double]]("profondeuraccesmin") ~
    get[Option[Double]]("profondeuraccesmax") ~
    get[Option[Double]]("transmissivitemoy") ~
    get[Option[Double]]("transmissivitemin") ~
    get[Option[Double]]("transmissivitemax") ~
    get[Option[Double]]("permeabilitemoy") ~
    get[Option[Double]]("permeabilitemin") ~
    get[Option[Double]]("permeabilitemax") ~
    get[Option[Double]]("porositeutilemoy") ~
    get[Option[Double]]("porositeutilemin") ~
    get[Option[Double]]("porositeutilemax") ~
    get[Option[Double]]("coeffemmagasinementmoy") ~
    get[Option[Double]]("coeffemmagasinementmin") ~
    get[Option[Double]]("coeffemmagasinementmax") ~
    get[Option[Double]]("superficie") ~
    get[Option[String]]("commentaires") ~
    get[Option[String]]("nom_strati_local") ~
    get[Option[Double]]("type_reservoir") ~
    get[Option[String]]("code_sandre") map {
      // The ~ pattern unpacks the left-nested chain of 35 results in getter order; the bound names
      // are only local variables. Swapping two bindings of the same type, such as a Min and a Max
      // Double, still compiles but silently swaps the values.
      case code ~ name ~ status ~ creationDate ~ updateDate ~ author ~ nature ~ state ~ structure ~
           generality ~ denomination ~ dominantType ~ thicknessWetAverage ~ thicknessWetMin ~ thicknessWetMax ~
           accessDepthAverage ~ accessDepthMin ~ accessDepthMax ~ transmissivityAverage ~ transmissivityMin ~
           transmissivityMax ~ permeabilityAverage ~ permeabilityMin ~ permeabilityMax ~ usefulPorositeAverage ~
           usefulPorositeMin ~ usefulPorositeMax ~ superpipeStorageCoefficientAverage ~
           superpipeStorageCoefficientMin ~ superpipeStorageCoefficientMax ~ area ~ comment ~
           stratiLocalName ~ poolType ~ sandreCode =>
        // Arguments are passed by position, so this list must follow the case class field order
        // exactly.
        HydroEntity(code, name, status, creationDate, updateDate, author, nature, state, structure, generality,
          denomination, dominantType, thicknessWetAverage, thicknessWetMin, thicknessWetMax, accessDepthAverage,
          accessDepthMin, accessDepthMax, transmissivityAverage, transmissivityMin, transmissivityMax, permeabilityAverage,
          permeabilityMin, permeabilityMax, usefulPorositeAverage, usefulPorositeMin, usefulPorositeMax,
          superpipeStorageCoefficientAverage, superpipeStorageCoefficientMin, superpipeStorageCoefficientMax, area,
          comment, stratiLocalName, poolType, sandreCode)
    }
  }

  // More than 22 fields: the format is generated by play-json-extensions (null values are left out when writing)
  implicit val writeCity: Writes[HydroEntity] = Jsonx.formatCaseClass[HydroEntity]

  /**
   * Reads only the top-level "code": {"code": 12} gives JsSuccess(12), while a missing or
   * non-integer code gives JsError.
   */
  val codeRead: Reads[Int] = ((JsPath \ "code").read[Int])
  /**
   * Joins two path reads with `and` and tuples them, so {"code": 12, "replaceCode": 34} yields
   * (12, 34). If both fields are bad, both errors are reported together.
   */
  val replaceCodeRead: Reads[(Int, Int)] = ((JsPath \ "code").read[Int] and (JsPath \ "replaceCode").read[Int]).tupled
}
