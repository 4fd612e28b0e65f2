/*
 * Maps rows of a qualitometer state query to a case class and back to JSON: the row parser builds
 * the object from named columns, and the derived format serialises it.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the qualitometer and state ids are required; every other field defaults to None, so rows or
 * JSON lacking them still build.
 */
case class QualitometerState(qualitometer: Double, stateId: Double, startDate: Option[DateTime] = None,
                             value: Option[Double] = None, comment: Option[String] = None, stateName: Option[String] = None,
                             mnemonic: Option[String] = None, finality: Option[String] = None, principal: Option[String] = None,
                             stateComment: Option[String] = None, computedStateCode: Option[String] = None,
                             order: Option[Double] = None, isClass: Option[String] = None)

object QualitometerState {
  /**
   * Derives both reading and writing from the case-class fields, so the JSON keys are the Scala
   * field names, not the column names.
   */
  implicit val installationFormat: Format[QualitometerState] = Jsonx.formatCaseClass[QualitometerState]

  /**
   * A null in either Double column fails the row; every Option column turns null into None.
   */
  implicit val parser = {
    get[Double]("codequalitometre") ~
      get[Double]("codeetat") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[Double]]("valeur") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("finalite") ~
      get[Option[String]]("principal") ~
      get[Option[String]]("commentaireetat") ~
      get[Option[String]]("codeetatcalcule") ~
      get[Option[Double]]("ordreetat") ~
      get[Option[String]]("isclasse")  map {
      // The bindings are matched by position, so they must follow the column order above. Swapping
      // two columns of the same type would compile but fill the wrong fields.
      case qualitometer ~ stateId ~ startDate ~ value ~ comment ~ stateName ~ mnemonic ~ finality ~ principal ~
        stateComment ~ computedStateCode ~ order ~ isClass =>
        QualitometerState(qualitometer, stateId, startDate, value, comment, stateName, mnemonic, finality, principal,
          stateComment, computedStateCode, order, isClass)
    }
  }
}
