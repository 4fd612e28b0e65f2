/*
 * Declares a row type for an establishment with its activity, discharge agreement and linked STEP,
 * together with the Anorm parser that builds it from a result row by column name. Every field is
 * an Option, so a NULL column yields None.
 */
package fr.belrabex.daeau.installation.domain.territory

import anorm.{RowParser, SqlParser, ~}

/**
 * An establishment (an industrial site, or a domestic one) with what it discharges into: its
 * activity, its discharge agreement, and the STEP it is linked to.
 */
case class EstablishmentsDischarges(category: Option[String], townName: Option[String], name: Option[String],
                                    code: Option[String], siret: Option[String], townCode: Option[String],
                                    activityCode: Option[String], activity: Option[String],
                                    dischargeAgreement: Option[Boolean], staff: Option[String], icpe: Option[Boolean],
                                    x: Option[Double], y: Option[Double], stepCode: Option[String],
                                    stepName: Option[String])

object EstablishmentsDischarges {
  /**
   * Columns are matched by name, not position, so the query may return them in any order, but all
   * fifteen names must be present or parsing fails. The idstation column feeds stepCode and the
   * nom_etape column feeds stepName.
   */
  val parser: RowParser[EstablishmentsDischarges] = {
    SqlParser.get[Option[String]]("libelle_categorie") ~
    SqlParser.get[Option[String]]("nom_commune") ~
    SqlParser.get[Option[String]]("nom") ~
    SqlParser.get[Option[String]]("identifiant") ~
    SqlParser.get[Option[String]]("siret") ~
    SqlParser.get[Option[String]]("codecommune") ~
    SqlParser.get[Option[String]]("codeactivite") ~
    SqlParser.get[Option[String]]("activite") ~
    SqlParser.get[Option[Boolean]]("conventiondeversement") ~
    SqlParser.get[Option[String]]("effectif") ~
    SqlParser.get[Option[Boolean]]("icpe") ~
    SqlParser.get[Option[Double]]("x") ~
    SqlParser.get[Option[Double]]("y") ~
    SqlParser.get[Option[String]]("idstation") ~
    SqlParser.get[Option[String]]("nom_etape") map {
      // The ~ pattern unpacks the values in the order they were chained above, so adding a column
      // means adding it to the chain, to this pattern and to the case class.
      case category ~ townName ~ name ~ code ~ siret ~ townCode ~ activityCode ~ activity ~ dischargeAgreement ~
        staff ~ icpe ~ x ~ y ~ stepCode ~ stepName =>
        EstablishmentsDischarges(category, townName, name, code, siret, townCode, activityCode, activity,
          dischargeAgreement, staff, icpe, x, y, stepCode, stepName)
    }
  }
}
