/*
 * Turns a database row describing a sensor, with its site code and situation dates, into an
 * immutable record and gives that record a JSON format. The Anorm parser reads 23 named columns,
 * each as an Option, chains them with ~, then destructures the chain positionally to build the
 * case class.
 */
package fr.belrabex.daeau.materiel.domain.model.sensor

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime

object SensorAssignated {

  import ai.x.play.json.Jsonx
  /**
   * Jsonx is used instead of Json.format because this case class has 23 fields, over the 22-field
   * limit of Scala 2 tuples that the standard Play macros rely on.
   */
  implicit val sensorAssignatedFormat = Jsonx.formatCaseClass[SensorAssignated]

  /**
   * Every column is read as an Option, so a SQL NULL becomes None rather than a parse error; a
   * column absent from the result set still makes the row fail.
   */
  val parser: RowParser[SensorAssignated] = {
    SqlParser.get[Option[Int]]("idcapteur") ~
      SqlParser.get[Option[String]]("gamme") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Int]]("type") ~
      SqlParser.get[Option[DateTime]]("dateachat") ~
      SqlParser.get[Option[Int]]("dureegarantie") ~
      SqlParser.get[Option[DateTime]]("datefabrication") ~
      SqlParser.get[Option[String]]("noserie") ~
      SqlParser.get[Option[Int]]("longueurcable") ~
      SqlParser.get[Option[String]]("nocellule") ~
      SqlParser.get[Option[Int]]("codefournisseur") ~
      SqlParser.get[Option[Double]]("hauteur") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("loginreferent") ~
      SqlParser.get[Option[Int]]("codefabricant") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Option[String]]("code") ~
      SqlParser.get[Option[Int]]("typealimentation") ~
      SqlParser.get[Option[String]]("dessicant") ~
      SqlParser.get[Option[Int]]("codesite") ~
      SqlParser.get[Option[DateTime]]("datesituation") ~
      SqlParser.get[Option[DateTime]]("datefinsituation") map {
      // Bindings follow the column order above, not the names. Several neighbours share a type
      // (range and comment are both Option[String]), so a reorder would still compile while
      // silently swapping values.
      case id ~ range ~ comment ~ sensorType ~ purchaseDate ~ warrentyDuration ~ manufactureDate ~
        serialNumber ~ length ~ cellNumber ~ providerId ~ height ~ updateDate ~ updateLogin ~
        referentLogin ~ manufacturerId ~ administrator ~ reference ~ powerSupplyType ~ desiccant ~
        siteCode ~ situationDate ~ situationEndDate =>
        SensorAssignated(id, range, comment, sensorType, purchaseDate, warrentyDuration, manufactureDate,
          serialNumber, length, cellNumber, providerId, height, updateDate, updateLogin, referentLogin,
          manufacturerId, administrator, reference, powerSupplyType, desiccant, siteCode, situationDate,
          situationEndDate)
    }
  }
}

/**
 * Every field is optional and unchecked, so a record may hold any mix of present and missing
 * values.
 */
case class SensorAssignated(id : Option[Int], range : Option[String], comment : Option[String],
                            sensorType : Option[Int], purchaseDate : Option[DateTime],
                            warrentyDuration : Option[Int], manufactureDate : Option[DateTime],
                            serialNumber : Option[String], length : Option[Int], cellNumber : Option[String],
                            providerId : Option[Int], height : Option[Double], updateDate : Option[DateTime],
                            updateLogin : Option[String], referentLogin : Option[String], manufacturerId : Option[Int],
                            administrator : Option[Int], reference : Option[String], powerSupplyType : Option[Int],
                            desiccant : Option[String], siteCode : Option[Int], situationDate : Option[DateTime],
                            situationEndDate : Option[DateTime]) {}
