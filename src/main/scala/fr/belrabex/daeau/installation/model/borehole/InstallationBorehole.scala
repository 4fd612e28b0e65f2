/*
 * Models a borehole installation record and moves it between three forms: database rows, JSON and
 * merged copies. The companion's Anorm parser builds one record from a row, one column per field
 * in declaration order. The JSON format and the readers decode and encode request bodies.
 * toInstallationBorehole seeds a record from an InfoTerreBorehole, and mergeBorehole combines two
 * records field by field through MergeUtil. The parser, the constructor call and the merge all
 * list every field, so adding or removing a field means changing each of them together.
 */
package fr.belrabex.daeau.installation.model.borehole

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.daeau.installation.model.InfoTerreBorehole
import fr.belrabex.daeau.installation.utils.MergeUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only id is required; every other field is an Option defaulting to None, so
 * InstallationBorehole(7) is a valid record with id 7 and nothing else set.
 */
case class InstallationBorehole (
   id                      : Int,
   nature                  : Option[Int]      = None,
   superficialWaterIsolation: Option[Boolean] = None,
   supIsolationToVerify    : Option[Boolean]  = None,
   nonIsolatedWaterTables  : Option[Boolean]  = None,
   isolatedWaterTables     : Option[Boolean]  = None,
   isolationToVerify       : Option[Boolean]  = None,
   isolationComment        : Option[String]   = None,
   waterTableAccompaniment : Option[Boolean]  = None,
   watershed               : Option[Int]      = None,
   hourWaterFlow           : Option[Double]   = None,
   yearWaterFlow           : Option[Double]   = None,
   cementationTubing       : Option[String]   = None,
   pumpType                : Option[String]   = None,
   zReferenceMark          : Option[Double]   = None,
   referenceMarkComment    : Option[String]   = None,
   arrestCode              : Option[String]   = None,
   arrestDate              : Option[DateTime] = None,
   serviceDate             : Option[DateTime] = None,
   allowedHourWaterFlow    : Option[Double]   = None,
   allowedYearWaterVolume  : Option[Double]   = None,
   operator                : Option[Double]   = None,
   managementUnit          : Option[Double]   = None,
   distributionUnit        : Option[Double]   = None,
   fieldMode               : Option[Double]   = None,
   depth                   : Option[Double]   = None,
   surfaceGeology          : Option[String]   = None,
   pumpDepth               : Option[Double]   = None,
   drillingBlowRate        : Option[Double]   = None,
   overflowPresence        : Option[Boolean]  = None,
   overflowRating          : Option[Double]   = None,
   arrestValidityDuration  : Option[Double]   = None,
   gravitationalStation    : Option[Boolean]  = None,
   dayVolumeAllowed        : Option[Double]   = None,
   sharedVolumeCapture     : Option[Double]   = None,
   operatingDayTime        : Option[Double]   = None,
   withdrawnFlowTest       : Option[Double]   = None
 )

object InstallationBorehole {

  // Written fields with a null value are left out of the JSON object
  implicit val installationBoreholeFormat: Format[InstallationBorehole] =
    // Derives both reading and writing from the case class fields, using each Scala field name as
    // the JSON key. The keys are therefore the English names such as hourWaterFlow, not the
    // database column names used by the parser.
    Jsonx.formatCaseClass[InstallationBorehole]

  /**
   * Reads one result row into a record; a missing column or a value of the wrong type makes the
   * row fail to parse.
   */
  val parser: RowParser[InstallationBorehole] = {
    // codeinstallation is read as a plain Int, so a null there fails the row, while every other
    // column is read as an Option and yields None on SQL null.
    get[Int]("codeinstallation") ~
      get [Option[Int]]("codenature") ~
      get [Option[Boolean]]("isolationeausup") ~
      get [Option[Boolean]]("isolationsupaverifier") ~
      get [Option[Boolean]]("nappesnonisolees") ~
      get [Option[Boolean]]("nappesisolees") ~
      get [Option[Boolean]]("isolationaverifier") ~
      get [Option[String]]("commentaireisolation") ~
      get [Option[Boolean]]("nappeaccompagnement") ~
      get [Option[Int]]("codebassinversant") ~
      get [Option[Double]]("debitheure") ~
      get [Option[Double]]("debitannee") ~
      get [Option[String]]("cimentationtubage") ~
      get [Option[String]]("typepompe") ~
      get [Option[Double]]("zrepere") ~
      get [Option[String]]("commentairerepere") ~
      get [Option[String]]("numeroarreteprefectoral") ~
      get [Option[DateTime]]("datearreteprefectoral") ~
      get [Option[DateTime]]("dateservice") ~
      get [Option[Double]]("debitheureautorise") ~
      get [Option[Double]]("volumeannuelautorise") ~
      get [Option[Double]]("exploitant") ~
      get [Option[Double]]("unitegestion") ~
      get [Option[Double]]("unitedistribution") ~
      get [Option[Double]]("modegisement") ~
      get [Option[Double]]("profondeur") ~
      get [Option[String]]("geologiesurface") ~
      get [Option[Double]]("profpompe") ~
      get [Option[Double]]("debitsoufflageforation") ~
      get [Option[Boolean]]("presencetropplein") ~
      get [Option[Double]]("cotetropplein") ~
      get [Option[Double]]("dureevaliditearrete") ~
      get [Option[Boolean]]("ouvragegravitaire") ~
      get [Option[Double]]("volumejourautorise") ~
      get [Option[Double]]("volumepartage") ~
      get [Option[Double]]("tempsfonctionnement") ~
      get [Option[Double]]("debitPrelevableEssai") map {
      // The positional pattern must follow the ~ chain exactly, because values are matched by
      // place and not by column name. Swapping two entries of the same type, such as debitheure
      // and debitannee, would still compile but would store each value in the other's field.
      case  id ~ nature ~ superficialWaterIsolation ~ supIsolationToVerify ~ nonIsolatedWaterTables ~
        isolatedWaterTables ~ isolationToVerify ~ isolationComment ~ waterTableAccompaniment ~ watershed ~
        hourWaterFlow ~ yearWaterFlow ~ cementationTubing ~ pumpType ~ zReferenceMark ~ referenceMarkComment ~
        arrestCode ~ arrestDate ~ serviceDate ~ allowedHourWaterFlow ~ allowedYearWaterVolume ~ operator ~
        managementUnit ~ distributionUnit ~ fieldMode ~ depth ~ surfaceGeology ~ pumpDepth ~ drillingBlowRate ~
        overflowPresence ~ overflowRating ~ arrestValidityDuration ~ gravitationalStation ~ dayVolumeAllowed ~
        sharedVolumeCapture ~ operatingDayTime ~ withdrawnFlowTest => InstallationBorehole(id, nature,
        superficialWaterIsolation, supIsolationToVerify, nonIsolatedWaterTables, isolatedWaterTables,
        isolationToVerify, isolationComment, waterTableAccompaniment, watershed, hourWaterFlow,
        yearWaterFlow, cementationTubing, pumpType, zReferenceMark, referenceMarkComment, arrestCode,
        arrestDate, serviceDate, allowedHourWaterFlow, allowedYearWaterVolume, operator,
        managementUnit, distributionUnit, fieldMode, depth, surfaceGeology, pumpDepth, drillingBlowRate,
        overflowPresence, overflowRating, arrestValidityDuration, gravitationalStation, dayVolumeAllowed,
        sharedVolumeCapture, operatingDayTime, withdrawnFlowTest
      )
    }
  }

  /**
   * Reads only the top-level "id" key as an Int and ignores the rest of the object, giving a
   * JsError if the key is absent or not a number.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Reads a body shaped like {"user": ..., "borehole": {...}} into a (user, record) pair, decoding
   * the inner object with the implicit format above. Because this is an implicit in the companion,
   * it is found wherever a Reads of that tuple type is needed; it fails if either key is missing.
   */
  implicit val boreholeRead: Reads[(String, InstallationBorehole)] = (
      (JsPath \ "user").read[String] and
      (JsPath \ "borehole").read[InstallationBorehole]).tupled

  /**
   * Pairs the top-level id and user, so {"id": 3, "user": "x"} reads as (3, "x"). This reader is
   * not implicit, and its type Reads[(Int, String)] is inferred, so it has to be passed
   * explicitly.
   */
  val idAndUserRead = (
      (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled

  /**
   * Builds a record that carries over only nature and depth from the InfoTerre data. The id is
   * supplied by the caller rather than taken from the source object.
   */
  def toInstallationBorehole(infoTerreBorehole: InfoTerreBorehole, id: Int) = {
    // Named arguments leave every other field at its None default.
    InstallationBorehole(
      id = id,
      nature = infoTerreBorehole.nature,
      depth = infoTerreBorehole.depth
    )
  }

  /**
   * Combines two records by applying MergeUtil.mergeValue to each optional field, always passing
   * the from value first and the to value second; the id is taken from to without merging.
   */
  def mergeBorehole(from: InstallationBorehole, to: InstallationBorehole): InstallationBorehole = {
    // Any field not listed here falls back to its None default, so a field added to the case class
    // but not to this call would silently be emptied on every merge.
    InstallationBorehole(
      id = to.id,
      nature = MergeUtil.mergeValue(from.nature, to.nature),
      superficialWaterIsolation = MergeUtil.mergeValue(from.superficialWaterIsolation, to.superficialWaterIsolation),
      supIsolationToVerify = MergeUtil.mergeValue(from.supIsolationToVerify, to.supIsolationToVerify),
      nonIsolatedWaterTables = MergeUtil.mergeValue(from.nonIsolatedWaterTables, to.nonIsolatedWaterTables),
      isolatedWaterTables = MergeUtil.mergeValue(from.isolatedWaterTables, to.isolatedWaterTables),
      isolationToVerify = MergeUtil.mergeValue(from.isolationToVerify, to.isolationToVerify),
      isolationComment = MergeUtil.mergeValue(from.isolationComment, to.isolationComment),
      waterTableAccompaniment = MergeUtil.mergeValue(from.waterTableAccompaniment, to.waterTableAccompaniment),
      watershed = MergeUtil.mergeValue(from.watershed, to.watershed),
      hourWaterFlow = MergeUtil.mergeValue(from.hourWaterFlow, to.hourWaterFlow),
      yearWaterFlow = MergeUtil.mergeValue(from.yearWaterFlow, to.yearWaterFlow),
      cementationTubing = MergeUtil.mergeValue(from.cementationTubing, to.cementationTubing),
      pumpType = MergeUtil.mergeValue(from.pumpType, to.pumpType),
      zReferenceMark = MergeUtil.mergeValue(from.zReferenceMark, to.zReferenceMark),
      referenceMarkComment = MergeUtil.mergeValue(from.referenceMarkComment, to.referenceMarkComment),
      arrestCode = MergeUtil.mergeValue(from.arrestCode, to.arrestCode),
      arrestDate = MergeUtil.mergeValue(from.arrestDate, to.arrestDate),
      serviceDate = MergeUtil.mergeValue(from.serviceDate, to.serviceDate),
      allowedHourWaterFlow = MergeUtil.mergeValue(from.allowedHourWaterFlow, to.allowedHourWaterFlow),
      allowedYearWaterVolume = MergeUtil.mergeValue(from.allowedYearWaterVolume, to.allowedYearWaterVolume),
      operator = MergeUtil.mergeValue(from.operator, to.operator),
      managementUnit = MergeUtil.mergeValue(from.managementUnit, to.managementUnit),
      distributionUnit = MergeUtil.mergeValue(from.distributionUnit, to.distributionUnit),
      fieldMode = MergeUtil.mergeValue(from.fieldMode, to.fieldMode),
      depth = MergeUtil.mergeValue(from.depth, to.depth),
      surfaceGeology = MergeUtil.mergeValue(from.surfaceGeology, to.surfaceGeology),
      pumpDepth = MergeUtil.mergeValue(from.pumpDepth, to.pumpDepth),
      drillingBlowRate = MergeUtil.mergeValue(from.drillingBlowRate, to.drillingBlowRate),
      overflowPresence = MergeUtil.mergeValue(from.overflowPresence, to.overflowPresence),
      overflowRating = MergeUtil.mergeValue(from.overflowRating, to.overflowRating),
      arrestValidityDuration = MergeUtil.mergeValue(from.arrestValidityDuration, to.arrestValidityDuration),
      gravitationalStation = MergeUtil.mergeValue(from.gravitationalStation, to.gravitationalStation),
      dayVolumeAllowed = MergeUtil.mergeValue(from.dayVolumeAllowed, to.dayVolumeAllowed),
      sharedVolumeCapture = MergeUtil.mergeValue(from.sharedVolumeCapture, to.sharedVolumeCapture),
      operatingDayTime = MergeUtil.mergeValue(from.operatingDayTime, to.operatingDayTime),
      withdrawnFlowTest = MergeUtil.mergeValue(from.withdrawnFlowTest, to.withdrawnFlowTest)
    )
  }

}
