/*
 * Holds one row of twelve optional integer columns, scid, cid and c1 to c10; an Anorm row parser
 * reads it from SQL and a derived Play Format converts it to and from JSON.
 */
package fr.belrabex.daeau.territory.scenario.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.{Format, __}

case class ScenarioReglesCultures(scid: Option[Int] = None,
                         cid : Option[Int]  = None,
                         c1: Option[Int] = None,
                         c2: Option[Int] = None,
                         c3: Option[Int] = None,
                         c4: Option[Int] = None,
                         c5: Option[Int] = None,
                         c6: Option[Int] = None,
                         c7: Option[Int] = None,
                         c8: Option[Int] = None,
                         c9: Option[Int] = None,
                         c10: Option[Int] = None)

object ScenarioReglesCultures {

  implicit val writeScenarioReglesCultures: Format[ScenarioReglesCultures] = Jsonx.formatCaseClass[ScenarioReglesCultures]
  /**
   * Reads an integer under key id, failing on JSON without that key.
   */
  val idRead = (__ \ "id").read[Int]

  def parser = {
    // Each column is read as Option[Int], so a SQL NULL yields None instead of a parse error.
    get[Option[Int]]("scid") ~
      get[Option[Int]]("cid") ~
      get[Option[Int]]("c1") ~
      get[Option[Int]]("c2") ~
      get[Option[Int]]("c3") ~
      get[Option[Int]]("c4") ~
      get[Option[Int]]("c5") ~
      get[Option[Int]]("c6") ~
      get[Option[Int]]("c7") ~
      get[Option[Int]]("c8") ~
      get[Option[Int]]("c9") ~
      get[Option[Int]]("c10") map {

      // The tuple order matches the chain above, so a row with scid 3 and c1 NULL gives scid
      // Some(3) and c1 None.
      case scid ~ cid ~ c1 ~ c2 ~ c3 ~ c4 ~ c5 ~ c6 ~ c7 ~ c8 ~ c9 ~ c10 =>
        ScenarioReglesCultures(scid, cid, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10)
    }
  }
}
