/*
 * Declares the persistence contract for exploitation declarations. It covers lookups by
 * exploitation or by declaration id, which return optional or sequence results, plus updates,
 * duplication into another survey, and validation with volumes. Methods that take an implicit
 * java.sql.Connection run on the caller's connection, so a caller can run several of them on one
 * connection it manages; the other methods take no connection argument.
 */
package fr.belrabex.daeau.agri_mobile.survey.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.links.declaration.volume.DeclarationVolumes
import fr.belrabex.daeau.agri_mobile.links.survey.parameters.SurveyParam
import fr.belrabex.daeau.agri_mobile.survey.anorm.AnormDeclarationDao
import fr.belrabex.daeau.agri_mobile.survey.domain.Input.DeclarationIdCommentInput
import fr.belrabex.daeau.agri_mobile.survey.domain.{DeclarationWithLinks, DeclarationWithStatsAndVolumes, DeclarationWithStatsLinks}

/**
 * Guice injects AnormDeclarationDao wherever this trait is requested, unless a module binds it
 * explicitly.
 */
@ImplementedBy(classOf[AnormDeclarationDao])
trait DeclarationDao {

  /**
    * get the last exploitation's declaration
    *
    * @param idExploitation identifier of the exploitation
    * @param user identifier of the user
    * @return last declaration validated
    */
  def getDeclarationByIdExploitation(idExploitation: Int, user: String): Option[DeclarationWithLinks]

  /**
   * Same lookup as above, without the user argument.
   */
  def getDeclarationByIdExploitation(idExploitation: Int): Option[DeclarationWithLinks]

  def getLastDeclarationWithStats(idExploitation: Long): Option[DeclarationWithStatsAndVolumes]

  def getExploitationDeclarationsWithStats(idExploitation: Long): Seq[DeclarationWithStatsAndVolumes]

  /**
    * get a declaration by declaration Id
    * @param idDeclaration identifier of the declaration to fetch
    */
  def getDeclaration(idDeclaration: Long): Option[DeclarationWithLinks]

  def updateDeclarationWithLinks(idExploitation: Long, updateLogin: String, declaration: DeclarationWithLinks): Int

  def updateDeclaration(idSurvey: Long, updateLogin: String, declarations: Seq[DeclarationWithStatsLinks])
                       (implicit c:Connection): Int

  /**
   * Returns a Long, unlike the Int results of the update and validate methods.
   */
  def duplicateDeclarations(idSurvey: Long, user: String, newIdSurvey: Long)
                           (implicit c:Connection): Long

  def validateDeclarations(exploitationIdsAndComments: Seq[DeclarationIdCommentInput], declarationVolumes: Seq[DeclarationVolumes],
                           idSurvey: Long, login: String): Int

  /**
   * Single-declaration counterpart of validateDeclarations that also receives survey parameters
   * and an attribution comment, and runs on the caller's connection.
   */
  def validateDeclarationWC(idExploitation: Long, login: String, declaration: DeclarationWithLinks,
                   declarationVolumes: Seq[DeclarationVolumes], attributionComment: String,
                   surveyParams: Seq[SurveyParam])
                  (implicit c:Connection): Int
}
