/*
 * Models one situation record of an equipment item, with its site, status, dates and campaign,
 * event and administrator codes, and converts it between database rows, JSON and input objects.
 * The Anorm parser builds it from a query row, the implicit Format serializes the whole class, and
 * the standalone Reads extract ids or id pairs from request bodies. toEquipmentSituation joins a
 * known situation id with the fields of an input object.
 */
package fr.belrabex.daeau.materiel.domain.model.equipment

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.Input.EquipmentSituationInput
import org.joda.time.DateTime
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Only the two ids are required; every other field may be absent.
 */
case class EquipmentSituation (
  idEquipmentSituation: Int,
  siteCode: Option[Int],
  siteType: Option[Int],
  siteName: Option[String],
  idEquipment: Int,
  statusCode: Option[Int],
  comment: Option[String],
  situationDate: Option[DateTime],
  situationEndDate: Option[DateTime],
  campaignCode: Option[Int],
  eventCode: Option[Int],
  administratorCode: Option[Int]
)

object EquipmentSituation {
  val parser: RowParser[EquipmentSituation] = {
    // Columns are looked up by name, so the query must return each of these labels; a null in
    // either Int column fails the row.
    get[Int]("idequipementsituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite")  ~
      get[Int]("idequipement") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire") map {
      // Values bind by position in the chain above, so this pattern must list fields in the same
      // order.
      case idEquipmentSituation ~ siteCode ~ siteType ~ siteName ~ idEquipment ~ statusCode ~ comment ~ situationDate ~
        situationEndDate ~ campaignCode ~ eventCode ~ administratorCode =>
        EquipmentSituation(idEquipmentSituation, siteCode, siteType, siteName, idEquipment, statusCode, comment,
          situationDate, situationEndDate, campaignCode, eventCode, administratorCode)
    }
  }

  /**
   * JSON keys are the Scala field names, not the column names the parser reads.
   */
  implicit val equipmentSituationFormat: Format[EquipmentSituation] = Jsonx.formatCaseClass[EquipmentSituation]

  val equipmentRead: Reads[Int] = (__ \ "idEquipment").read[Int]
  val equipmentSituationRead: Reads[Int] = (__ \ "idEquipmentSituation").read[Int]
  val equipmentIdRead: Reads[Int] = (__ \ "id").read[Int]
  val equipmentSituationTypeRead: Reads[(Int, Int)] = ((__ \ "siteId").read[Int] and
    (__ \ "typeSite").read[Int]).tupled
  /**
   * The input fields sit nested under "equipmentSituation", which needs an implicit Reads for
   * EquipmentSituationInput in scope.
   */
  val equipmentSituationInputRead: Reads[(Int, EquipmentSituationInput)] =
    ((__ \ "idEquipmentSituation").read[Int] and
    (__ \ "equipmentSituation").read[EquipmentSituationInput]).tupled
  val equipmentAssignmentRead: Reads[(Int, Int)] = ((__ \ "id").read[Int] and (__ \ "siteId").read[Int]).tupled

  /**
   * Every field is copied unchanged; only the situation id comes from the argument, such as the
   * first value of the tuple from equipmentSituationInputRead.
   */
  def  toEquipmentSituation(id: Int, equipmentSituationInput: EquipmentSituationInput): EquipmentSituation = {
    EquipmentSituation(id,
      equipmentSituationInput.siteCode,
      equipmentSituationInput.siteType,
      equipmentSituationInput.siteName,
      equipmentSituationInput.idEquipment,
      equipmentSituationInput.statusCode,
      equipmentSituationInput.comment,
      equipmentSituationInput.situationDate,
      equipmentSituationInput.situationEndDate,
      equipmentSituationInput.campaignCode,
      equipmentSituationInput.eventCode,
      equipmentSituationInput.administratorCode
    )
  }
}
