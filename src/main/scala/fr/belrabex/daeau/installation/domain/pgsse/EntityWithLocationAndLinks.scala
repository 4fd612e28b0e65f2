/*
 * Pairs an entity's optional identification and location fields with a list of dangers, and
 * converts it to and from JSON with Play JSON. An instance is built either from the twelve field
 * values or from an EntityWithLocation plus its dangers. The companion's format uses each field's
 * own name as its JSON key.
 */
package fr.belrabex.daeau.installation.domain.pgsse

import fr.belrabex.daeau.cms.domain.survey.danger.CmsDanger
import fr.belrabex.daeau.installation.model.pgsse.EntityWithLocation
import play.api.libs.json._

case class EntityWithLocationAndLinks(name: Option[String],
                                      intValue: Option[Int],
                                      code: Option[String],
                                      siret: Option[String],
                                      x: Option[Double],
                                      y: Option[Double],
                                      projection: Option[Double],
                                      townCode: Option[String],
                                      siteType: Option[Long],
                                      siteCode: Option[Long],
                                      hasDiagnostic: Option[Boolean],
                                      link_dangers: Option[Seq[CmsDanger]]
                   ) {
  /**
   * Copies the eleven entity fields unchanged and wraps links in Some, so link_dangers is never
   * None here; an empty Seq is written as [] rather than left out.
   */
  def this(entity: EntityWithLocation, links: Seq[CmsDanger]) {
    this(entity.name, entity.intValue, entity.code, entity.siret, entity.x, entity.y, entity.projection,
      entity.townCode, entity.siteType, entity.siteCode, entity.hasDiagnostic, Some(links))
  }
}

object EntityWithLocationAndLinks {
  /**
   * The value is typed as Writes, so implicit lookup finds it only as a writer, although the
   * instance also defines reads.
   */
  implicit val format: Writes[EntityWithLocationAndLinks] = new Format[EntityWithLocationAndLinks] {
    import play.api.libs.functional.syntax._

    // Each key is read with readNullable, so a missing key or a JSON null gives None, while a
    // present value of the wrong type fails the whole read. The readers are combined in the same
    // order as apply's parameters, which the apply call depends on.
    override def reads(json: JsValue): JsResult[EntityWithLocationAndLinks] = (
      (__ \ "name").readNullable[String] and
        (__ \ "intValue").readNullable[Int] and
        (__ \ "code").readNullable[String] and
        (__ \ "siret").readNullable[String] and
        (__ \ "x").readNullable[Double] and
        (__ \ "y").readNullable[Double] and
        (__ \ "projection").readNullable[Double] and
        (__ \ "townCode").readNullable[String] and
        (__ \ "siteType").readNullable[Long] and
        (__ \ "siteCode").readNullable[Long] and
        (__ \ "hasDiagnostic").readNullable[Boolean] and
        (__ \ "link_dangers").readNullable[Seq[CmsDanger]]
      )(EntityWithLocationAndLinks.apply _).reads(json)

    // Fields whose value is null are left out of the written object
    override def writes(obj: EntityWithLocationAndLinks): JsObject = JsObject(Seq(
      "name" -> Json.toJson(obj.name),
      "intValue" -> Json.toJson(obj.intValue),
      "code" -> Json.toJson(obj.code),
      "siret" -> Json.toJson(obj.siret),
      "x" -> Json.toJson(obj.x),
      "y" -> Json.toJson(obj.y),
      "projection" -> Json.toJson(obj.projection),
      "townCode" -> Json.toJson(obj.townCode),
      "siteType" -> Json.toJson(obj.siteType),
      "siteCode" -> Json.toJson(obj.siteCode),
      "hasDiagnostic" -> Json.toJson(obj.hasDiagnostic),
      "link_dangers" -> Json.toJson(obj.link_dangers)
    ).filterNot { case (_, value) => value == JsNull }
    )
  }
}
