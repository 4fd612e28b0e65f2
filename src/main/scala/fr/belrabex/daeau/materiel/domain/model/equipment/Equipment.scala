/*
 * Maps one equipment record between three forms: the `EquipmentInput` received from callers, a
 * database row read by column name, and a JSON object. `toEquipment` builds the record from an
 * input plus an id chosen by the caller, and `parser` builds it from a row. The implicit `Format`
 * both validates JSON into the record and writes the record back out. The JSON reader checks every
 * field on its own and gathers all failures before building anything, so one bad payload reports
 * every broken field at once. The writer leaves out absent values, and the reader maps those
 * missing keys back to `None`, so a round trip gives the same record.
 */
package fr.belrabex.daeau.materiel.domain.model.equipment

import java.io.{StringWriter, PrintWriter}

import anorm.SqlParser._
import anorm.~
import fr.belrabex.daeau.materiel.domain.Input.EquipmentInput
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json.{JsError, JsSuccess, _}
import ai.x.play.json.JsLookupResultExtensions

/**
 * Only `equipmentId` is required, and every other field is an `Option`. The field order is the
 * order used by every positional construction below (in `toEquipment`, `parser` and `reads`), so
 * adding or moving a field means updating all of them in step.
 */
case class Equipment (equipmentId: Int,
                      equipmentType: Option[Int],
                      centralIntegrated: Option[Boolean],
                      sensorIntegrated: Option[Boolean],
                      telecomIntegrated: Option[Boolean],
                      powerSupplyIntegrated: Option[Boolean],
                      variousMaterielIntegrated: Option[Boolean],
                      comment: Option[String],
                      purchaseDate: Option[DateTime],
                      warrantyTime: Option[Int],
                      manufactureDate: Option[DateTime],
                      providerId: Option[Int],
                      serialNumber: Option[String],
                      administrator: Option[Int],
                      updateDate: Option[DateTime],
                      updateLogin: Option[String],
                      simIntegrated: Option[Boolean],
                      networkCode: Option[Int],
                      reference: Option[String] ,
                      supplyDuration: Option[Int],
                      manufacturerId: Option[Long],
                      jobexecutionid: Option[Int]
                      )

object Equipment {

  /**
   * Copies every field of the input unchanged. The id comes from the `id` argument and not from
   * the input, so the caller decides which key the record carries.
   */
  def toEquipment(id: Int, equipmentInput: EquipmentInput): Equipment = {
    // The arguments are positional. Swapping two values of the same type, such as two of the
    // `Option[Boolean]` flags, would still compile but would store the values in the wrong fields.
    Equipment(
      id,
      equipmentInput.equipmentType,
      equipmentInput.centralIntegrated,
      equipmentInput.sensorIntegrated,
      equipmentInput.telecomIntegrated,
      equipmentInput.powerSupplyIntegrated,
      equipmentInput.variousMaterielIntegrated,
      equipmentInput.comment,
      equipmentInput.purchaseDate,
      equipmentInput.warrantyTime,
      equipmentInput.manufactureDate,
      equipmentInput.providerId,
      equipmentInput.serialNumber,
      equipmentInput.administrator,
      equipmentInput.updateDate,
      equipmentInput.updateLogin,
      equipmentInput.simIntegrated,
      equipmentInput.networkCode,
      equipmentInput.reference,
      equipmentInput.supplyDuration,
      equipmentInput.manufacturerId,
      equipmentInput.jobexecutionid
    )
  }

  /**
   * Anorm row parser that reads 22 columns by name. The non-optional `get[Int]` on `idequipement`
   * makes the row fail to parse if that column is NULL. Each `Option` column yields `None` for SQL
   * NULL.
   */
  val parser = {
    // Each `~` combines parsers left to right, so the result is a left-nested chain of `~` values
    // with the first column at the innermost left.
    get[Int]("idequipement") ~
      get[Option[Int]]("typeequipement") ~
      get[Option[Boolean]]("centraleintegree") ~
      get[Option[Boolean]]("capteurintegree") ~
      get[Option[Boolean]]("telecomintegree") ~
      get[Option[Boolean]]("alimentationintegree") ~
      get[Option[Boolean]]("diversintegree") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("dateachat") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[DateTime]]("datefabrication") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("noserie") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Boolean]]("simintegree") ~
      get[Option[Int]]("codereseau") ~
      get[Option[String]]("code") ~
      get[Option[Int]]("dureealimentation") ~
      get[Option[Long]]("codefabricant") ~
      get[Option[Int]]("jobexecutionid") map {
      // The pattern must list the bindings in exactly the same order as the column chain above,
      // because matching is by position and not by name.
      case equipmentId ~ equipmentType ~ centralIntegrated ~ sensorIntegrated ~ telecomIntegrated ~
        powerSupplyIntegrated ~ variousMaterielIntegrated ~ comment ~ purchaseDate ~ warrantyTime ~ manufactureDate ~
        providerId ~ serialNumber ~ administrator ~ updateDate ~ updateLogin ~ simIntegrated ~ networkCode ~
        reference ~ supplyDuration ~ manufacturerId ~ jobexecutionid =>
        // Column names differ from field names, so the position is the only link between them. For
        // example, `code` fills `reference`, `codefournisseur` fills `providerId` and
        // `codegestionnaire` fills `administrator`.
        Equipment(equipmentId, equipmentType, centralIntegrated, sensorIntegrated, telecomIntegrated,
          powerSupplyIntegrated, variousMaterielIntegrated, comment, purchaseDate, warrantyTime, manufactureDate,
          providerId, serialNumber, administrator, updateDate, updateLogin, simIntegrated, networkCode, reference,
          supplyDuration, manufacturerId, jobexecutionid)
    }
  }

  /**
   * Despite its name, this implicit supplies both `reads` and `writes`, so `Json.toJson` and
   * `validate[Equipment]` both pick it up.
   */
  implicit val equipmentOutputWrites: Format[Equipment] = new Format[Equipment] {
    // Each field below is validated independently instead of being chained, which is why a payload
    // with several bad fields reports all of them and not only the first.
    def reads(json: JsValue): JsResult[Equipment] = {
      // A successful lookup result is kept as is (a missing optional field reads as None);
      // otherwise the path resolution error comes first
      val equipmentIdJs = ({
      val bpath = json \ "equipmentId"
      val path = __ \ "equipmentId"
      // `asSingleJsResult` is a `JsError` when the key is absent and a `JsSuccess` with the value
      // when it is present.
      val resolved = path.asSingleJsResult(json)
      // `validateAuto` converts the looked-up value to the target type, and `repath` prefixes any
      // error with `/equipmentId` so it points at the offending key.
      val result = bpath.validateAuto[Int].repath(path)
      (resolved, result) match {
        // A successful conversion wins even if the key was absent. For this required `Int` that
        // cannot happen, because an absent key fails conversion too.
        case (_, _: JsSuccess[_]) => result
        // Here the conversion failed. `flatMap` returns the lookup's error if the key is missing;
        // otherwise it returns the conversion error. For example, `{}` gives a missing-path error
        // at `/equipmentId`, while `{"equipmentId":"x"}` gives a type error there.
        case _ => resolved.flatMap(_ => result)
      }
      })
      // Same pattern as `equipmentId`, but the target is `Option[Int]`, so an absent or null key
      // succeeds as `None` through the first case. Only a present value of the wrong type, such as
      // a string, ends up as an error.
      val equipmentTypeJs = ({
      val bpath = json \ "equipmentType"
      val path = __ \ "equipmentType"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Int]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val centralIntegratedJs = ({
      val bpath = json \ "centralIntegrated"
      val path = __ \ "centralIntegrated"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Boolean]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val sensorIntegratedJs = ({
      val bpath = json \ "sensorIntegrated"
      val path = __ \ "sensorIntegrated"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Boolean]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val telecomIntegratedJs = ({
      val bpath = json \ "telecomIntegrated"
      val path = __ \ "telecomIntegrated"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Boolean]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val powerSupplyIntegratedJs = ({
      val bpath = json \ "powerSupplyIntegrated"
      val path = __ \ "powerSupplyIntegrated"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Boolean]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      // Only a present value of the wrong kind fails, for example `"variousMaterielIntegrated":
      // "yes"` instead of a boolean.
      val variousMaterielIntegratedJs = ({
      val bpath = json \ "variousMaterielIntegrated"
      val path = __ \ "variousMaterielIntegrated"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Boolean]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val commentJs = ({
      val bpath = json \ "comment"
      val path = __ \ "comment"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[String]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      // Conversion to `DateTime` relies on an implicit `Reads[DateTime]` being in scope; a present
      // value that it rejects fails at `/purchaseDate`.
      val purchaseDateJs = ({
      val bpath = json \ "purchaseDate"
      val path = __ \ "purchaseDate"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[DateTime]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val warrantyTimeJs = ({
      val bpath = json \ "warrantyTime"
      val path = __ \ "warrantyTime"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Int]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val manufactureDateJs = ({
      val bpath = json \ "manufactureDate"
      val path = __ \ "manufactureDate"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[DateTime]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val providerIdJs = ({
      val bpath = json \ "providerId"
      val path = __ \ "providerId"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Int]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val serialNumberJs = ({
      val bpath = json \ "serialNumber"
      val path = __ \ "serialNumber"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[String]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val administratorJs = ({
      val bpath = json \ "administrator"
      val path = __ \ "administrator"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Int]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val updateDateJs = ({
      val bpath = json \ "updateDate"
      val path = __ \ "updateDate"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[DateTime]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val updateLoginJs = ({
      val bpath = json \ "updateLogin"
      val path = __ \ "updateLogin"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[String]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val simIntegratedJs = ({
      val bpath = json \ "simIntegrated"
      val path = __ \ "simIntegrated"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Boolean]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val networkCodeJs = ({
      val bpath = json \ "networkCode"
      val path = __ \ "networkCode"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Int]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val referenceJs = ({
      val bpath = json \ "reference"
      val path = __ \ "reference"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[String]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      val supplyDurationJs = ({
      val bpath = json \ "supplyDuration"
      val path = __ \ "supplyDuration"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Int]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })
      // The target is `Option[Long]`, which matches the `Long` column `codefabricant` read by
      // `parser`.
      val manufacturerIdJs = ({
      val bpath = json \ "manufacturerId"
      val path = __ \ "manufacturerId"
      val resolved = path.asSingleJsResult(json)
      val result = bpath.validateAuto[Option[Long]].repath(path)
      (resolved, result) match {
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
      })

      // Last field, validated with the same lookup-then-convert rule as every block above it.
      val jobexecutionidJs = ({
        val bpath = json \ "jobexecutionid"
        val path = __ \ "jobexecutionid"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[Int]].repath(path)
        (resolved, result) match {
          case (_, _: JsSuccess[_]) => result
          case _ => resolved.flatMap(_ => result)
        }
      })

      // Keeps only the failed results and flattens their path and error pairs into one sequence,
      // in field order. A payload with two bad fields therefore yields two entries, the earlier
      // field first.
      val errors = Seq(
        equipmentIdJs,
        equipmentTypeJs,
        centralIntegratedJs,
        sensorIntegratedJs,
        telecomIntegratedJs,
        powerSupplyIntegratedJs,
        variousMaterielIntegratedJs,
        commentJs,
        purchaseDateJs,
        warrantyTimeJs,
        manufactureDateJs,
        providerIdJs,
        serialNumberJs,
        administratorJs,
        updateDateJs,
        updateLoginJs,
        simIntegratedJs,
        networkCodeJs,
        referenceJs,
        supplyDurationJs,
        manufacturerIdJs,
        jobexecutionidJs
      ).collect{ case JsError(e) => e }.flatten
      // An empty error list means every one of the 22 results is a `JsSuccess`, so each `.get`
      // below returns its value.
      if(errors.isEmpty){
        // Any `IllegalArgumentException` thrown while building the record is turned into a
        // `JsError` rather than escaping from `reads`.
        try {
          JsSuccess(Equipment(
            equipmentIdJs.get,
            equipmentTypeJs.get,
            centralIntegratedJs.get,
            sensorIntegratedJs.get,
            telecomIntegratedJs.get,
            powerSupplyIntegratedJs.get,
            variousMaterielIntegratedJs.get,
            commentJs.get,
            purchaseDateJs.get,
            warrantyTimeJs.get,
            manufactureDateJs.get,
            providerIdJs.get,
            serialNumberJs.get,
            administratorJs.get,
            updateDateJs.get,
            updateLoginJs.get,
            simIntegratedJs.get,
            networkCodeJs.get,
            referenceJs.get,
            supplyDurationJs.get,
            manufacturerIdJs.get,
            jobexecutionidJs.get
          ))
        } catch {
          case e: IllegalArgumentException => {
            // The stack trace is printed into an in-memory writer so that it can become the text
            // of the validation error.
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            // The error carries the trace text as its message and the exception itself as its
            // argument. It has no path, so it is attached to the root of the JSON document.
            JsError(ValidationError(sw.toString, e))
          }
        }
      } else {
        // Returns every field error collected above in a single `JsError`, so the caller sees all
        // the broken keys together.
        JsError(errors)
      }}

    // Each `None` is written as `JsNull`, and the final `filterNot` then removes that pair, so
    // absent fields are left out of the object rather than written as null. For example, an
    // `Equipment` with only `equipmentId = 5` and `comment = Some("ok")` writes
    // `{"equipmentId":5,"comment":"ok"}`. The omitted keys read back as `None` through `reads`.
    def writes(obj: Equipment): JsObject = JsObject(Seq(
      "equipmentId" -> Json.toJson(obj.equipmentId),
      "equipmentType" -> Json.toJson(obj.equipmentType),
      "centralIntegrated" -> Json.toJson(obj.centralIntegrated),
      "sensorIntegrated" -> Json.toJson(obj.sensorIntegrated),
      "telecomIntegrated" -> Json.toJson(obj.telecomIntegrated),
      "powerSupplyIntegrated" -> Json.toJson(obj.powerSupplyIntegrated),
      "variousMaterielIntegrated" -> Json.toJson(obj.variousMaterielIntegrated),
      "comment" -> Json.toJson(obj.comment),
      "purchaseDate" -> Json.toJson(obj.purchaseDate),
      "warrantyTime" -> Json.toJson(obj.warrantyTime),
      "manufactureDate" -> Json.toJson(obj.manufactureDate),
      "providerId" -> Json.toJson(obj.providerId),
      "serialNumber" -> Json.toJson(obj.serialNumber),
      "administrator" -> Json.toJson(obj.administrator),
      "updateDate" -> Json.toJson(obj.updateDate),
      "updateLogin" -> Json.toJson(obj.updateLogin),
      "simIntegrated" -> Json.toJson(obj.simIntegrated),
      "networkCode" -> Json.toJson(obj.networkCode),
      "reference" -> Json.toJson(obj.reference),
      "supplyDuration" -> Json.toJson(obj.supplyDuration),
      "manufacturerId" -> Json.toJson(obj.manufacturerId),
      "jobexecutionid" -> Json.toJson(obj.jobexecutionid)
    ).filterNot(_._2 == JsNull))
  }
}
