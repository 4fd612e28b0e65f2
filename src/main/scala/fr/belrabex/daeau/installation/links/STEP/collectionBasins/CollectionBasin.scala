/*
 * Represents a basin linked to an installation. A row parser builds it from the first five result
 * columns in order, and a JSON Format reads every field as optional and writes only the fields
 * that are set.
 */
package fr.belrabex.daeau.installation.links.STEP.collectionBasins

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class CollectionBasin (
                             id : Option[Long],
                             basinId : Option[Long],
                             basinCode : Option[String],
                             basinName : Option[String],
                             connectionDate : Option[DateTime]
                           )

object CollectionBasin {

  // columns are read by their position in the result set
  implicit val parser: RowParser[CollectionBasin] = {
    // Every column is read as an Option, so a SQL NULL gives None instead of failing the row.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[DateTime]](5) map {
      // The pattern binds values in column order, so id is column 1 and connectionDate is column
      // 5.
      case id ~ basinId ~ basinCode ~ basinName ~ connectionDate =>
        CollectionBasin(id, basinId, basinCode, basinName, connectionDate)
    }
  }

  implicit val accessibilitesWrites: Format[CollectionBasin] = new Format[CollectionBasin] {
    override def reads(json: JsValue): JsResult[CollectionBasin] = {
      // readNullable turns a missing or null key into None, so {} reads as a basin with every
      // field None.
      val reader: Reads[CollectionBasin] = (
          (JsPath \ "id").readNullable[Long] and
          (JsPath \ "basinId").readNullable[Long] and
          (JsPath \ "basinCode").readNullable[String] and
          (JsPath \ "basinName").readNullable[String] and
          (JsPath \ "connectionDate").readNullable[DateTime]
        )(CollectionBasin.apply _)

      reader.reads(json)
    }

    // Json.toJson(None) gives JsNull, and the filter drops those keys: a basin with only id
    // Some(3) is written as {"id":3}.
    override def writes(obj: CollectionBasin) = JsObject(Seq(
      "id" -> Json.toJson(obj.id),
      "basinId" -> Json.toJson(obj.basinId),
      "basinCode" -> Json.toJson(obj.basinCode),
      "basinName" -> Json.toJson(obj.basinName),
      "connectionDate" -> Json.toJson(obj.connectionDate)
    ).filterNot(_._2 == JsNull))
  }

}
