/*
 * Converts a central record carrying two channel lists to and from Play JSON, and builds one from
 * a Central plus those lists. Reading validates each of the 26 keys separately and gathers every
 * failure into one JsError. It builds the case class only when no key failed. Writing emits the
 * same keys but drops any whose value serialises to null, so Options that are None are left out.
 * The key names in the reader and the writer, and the positional order of the constructor call,
 * must be kept in step by hand.
 */
package fr.belrabex.daeau.materiel.domain.model.central

import java.io.{PrintWriter, StringWriter}

import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._
import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}

/**
 * Only id and the two channel sequences are non-Option fields; every other field may be None, and
 * either sequence may be empty.
 */
case class CentralWithChannels(id: Int,
                               reference: Option[String],
                               comment: Option[String],
                               centralType: Option[Int],
                               purchaseDate: Option[DateTime],
                               warrantyTime: Option[Int],
                               manufactureDate: Option[DateTime],
                               providerId: Option[Int],
                               serialNumber: Option[String],
                               thresholdOverrun: Option[String],
                               manufacturerId: Option[Int],
                               updateDate: Option[DateTime],
                               callFrequency: Option[Int],
                               callHour: Option[Int],
                               updateLogin: Option[String],
                               referentLogin: Option[String],
                               pileNumber: Option[Int],
                               powerSupplyType: Option[Int],
                               transmissionVolume: Option[Int],
                               administrator: Option[Int],
                               desiccant: Option[String],
                               networkCode: Option[Int],
                               supplyTime: Option[Int],
                               telecomType: Option[Int],
                               centralChannels: Seq[CentralChannel],
                               centralChannelsDefault: Seq[CentralChannel])

object CentralWithChannels {
  implicit val centralWithChannelsFormat =  new Format[CentralWithChannels] {

    // Every field is read before any result is checked, so a payload with three bad keys yields
    // one JsError listing all three paths rather than stopping at the first.
    def reads(json: JsValue):JsResult[CentralWithChannels]  = {
      // Validates one field; on failure the error is reported at the field's path
      def readField[T](name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        // The lookup is used for decoding, while the path serves both for error locations and for
        // checking that the key resolves to exactly one value.
        val lookup = json \ name
        val path = JsPath() \ name
        val resolved = path.asSingleJsResult(json)
        // validateAuto picks the reader through the dispatcher for T, so Option fields take the
        // Option route while Int and Seq fields must be present and well typed. repath prefixes
        // each error with the key, e.g. /id.
        val result = lookup.validateAuto[T].repath(path)
        result match {
          case JsSuccess(_, _) => result
          // On failure, resolved decides which error is kept. If the key does not resolve,
          // asSingleJsResult's missing-path error is returned; if it does, flatMap passes on to
          // the decoding error. Example: {"reference":"R1"} with no id gives the missing-path
          // error at /id.
          case _ => resolved.flatMap(_ => result)
        }
      }

      val id = readField[Int]("id")
      val reference = readField[Option[String]]("reference")
      val comment = readField[Option[String]]("comment")
      val centralType = readField[Option[Int]]("centralType")
      val purchaseDate = readField[Option[DateTime]]("purchaseDate")
      val warrantyTime = readField[Option[Int]]("warrantyTime")
      val manufactureDate = readField[Option[DateTime]]("manufactureDate")
      val providerId = readField[Option[Int]]("providerId")
      val serialNumber = readField[Option[String]]("serialNumber")
      val thresholdOverrun = readField[Option[String]]("thresholdOverrun")
      val manufacturerId = readField[Option[Int]]("manufacturerId")
      val updateDate = readField[Option[DateTime]]("updateDate")
      val callFrequency = readField[Option[Int]]("callFrequency")
      val callHour = readField[Option[Int]]("callHour")
      val updateLogin = readField[Option[String]]("updateLogin")
      val referentLogin = readField[Option[String]]("referentLogin")
      val pileNumber = readField[Option[Int]]("pileNumber")
      val powerSupplyType = readField[Option[Int]]("powerSupplyType")
      val transmissionVolume = readField[Option[Int]]("transmissionVolume")
      val administrator = readField[Option[Int]]("administrator")
      val desiccant = readField[Option[String]]("desiccant")
      val networkCode = readField[Option[Int]]("networkCode")
      val supplyTime = readField[Option[Int]]("supplyTime")
      val telecomType = readField[Option[Int]]("telecomType")
      // Each array element is decoded by CentralChannel's implicit reader, and one failing element
      // makes the whole key fail.
      val centralChannels = readField[Seq[CentralChannel]]("centralChannels")
      val centralChannelsDefault = readField[Seq[CentralChannel]]("centralChannelsDefault")

      // This sequence is used only to gather errors; the typed values are taken from the
      // individual vals below.
      val list = Seq(id, reference, comment, centralType, purchaseDate, warrantyTime, manufactureDate, providerId,
        serialNumber, thresholdOverrun, manufacturerId, updateDate, callFrequency, callHour, updateLogin, referentLogin,
        pileNumber, powerSupplyType, transmissionVolume, administrator, desiccant, networkCode, supplyTime, telecomType,
        centralChannels, centralChannelsDefault)

      // Errors from all failing fields are concatenated in declaration order, so a bad id and a
      // bad callHour yield two entries, with /id first.
      val errors = list.collect { case err: JsError => err.errors}.flatten

      if (errors.isEmpty) {
        try {
          // This branch runs only when errors is empty, meaning all 26 results are JsSuccess, so
          // no .get here throws. The arguments must stay in the constructor's positional order.
          JsSuccess(CentralWithChannels(
            id.get, reference.get, comment.get, centralType.get, purchaseDate.get, warrantyTime.get, manufactureDate.get,
            providerId.get, serialNumber.get, thresholdOverrun.get, manufacturerId.get, updateDate.get, callFrequency.get,
            callHour.get, updateLogin.get, referentLogin.get, pileNumber.get, powerSupplyType.get, transmissionVolume.get,
            administrator.get, desiccant.get, networkCode.get, supplyTime.get, telecomType.get, centralChannels.get,
            centralChannelsDefault.get
          ))
        } catch {
          // An IllegalArgumentException raised while building the instance becomes a JsError
          // instead of escaping reads. Its message is the full stack-trace text, and the exception
          // itself is kept as the error's argument.
          case e: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        // When any field failed, no instance is built and the gathered errors are returned
        // unchanged.
        JsError(errors)
      }
    }

    // None fields serialise to JsNull and are filtered out, while empty sequences become [] and
    // are kept. For example, a central with only id set and no channels writes three keys: id and
    // two empty arrays.
    def writes(centralWithChannels: CentralWithChannels): JsObject = JsObject(
      Seq(
        "id" -> Json.toJson(centralWithChannels.id),
        "reference" -> Json.toJson(centralWithChannels.reference),
        "comment" -> Json.toJson(centralWithChannels.comment),
        "centralType" -> Json.toJson(centralWithChannels.centralType),
        "purchaseDate" -> Json.toJson(centralWithChannels.purchaseDate),
        "warrantyTime" -> Json.toJson(centralWithChannels.warrantyTime),
        "manufactureDate" -> Json.toJson(centralWithChannels.manufactureDate),
        "providerId" -> Json.toJson(centralWithChannels.providerId),
        "serialNumber" -> Json.toJson(centralWithChannels.serialNumber),
        "thresholdOverrun" -> Json.toJson(centralWithChannels.thresholdOverrun),
        "manufacturerId" -> Json.toJson(centralWithChannels.manufacturerId),
        "updateDate" -> Json.toJson(centralWithChannels.updateDate),
        "callFrequency" -> Json.toJson(centralWithChannels.callFrequency),
        "callHour" -> Json.toJson(centralWithChannels.callHour),
        "updateLogin" -> Json.toJson(centralWithChannels.updateLogin),
        "referentLogin" -> Json.toJson(centralWithChannels.referentLogin),
        "pileNumber" -> Json.toJson(centralWithChannels.pileNumber),
        "powerSupplyType" -> Json.toJson(centralWithChannels.powerSupplyType),
        "transmissionVolume" -> Json.toJson(centralWithChannels.transmissionVolume),
        "administrator" -> Json.toJson(centralWithChannels.administrator),
        "desiccant" -> Json.toJson(centralWithChannels.desiccant),
        "networkCode" -> Json.toJson(centralWithChannels.networkCode),
        "supplyTime" -> Json.toJson(centralWithChannels.supplyTime),
        "telecomType" -> Json.toJson(centralWithChannels.telecomType),
        "centralChannels" -> Json.toJson(centralWithChannels.centralChannels),
        "centralChannelsDefault" -> Json.toJson(centralWithChannels.centralChannelsDefault)
      ).filterNot(_._2 == JsNull)
    )
  }

  /**
   * Copies the 24 scalar fields from a Central by position and attaches the two channel sequences
   * unchanged; nothing is validated or filtered.
   */
  def toCentralWithChannel(central : Central, centralChannels : Seq[CentralChannel],
                           centralChannelsDefault : Seq[CentralChannel]) : CentralWithChannels = CentralWithChannels(
    central.id, central.reference, central.comment, central.centralType, central.purchaseDate, central.warrantyTime,
    central.manufactureDate, central.providerId, central.serialNumber, central.thresholdOverrun, central.manufacturerId,
    central.updateDate, central.callFrequency, central.callHour, central.updateLogin, central.referentLogin,
    central.pileNumber, central.powerSupplyType, central.transmissionVolume, central.administrator, central.desiccant,
    central.networkCode, central.supplyTime, central.telecomType, centralChannels, centralChannelsDefault)
}
