/*
 * Holds one water-quality measuring point row together with its history bounds and operation
 * count, and converts it in both directions between the database and JSON. The Anorm row parser in
 * the companion reads each SQL column by name into a field of the case class. Jsonx derives a
 * play-json format for the same case class, whose field names become the JSON keys. Both are
 * implicit in the companion, so query code and JSON code pick them up without importing them.
 */
package fr.belrabex.daeau.quality.model
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

/**
 * Only the first 22 parameters have no default; every field from location on defaults to None, so
 * hand-built instances can leave them out, while the parser always supplies each one explicitly.
 * Every field apart from id and code is an Option, so a NULL column becomes None instead of
 * failing.
 */
case class QualitometerStat(
                         id: Double,
                         code: String,
                         name: Option[String],
                         nature: Option[Double],
                         creation: Option[DateTime],
                         close: Option[DateTime],
                         x: Option[Double],
                         y: Option[Double],
                         projection: Option[Double],
                         altitude: Option[Double],
                         comment: Option[String],
                         townCode: Option[String],
                         designation: Option[String],
                         startDepth: Option[Double],
                         endDepth: Option[Double],
                         recommendDepth: Option[Double],
                         finality: Option[String],
                         qualitometerType: Option[Double],
                         waterSourceType: Option[String],
                         address: Option[String],
                         fieldMode: Option[Double],
                         stateCode: Option[Double],
                         location: Option[String] = None,
                         contactCode: Option[Double] = None,
                         stationType: Option[String] = None,
                         her1: Option[Double] = None,
                         her2: Option[Double] = None,
                         hydroCode: Option[String] = None,
                         strahlerRank: Option[Double] = None,
                         strahlerValue: Option[Int] = None,
                         frType: Option[Double] = None,
                         canal: Option[String] = None,
                         niveautypologiquetheo: Option[Double] = None,
                         pk: Option[Double] = None,
                         watershedSurfaceArea: Option[Double] = None,
                         watershed: Option[Double] = None,
                         watershed2: Option[Double] = None,
                         watershed3: Option[Double] = None,
                         watershed4: Option[Double] = None,
                         slope: Option[Double] = None,
                         qualityCode: Option[Double] = None,
                         representativenessCode: Option[Double] = None,
                         confidential : Option[String] = None,
                         countryCode: Option[String] = None,
                         qualitointerCode: Option[String] = None,
                         river: Option[String] = None,
                         updateLogin: Option[String] = None,
                         updateDate: Option[DateTime] = None,
                         calciumClass: Option[Int] = None,
                         fishCode: Option[Int] = None,
                         jobExecutionId: Option[Int] = None,
                         previsionalVisitNumber: Option[Int] = None,
                         declarationTownCode: Option[String] = None,
                         historyStart: Option[DateTime] = None,
                         historyEnd: Option[DateTime] = None,
                         operationCount: Option[Long] = None
                       )

/**
 * Implicits placed in the companion are part of the implicit scope of QualitometerStat, so any
 * call needing a RowParser or a JSON format for this type finds them automatically.
 */
object QualitometerStat {
  /**
   * The parser chains one column getter per field with ~ and then maps the nested result into the
   * case class. For example, a row with codequalitometre 12.0, codebss set and all other columns
   * NULL parses to an instance with id 12.0 and every optional field None.
   */
  implicit val parser: RowParser[QualitometerStat] = {
    // Column labels must match the names in the SQL result exactly, and the requested types must
    // convert from the database values. codequalitometre and codebss are read as non-Option, so a
    // NULL or a missing column in either makes the row parse fail instead of producing a value.
    get[Double]("codequalitometre") ~
      get[String]("codebss") ~
      get[Option[String]]("nom") ~
      get[Option[Double]]("codenature") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datefermeture") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[Double]]("altitude") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("codecommune") ~
      get[Option[String]]("designation") ~
      get[Option[Double]]("prof_debut") ~
      get[Option[Double]]("prof_fin") ~
      get[Option[Double]]("prof_recommandee") ~
      get[Option[String]]("finalite") ~
      get[Option[Double]]("type_qualitometre") ~
      get[Option[String]]("typepointeau") ~
      get[Option[String]]("adresse") ~
      get[Option[Double]]("modegisement") ~
      get[Option[Double]]("codeetat") ~
      get[Option[String]]("localisation") ~
      get[Option[Double]]("codecontact") ~
      get[Option[String]]("typestation") ~
      get[Option[Double]]("her_niveau1") ~
      get[Option[Double]]("her_niveau2") ~
      get[Option[String]]("code_hydro") ~
      get[Option[Double]]("rang_strahler") ~
      get[Option[Int]]("valeur_strahler") ~
      get[Option[Double]]("type_fr") ~
      get[Option[String]]("canal") ~
      get[Option[Double]]("niveautypologiquetheo") ~
      get[Option[Double]]("pk") ~
      get[Option[Double]]("bassinversant_superficie") ~
      get[Option[Double]]("codebassinversant") ~
      get[Option[Double]]("codebassinversant2") ~
      get[Option[Double]]("codebassinversant3") ~
      get[Option[Double]]("codebassinversant4") ~
      get[Option[Double]]("pente") ~
      get[Option[Double]]("codequalite") ~
      get[Option[Double]]("coderepresentativite") ~
      get[Option[String]]("confidentiel") ~
      get[Option[String]]("codepays") ~
      get[Option[String]]("codequalitointer") ~
      get[Option[String]]("riviere") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Int]]("classecalcium") ~
      get[Option[Int]]("codepiscicole") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[Int]]("nbtournees") ~
      get[Option[String]]("codecommunedeclaration") ~
      get[Option[DateTime]]("date_debut") ~
      get[Option[DateTime]]("date_fin") ~
      get[Option[Long]]("nb_operation") map {
      // The pattern takes apart the left-nested ~ chain, so its names must follow the same order
      // as the getters above. Each name binds purely by position, so a mismatch between this
      // pattern and the getter chain silently assigns columns to the wrong variables.
      case id ~ code ~ name ~ nature ~ creation ~ close ~ x ~ y ~ projection ~ altitude ~ comment ~ townCode ~
        designation ~ startDepth ~ endDepth ~ recommendDepth ~ finality ~ qualitometerType ~ waterSourceType ~
        address ~ fieldMode ~ stateCode ~ location ~ contactCode ~ stationType ~ her1 ~ her2 ~ hydroCode ~
        strahlerRank ~ strahlerValue ~ frType ~ canal ~ niveautypologiquetheo ~ pk ~ watershedSurfaceArea ~ watershed ~
        watershed2 ~ watershed3 ~ watershed4 ~ slope ~ qualityCode ~ representativenessCode ~ confidential ~
        countryCode ~ qualitointerCode ~ river ~ updateLogin ~ updateDate ~ calciumClass ~ fishCode ~
        jobExecutionId ~ previsionalVisitNumber ~ declarationTownCode ~ historyStart ~ historyEnd ~ operationCount=>
        // The constructor is also positional. Swapping two arguments of the same type, such as
        // watershed2 and watershed3 (both Option[Double]), still compiles but stores each basin
        // code in the other field, so any new column needs an entry at the same place in the
        // chain, the pattern and this call.
        QualitometerStat(id, code, name, nature, creation, close, x, y, projection, altitude, comment,
          townCode, designation, startDepth, endDepth, recommendDepth, finality, qualitometerType, waterSourceType,
          address, fieldMode, stateCode, location, contactCode, stationType, her1, her2, hydroCode, strahlerRank,
          strahlerValue, frType, canal, niveautypologiquetheo, pk, watershedSurfaceArea, watershed, watershed2,
          watershed3, watershed4, slope, qualityCode, representativenessCode, confidential, countryCode,
          qualitointerCode, river, updateLogin, updateDate, calciumClass, fishCode, jobExecutionId,
          previsionalVisitNumber, declarationTownCode, historyStart, historyEnd, operationCount)
    }
  }

  /**
   * Jsonx is used because the standard play-json macros stop at 22 fields and this class has far
   * more. The derived value both reads and writes JSON. It also needs an implicit format for each
   * field type, DateTime included, in scope at this point.
   */
  implicit val writes = Jsonx.formatCaseClass[QualitometerStat]

}
