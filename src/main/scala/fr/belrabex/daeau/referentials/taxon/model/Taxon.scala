/*
 * Maps one taxon between a database row and JSON. The parser reads 36 columns in the order of the
 * case class fields, and the JSON format uses the field names as keys. Only code is required and
 * must be non-NULL; every other field is an Option, of type String for all but the two dates,
 * active included. The field list, the column chain and the two positional lists in the parser
 * must change together.
 */
package fr.belrabex.daeau.referentials.taxon.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A taxon of the taxons table, keyed by its code (codetaxon).
 */
case class Taxon(code: String,
                 latinName: Option[String] = None,
                 status: Option[String] = None,
                 creationDate: Option[DateTime] = None,
                 updateDate: Option[DateTime] = None,
                 author: Option[String] = None,
                 writter: Option[String] = None,
                 name: Option[String] = None,
                 bibliographicReference: Option[String] = None,
                 comment: Option[String] = None,
                 active: Option[String] = None,
                 elementOf: Option[String] = None,
                 theme: Option[String] = None,
                 level: Option[String] = None,
                 omnidiaCode: Option[String] = None,
                 calculTaxonCode: Option[String] = None,
                 refmuseum: Option[String] = None,
                 basionym: Option[String] = None,
                 synonyms: Option[String] = None,
                 characteristics: Option[String] = None,
                 morphology: Option[String] = None,
                 ecology: Option[String] = None,
                 noteibd: Option[String] = None,
                 noteips: Option[String] = None,
                 notes: Option[String] = None,
                 observations: Option[String] = None,
                 contributorComment: Option[String] = None,
                 speciesType: Option[String] = None,
                 speciesStatus: Option[String] = None,
                 doNotMixUp: Option[String] = None,
                 omnidiaSynonym: Option[String] = None,
                 teraOmnidia: Option[String] = None,
                 populationAspect: Option[String] = None,
                 flowering: Option[String] = None,
                 pictureLegend: Option[String] = None,
                 macrophyteCode: Option[String] = None)

object Taxon {
  /**
   * Jsonx handles the 36 fields, past the 22 that Play's Json.format macro takes.
   */
  implicit val format: Format[Taxon] = Jsonx.formatCaseClass[Taxon]

  /**
   * Unlike the format above, this parser is a plain val, not implicit, so every query reading
   * taxons must name Taxon.parser explicitly, e.g. as(Taxon.parser.*).
   */
  val parser: RowParser[Taxon] = {
    // Some fields come from columns of another name: name from nomcommun, writter from redacteur,
    // contributorComment from commentairesintervenant; renaming a field therefore leaves the
    // column read unchanged. A NULL codetaxon fails the row, while NULL elsewhere becomes None.
    get[String]("codetaxon") ~
      get[Option[String]]("nomlatin") ~
      get[Option[String]]("statut") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datemiseajour") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("redacteur") ~
      get[Option[String]]("nomcommun") ~
      get[Option[String]]("referencebibliographique") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("actif") ~
      get[Option[String]]("elementde") ~
      get[Option[String]]("theme") ~
      get[Option[String]]("niveau") ~
      get[Option[String]]("codeomnidia") ~
      get[Option[String]]("codetaxoncalcul") ~
      get[Option[String]]("refmuseum") ~
      get[Option[String]]("basionyme") ~
      get[Option[String]]("synonymes") ~
      get[Option[String]]("caracteristiques") ~
      get[Option[String]]("morphologie") ~
      get[Option[String]]("ecologie") ~
      get[Option[String]]("noteibd") ~
      get[Option[String]]("noteips") ~
      get[Option[String]]("notes") ~
      get[Option[String]]("observations") ~
      get[Option[String]]("commentairesintervenant") ~
      get[Option[String]]("typeespece") ~
      get[Option[String]]("statutespece") ~
      get[Option[String]]("nepasconfondre") ~
      get[Option[String]]("synonymeomnidia") ~
      get[Option[String]]("teraomnidia") ~
      get[Option[String]]("aspectpopulation") ~
      get[Option[String]]("floraison") ~
      get[Option[String]]("legendephoto") ~
      get[Option[String]]("codemacrophyte") map {
      // The pattern splits the left-nested ~ chain by position; its names only have to follow the
      // column order, and since 33 of the values are Option[String], a swap between two string
      // columns would compile and fill the wrong fields.
      case code ~ latinName ~ status ~ creationDate ~ updateDate ~ author ~ writter ~ name ~ bibliographicReference ~
        comment ~ active ~ elementOf ~ theme ~ level ~ omnidiaCode ~ calculTaxonCode ~ refmuseum ~ basionym ~ synonyms ~
        characteristics ~ morphology ~ ecology ~ noteibd ~ noteips ~ notes ~ observations ~ contributorComment ~
        speciesType ~ speciesStatus ~ doNotMixUp ~ omnidiaSynonym ~ teraOmnidia ~ populationAspect ~ flowering ~
        pictureLegend ~ macrophyteCode =>
        // Builds the Taxon positionally, so this list must follow the case class field order
        // exactly.
        Taxon(code, latinName, status, creationDate, updateDate, author, writter, name, bibliographicReference,
          comment, active, elementOf, theme, level, omnidiaCode, calculTaxonCode, refmuseum, basionym, synonyms,
          characteristics, morphology, ecology, noteibd, noteips, notes, observations, contributorComment,
          speciesType, speciesStatus, doNotMixUp, omnidiaSynonym, teraOmnidia, populationAspect, flowering,
          pictureLegend, macrophyteCode)
    }
  }
}
