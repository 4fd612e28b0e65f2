/*
 * Declares a danger row with its site, campaign and dates, together with the Anorm parser that
 * reads it by column name; each NULL column becomes None.
 */
package fr.belrabex.daeau.installation.model.pgsse

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime

/**
 * A PGSSE danger with the site it stands on (an installation, a contributor or a sector): its name,
 * its type or domains, its code and its SIRET.
 */
case class DangerWithType(name: Option[String], intValue: Option[Int], code: Option[String], siret: Option[String],
                          idCampaign: Option[Long], siteType: Option[Long], siteCode: Option[Long],
                          comment: Option[String], definitionDate: Option[DateTime], dangerousSituation: Option[Long],
                          resolutionDate: Option[DateTime], idDanger: Option[Long])

object DangerWithType {
  /**
   * All twelve named columns must be present in the result. The nom column feeds name and intvalue
   * feeds intValue, while datedefinition and dateresolution are read as Joda DateTime.
   */
  val parser: RowParser[DangerWithType] = {
    SqlParser.get[Option[String]]("nom") ~
    SqlParser.get[Option[Int]]("intvalue") ~
    SqlParser.get[Option[String]]("code") ~
    SqlParser.get[Option[String]]("siret") ~
    SqlParser.get[Option[Long]]("codecampagne") ~
    SqlParser.get[Option[Long]]("typesite") ~
    SqlParser.get[Option[Long]]("codesite") ~
    SqlParser.get[Option[String]]("commentaire") ~
    SqlParser.get[Option[DateTime]]("datedefinition") ~
    SqlParser.get[Option[Long]]("situationdangereuse") ~
    SqlParser.get[Option[DateTime]]("dateresolution") ~
    SqlParser.get[Option[Long]]("iddanger") map {
      // Values are unpacked in chaining order, so this pattern and the parser chain must keep the
      // same sequence.
      case name ~ intValue ~ code ~ siret ~ idCampaign ~ siteType ~ siteCode ~ comment ~ definitionDate ~
        dangerousSituation ~ resolutionDate ~ idDanger =>
        DangerWithType(name, intValue, code, siret, idCampaign, siteType, siteCode, comment, definitionDate,
          dangerousSituation, resolutionDate, idDanger)
    }
  }
}
