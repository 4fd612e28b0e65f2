/*
 * Defines the Qualitometer station record with 53 fields and how it moves between a database row,
 * JSON and partial update payloads. The Anorm `parser` turns a SQL row, column by column, into a
 * Qualitometer, and `Jsonx` provides a matching JSON `Format` for the whole record. Three small
 * `Reads` decode request bodies that change only a watershed code, a contact or a location. An
 * implicit `DateTime` ordering sits alongside for callers that import it.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.json.{Format, JsPath, Reads}
import org.joda.time.DateTimeComparator
import play.api.libs.functional.syntax._

/**
 * Only `id` and `code` are non-optional. The fields from `location` onward default to `None`, so
 * code can build a record from the first 22 values alone, while the row parser always fills every
 * field.
 */
case class Qualitometer(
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
  confidential: Option[String] = None,
  countryCode: Option[String] = None,
  qualitointerCode: Option[String] = None,
  river: Option[String] = None,
  updateLogin: Option[String] = None,
  updateDate: Option[DateTime] = None,
  calciumClass: Option[Int] = None,
  fishCode: Option[Int] = None,
  jobExecutionId: Option[Int] = None,
  previsionalVisitNumber: Option[Int] = None,
  declarationTownCode: Option[String] = None
                       )

object Qualitometer {
  /**
   * `get[Option[...]]` turns a SQL NULL into `None`. `get[Double]` on codequalitometre and
   * `get[String]` on codebss make the row fail when the value is NULL. A column missing from the
   * result set fails the row for any type.
   */
  implicit val parser : RowParser[Qualitometer] = {
    // The chain is left-nested, `((a ~ b) ~ c) ~ ...`, so its order must match the pattern below
    // exactly. Adding a column means adding it here, in the pattern, in the constructor call and
    // in the case class, all at the same position.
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
      get[Option[String]]("codecommunedeclaration") map {
      // Each name binds by position to the column at the same place in the chain. For example, the
      // fourteenth binder, `startDepth`, takes "prof_debut" and `her1` takes "her_niveau1".
      case	id	~ code	~ name	~ nature	~ creation	~ close	~ x	~ y	~ projection	~ altitude	~ comment	~ townCode	~
        designation	~ startDepth	~ endDepth	~ recommendDepth	~ finality	~ qualitometerType	~ waterSourceType	~ address	~
        fieldMode	~ stateCode	~ location	~ contactCode	~ stationType	~ her1	~ her2	~ hydroCode	~ strahlerRank	~
        strahlerValue	~ frType	~ canal	~ niveautypologiquetheo	~ pk	~ watershedSurfaceArea	~ watershed	~
        watershed2	~ watershed3	~ watershed4	~ slope	~ qualityCode	~ representativenessCode	~ confidential	~
        countryCode	~ qualitointerCode	~ river	~ updateLogin	~ updateDate	~ calciumClass	~ fishCode	~ jobExecutionId	~
        previsionalVisitNumber	~ declarationTownCode=>
        // Arguments are positional. Swapping two neighbours of the same type, such as `x` and `y`,
        // both `Option[Double]`, still compiles but stores values in the wrong fields.
        Qualitometer( id	, code	, name	, nature	, creation	, close	, x	, y	, projection	, altitude	, comment	, townCode	,
        designation	, startDepth	, endDepth	, recommendDepth	, finality	, qualitometerType	, waterSourceType	, address	,
        fieldMode	, stateCode	, location	, contactCode	, stationType	, her1	, her2	, hydroCode	, strahlerRank	,
        strahlerValue	, frType	, canal	, niveautypologiquetheo	, pk	, watershedSurfaceArea	, watershed	,
        watershed2	, watershed3	, watershed4	, slope	, qualityCode	, representativenessCode	, confidential	,
        countryCode	, qualitointerCode	, river	, updateLogin	, updateDate	, calciumClass	, fishCode	, jobExecutionId	,
        previsionalVisitNumber	, declarationTownCode)
    }
  }

  // More than 22 fields, so the play-json-extensions macro is needed
  implicit val qualitometerWrites: Format[Qualitometer] = Jsonx.formatCaseClass[Qualitometer]

  /**
   * The type is inferred and the value lives in the companion object. Code that sorts `DateTime`
   * values gets this ordering only after importing it.
   */
  implicit val ordering = new Ordering[DateTime] {
    // The default Joda comparator compares the full instant in milliseconds, not only the date
    // part.
    val dtComparer = DateTimeComparator.getInstance()
    // Returns negative, zero or positive, so two DateTimes at the same instant compare as 0.
    def compare(x: DateTime, y: DateTime): Int = dtComparer.compare(x, y)
  }

  private val dateFormat = DateTimeFormat .forPattern("yyyy-MM-dd")

  /**
   * Reads a bare number at "watershedCode". A missing or non-numeric value gives a `JsError`
   * rather than a default.
   */
  val qualitometerWaterShedReads: Reads[Double] = (JsPath \ "watershedCode").read[Double]
  /**
   * "user" and "id" are required. "contactCode" uses `readNullable`, so a missing key or a JSON
   * null both give `None`. For example, {"user":"u","id":3} yields ("u", 3.0, None).
   */
  val qualitometerContactReads: Reads[(String, Double, Option[Double])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "contactCode").readNullable[Double]).tupled
  /**
   * All five keys are required and must be numbers except "user". A body without "projection"
   * fails as a whole rather than yielding a partial tuple.
   */
  val qualitometerLocalisationReads: Reads[(String, Double, Double,Double, Double)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "x").read[Double] and
      (JsPath \ "y").read[Double] and
      (JsPath \ "projection").read[Double]).tupled

}
