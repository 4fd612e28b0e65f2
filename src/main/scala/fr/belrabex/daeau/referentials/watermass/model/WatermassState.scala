/*
 * Models one water-mass state record and converts it to and from JSON and reads it from SQL result
 * rows. The companion supplies an implicit JSON format and an Anorm row parser that reads fourteen
 * named columns in the case class's field order.
 */
package fr.belrabex.daeau.referentials.watermass.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

/**
 * Only the first three fields lack defaults, so code building one by hand must supply watermass,
 * watermassType and stateId.
 */
case class WatermassState (watermass : String,
                           watermassType : Option[Int],
                           stateId : Double,
                           startDate : Option[DateTime] = None,
                           value : Option[Double] = None,
                           comment : Option[String] = None,
                           stateName : Option[String] = None,
                           mnemonic : Option[String] = None,
                           finality : Option[String] = None,
                           principal : Option[String] = None,
                           stateComment : Option[String] = None,
                           computedStateCode : Option[String] = None,
                           order : Option[Double] = None,
                           isClass : Option[String] = None
                          )

object WatermassState {
  implicit val format = Jsonx.formatCaseClass[WatermassState]
  implicit val parser: RowParser[WatermassState] = {
    // Only code_me and codeetat are read as non-optional, so a null in either fails the row, while
    // nulls elsewhere become None.
    get[String]("code_me") ~
    get[Option[Int]]("type") ~
      get[Double]("codeetat") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[Double]]("valeur") ~
    get[Option[String]]( "commentaire") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("finalite") ~
      get[Option[String]]("principal") ~
      get[Option[String]]("commentaireetat") ~
      get[Option[String]]("codeetatcalcule") ~
      get[Option[Double]]("ordreetat") ~
      get[Option[String]]("isclasse") map {
      // This pattern must follow the column order above; swapping two same-typed columns, such as
      // libelle and mnemonique, still compiles but misplaces values.
      case watermass ~ watermassType ~ stateId ~ startDate ~ value ~ comment ~ stateName ~ mnemonic ~ finality ~ principal ~
          stateComment ~computedStateCode ~ order ~ isClass =>
        WatermassState(watermass, watermassType, stateId, startDate, value, comment, stateName, mnemonic, finality, principal,
          stateComment, computedStateCode, order, isClass)
    }
  }
}
