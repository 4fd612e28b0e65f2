/*
 * Reads every parameter row of one survey from agri_enquetes_parametres, on the caller's
 * connection, as SurveyParam values; an unknown survey gives an empty Seq.
 */
package fr.belrabex.daeau.agri_mobile.links.survey.parameters

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormSurveyParamsDao @Inject()(implicit database: Database) extends SurveyParamsDao {

  override def getSurveyParamsWC(idSurvey: Long)(implicit c: Connection): Seq[SurveyParam] =
    SQL"SELECT enqueteid, parametre, valeur, datemaj, loginmaj FROM agri_enquetes_parametres WHERE enqueteid = $idSurvey"
      .as(SurveyParam.parser.*)
}
