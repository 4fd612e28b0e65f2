/*
 * Declares data access for the updated contributor types of a survey, keyed either by contributor
 * (id plus temporary flag) or by exploitation. Each read, replace and delete comes in a plain form
 * and a WC form that takes an implicit java.sql.Connection, so several calls can share one
 * connection or transaction managed by the caller.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice binds this trait to AnormUpdateContributorTypeDao unless a module supplies another
 * binding.
 */
@ImplementedBy(classOf[AnormUpdateContributorTypeDao])
trait UpdatedContributorTypeDao {
    def getUpdatedContributorTypes(idContributor: Long, isTemp: Boolean, idSurvey: Long): Seq[UpdatedContributorType]

    def getUpdatedContributorTypesWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)
                                    (implicit c: Connection): Seq[UpdatedContributorType]

    def getUpdatedContributorTypesByExploit(idExploitation: Long, idSurvey: Long): Seq[UpdatedContributorType]

    def getUpdatedContributorTypesByExploitWC(idExploitation: Long, idSurvey: Long)
                                             (implicit c: Connection): Seq[UpdatedContributorType]

    /**
     * Update methods take the list of types for the given key and return an Int; the Decla variant
     * is keyed by exploitation instead of contributor.
     */
    def updateUpdatedContributorTypes(idContributor: Long, isTemp: Boolean, idSurvey: Long, updatedContributorTypes: Seq[UpdatedContributorType]): Int

    def updateUpdatedContributorTypesWC(idContributor: Long, isTemp: Boolean, idSurvey: Long, updatedContributorTypes: Seq[UpdatedContributorType])
                                       (implicit c: Connection): Int

    def updateUpdatedContributorTypesDecla(idExploitation: Long, idSurvey: Long, updatedContributorTypes: Seq[UpdatedContributorType]): Int

    def updateUpdatedContributorTypesDeclaWC(idExploitation: Long, idSurvey: Long, updatedContributorTypes: Seq[UpdatedContributorType])
                                            (implicit c: Connection): Int

    /**
     * This delete is the only operation that takes both the contributor key and the exploitation
     * id; ById and ByExploit each narrow it to one key.
     */
    def deleteUpdatedContributorTypes(idContributor: Long, isTemp: Boolean, idExploitation: Long, idSurvey: Long): Int

    def deleteUpdatedContributorTypesWC(idContributor: Long, isTemp: Boolean, idExploitation: Long, idSurvey: Long)
                                       (implicit c: Connection): Int

    def deleteUpdatedContributorTypesById(idContributor: Long, isTemp: Boolean, idSurvey: Long): Int

    def deleteUpdatedContributorTypesByIdWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)
                                            (implicit c: Connection): Int

    def deleteUpdatedContributorTypesByExploit(idExploitation: Long, idSurvey: Long): Int

    def deleteUpdatedContributorTypesByExploitWC(idExploitation: Long, idSurvey: Long)
                                                 (implicit c: Connection): Int
}
