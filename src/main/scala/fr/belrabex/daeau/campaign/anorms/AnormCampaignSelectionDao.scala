/*
 * Reads, replaces and deletes the selection codes of a campaign. Every method uses the caller's
 * implicit connection and opens none, so the caller controls any transaction.
 */
package fr.belrabex.daeau.campaign.anorms

import java.sql.Connection

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.campaign.itf.CampaignSelectionDao
import play.api.db.Database

class AnormCampaignSelectionDao @Inject()() (implicit database: Database) extends CampaignSelectionDao {

  override def getWC(id: Double)(implicit c: Connection): Seq[String] =
    SQL"""
            select codeselection from campagnes_selections where codecampagne=$id
        """.as(SqlParser.scalar[String].*)

  /**
   * Replacement is delete-then-insert with one insert per code, duplicates included. The sum
   * counts inserted rows only, not deleted ones.
   */
  override def createWC(id: Double, selections: Seq[String])(implicit c: Connection) = {
    deleteWC(id)

    selections.map(selection =>
      SQL"""
                insert into campagnes_selections (
                    codecampagne,
                    codeselection
                ) values (
                    $id,
                    $selection
                )
            """.executeUpdate()
    ).sum
  }

  override def deleteWC(id: Double)(implicit c: Connection) =
    SQL"""
            delete from campagnes_selections where codecampagne=$id
        """.executeUpdate()

}
