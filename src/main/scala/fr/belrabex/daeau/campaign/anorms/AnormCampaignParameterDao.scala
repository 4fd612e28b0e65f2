/*
 * Reads and replaces the parameter rows of a campaign in campagnes_parametres. Replacing is
 * delete-then-insert, done inside one transaction so both steps succeed or fail together.
 */
package fr.belrabex.daeau.campaign.anorms

import java.sql.Connection

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.campaign.domain.input.CampaignParameterInput
import fr.belrabex.daeau.campaign.itf.CampaignParameterDao
import fr.belrabex.daeau.campaign.model.CampaignParameter
import play.api.db.Database

class AnormCampaignParameterDao @Inject() (implicit database: Database)
  extends CampaignParameterDao{

  override def get(id: Double): Seq[CampaignParameter] = {
    database.withConnection{ implicit c =>
      SQL"""select *
          from campagnes_parametres
          where codecampagne=$id
    """.as(CampaignParameter.parser.*)
    }
  }

  /**
   * The existing rows are deleted on the same transactional connection, so a failing insert rolls
   * the deletion back too. The result is the sum of inserted row counts; an empty list simply
   * clears the campaign and returns 0.
   */
  override def insert(id: Double, parameters: Seq[CampaignParameterInput]) = database.withTransaction { implicit c =>
    deleteWithConnection(id)

    parameters.foldLeft(0) { (acc, param) =>
      acc + SQL"""INSERT INTO campagnes_parametres (
              codecampagne,
              codeparametre,
              codeunite,
              codelieu,
              codefraction,
              codesupport,
              frequence
            ) VALUES (
              $id,
              ${param.parameterCode},
              ${param.unitCode},
              ${param.placeCode},
              ${param.fractionCode},
              ${param.supportCode},
              ${param.frequency}
            )""".executeUpdate
    }
  }

  /**
   * It takes the caller's connection so it can join an open transaction, as insert does.
   */
  override def deleteWithConnection(id: Double)(implicit c: Connection) = SQL"delete from campagnes_parametres where codecampagne=$id".executeUpdate()
}
