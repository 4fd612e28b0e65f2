/*
 * Models a campaign row and converts it both ways: an Anorm row parser builds a Campaign from a
 * SQL result, and a play-json Format reads and writes it as JSON. Both live in the companion
 * object, so the implicit scope of Campaign supplies them to callers without imports.
 */
package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{ RowParser, ~ }
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only id is required; every other field is an Option, so a NULL column becomes None. The
 * application begin and end dates stay as raw strings, while updateDate is parsed as a DateTime.
 */
case class Campaign(id: Double, requestType: Option[String], codificationContext: Option[String], name: Option[String],
                    beginningApplication: Option[String], endingApplication: Option[String],
                    marketRef: Option[String], comment: Option[String],
                    contributorCode: Option[String], contactName: Option[String], recipientCode: Option[String],
                    payerCode: Option[String], samplerCode: Option[String], supportCode: Option[String],
                    parameterListCode: Option[String], campaignType: Option[Int],
                    authorizedBancarisation: Option[String], contactCode: Option[Int],
                    updateLogin: Option[String], updateDate: Option[DateTime], statut: Option[Int],
                    administratorCode: Option[Int], stationType: Option[Long])
object Campaign {
  implicit val parser: RowParser[Campaign] = {
    // The campaign code is read as a non-optional Double, so a NULL value in that column makes the
    // row fail to parse instead of yielding a Campaign.
    get[Double]("codecampagne") ~
    get[Option[String]]("typedemande") ~
    get[Option[String]]("contextecodification") ~
    get[Option[String]]("libelle") ~
    get[Option[String]]("datedebutapplication") ~
    get[Option[String]]("datefinapplication") ~
    get[Option[String]]("referencemarche") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("codeintervenant") ~
      get[Option[String]]("nomcontact") ~
      get[Option[String]]("codeprestataire") ~
      get[Option[String]]("codepayeur") ~
      get[Option[String]]("codepreleveur") ~
      get[Option[String]]("codesupport") ~
      get[Option[String]]("codelisteparametres") ~
      get[Option[Int]]("typecampagne") ~
      get[Option[String]]("bancarisationautorise") ~
      get[Option[Int]]("codecontact") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Int]]("statut") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[Long]]("typestation") map {
      // Values are bound by position, not by name, so this pattern must follow the column chain's
      // order exactly. Swapping two Option[String] columns on one side only would still compile
      // but put values in the wrong fields.
      case codecampagne ~ typedemande ~ contextecodification ~ libelle ~ datedebutapplication ~
            datefinapplication ~ referencemarche ~ commentaire ~ codeintervenant ~ nomcontact ~ codeprestataire ~
            codepayeur ~ codepreleveur ~ codesupport ~ codelisteparametres ~ typecampagne ~
            bancarisationautorise ~ codecontact ~ loginmaj ~ datemaj ~ statut ~ codegestionnaire ~ typestation =>
        // French column names map to the English fields here, for example libelle becomes name and
        // codeprestataire becomes recipientCode.
        Campaign(codecampagne, typedemande, contextecodification, libelle, datedebutapplication,
                  datefinapplication, referencemarche, commentaire, codeintervenant, nomcontact,
                  codeprestataire, codepayeur, codepreleveur, codesupport, codelisteparametres,
                  typecampagne, bancarisationautorise, codecontact, loginmaj,
                  datemaj, statut, codegestionnaire, typestation)
    }
  }
  // More than 22 fields, so the play-json-extensions macro is needed instead of Json.format
  implicit val formatCampaign: Format[Campaign] = Jsonx.formatCaseClass[Campaign]
}
