package fr.belrabex.daeau.quality.model

import anorm.~
import anorm.{RowParser, SqlParser}
import play.api.libs.functional.syntax._
import play.api.libs.json.{Writes, JsPath}

import scala.xml.NodeSeq

/**
  * Water masses class
  * @param code water masses code
  * @param europeanCode water masses code at european norm
  * @param name name of the water masses
  * @param comment water masses commentary
  */
case class WaterMass(code : String, europeanCode : Option[String], name : String, comment : Option[String])

object WaterMass {
  /**
   * Not implicit, so queries must pass it explicitly.
   */
  val parser: RowParser[WaterMass] = {
    SqlParser.get[String]("code_me")~
      SqlParser.get[Option[String]]("code_europeen")~
      SqlParser.get[String]("libelle")~
      SqlParser.get[Option[String]]("commentaire") map {
      case code ~ europeanCode ~ name ~ comment =>
        WaterMass(code, europeanCode, name, comment)
    }
  }

  /**
   * A missing CdMasseDEau or NomMasseDEau child gives empty text, not an error.
   */
  def parseAdes(watermasse : NodeSeq) = {
    val code = (watermasse \ "CdMasseDEau").text
    val name = (watermasse \ "NomMasseDEau").text
    // europeanCode is the code prefixed with FR, e.g. code 4001 gives FR4001; comment repeats
    // name.
    new WaterMass(code, Some("FR" + code), name, Some(name))
  }

  implicit val watermasseWrites : Writes[WaterMass] = (
    (JsPath \ "code").write[String] and
      (JsPath \ "europeanCode").writeNullable[String] and
      (JsPath \ "name").write[String] and
      (JsPath \ "comment").writeNullable[String]
    )(unlift(WaterMass.unapply _))
}
