package fr.belrabex.daeau.campaign

import java.sql.Connection

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.campaign.domain.input.{CampaignParameterInput, CampaignPlanInput}
import fr.belrabex.daeau.campaign.itf._
import fr.belrabex.daeau.campaign.model.CampaignParameterPlan
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import utils.AbstractDao

class CampaignDaoTest {
  private val database = Start.instanceOf[Database]

  private def insert(table: String, values: NamedParameter*)(implicit c: Connection): Int =
    AbstractDao.insert(table, values.map(_.name)).on(values: _*).executeUpdate()

  @Test def parametersAreReplaced(): Unit = {
    val dao = Start.instanceOf[CampaignParameterDao]
    def param(code: String) = CampaignParameterInput(Some(code), Some("1"), None, Some("3"), Some("4"), Some("weekly"))
    assertEquals(2, dao.insert(916001, Seq(param("1340"), param("1301"))))
    assertEquals(Set("1340", "1301"), dao.get(916001).flatMap(_.parameterCode).toSet)
    assertEquals(1, dao.insert(916001, Seq(param("1302"))))
    assertEquals(Seq(Some("1302")), dao.get(916001).map(_.parameterCode))
    assertEquals(1, database.withConnection(implicit c => dao.deleteWithConnection(916001)))
    assertTrue(dao.get(916001).isEmpty)
  }

  @Test def selectionsAreReplaced(): Unit = database.withConnection { implicit c =>
    val dao = Start.instanceOf[CampaignSelectionDao]
    assertEquals(2, dao.createWC(916002, Seq("S1", "S2")))
    assertEquals(1, dao.createWC(916002, Seq("S3")))
    assertEquals(Seq("S3"), dao.getWC(916002))
    assertEquals(1, dao.deleteWC(916002))
    assertEquals(0, dao.deleteWC(916002))
  }

  @Test def planning(): Unit = {
    val dao = Start.instanceOf[CampaignPlanningDao]
    database.withConnection { implicit c =>
      insert("qualitometres", 'codequalitometre -> 916003, 'codebss -> "BSS916", 'nom -> "quality", 'codecommune -> "31555")
      insert("communes", 'codecommune -> "31555", 'nom -> "Toulouse")
      insert("analyses_parametres", 'code -> "P916", 'nom -> "parameter")
      insert("analyses_unites", 'code -> "U916", 'nom -> "unit", 'symbole -> "u")
      insert("analyses_fractions", 'code -> "F916", 'nom -> "fraction")
      insert("analyses_supports", 'code -> "S916", 'nom -> "support")
      insert("analyses_parametres_selections_titre", 'code -> "SEL916", 'nom -> "selection", 'typeliste -> 1)
    }
    val start = new DateTime(2021, 3, 1, 0, 0)
    val plans = Seq(
      CampaignPlanInput(start, start.plusMonths(1), Some("SEL916"), Seq(916003L, 916004L),
        Seq(CampaignParameterPlan("P916", Some("F916"), Some("U916"), Some("S916"), Some("1")),
          CampaignParameterPlan("P917", None, None, None, None))),
      CampaignPlanInput(start.plusMonths(2), start.plusMonths(3), None, Seq(916003L), Nil))
    assertEquals(2 + 2 + 2 + 1, dao.createPlan(916005, plans))
    val read = dao.getPlan(916005).sortBy(_.id)
    assertEquals(Seq(Seq(916003L, 916004L), Seq(916003L)), read.map(_.stationsPlan.sorted))
    assertEquals(Set("P916", "P917"), read.head.parametersPlan.map(_.parameterCode).toSet)
    assertEquals(read.head.id + 1, read(1).id)
    // the EDILABO plan keeps the stations and the parameters known to the referentials
    val edilabo = dao.getPlanEDILABO(916005).sortBy(_.id).head
    assertEquals(Some("selection"), edilabo.selection.map(_.name))
    assertEquals(Seq("BSS916"), edilabo.stationsPlan.map(_.code))
    assertEquals(Seq("parameter"), edilabo.parametersPlan.map(_.parameterName))
    assertEquals(Seq("S916"), edilabo.supports.map(_.code))
    // a new plan replaces the old ones: 7 rows deleted, 2 written
    assertEquals(7 + 2, dao.createPlan(916005, Seq(CampaignPlanInput(start, start, None, Seq(916004L), Nil))))
    assertEquals(Seq(Seq(916004L)), dao.getPlan(916005).map(_.stationsPlan))
    assertEquals(2, database.withConnection(implicit c => dao.deleteCampaignPlanWC(916005)))
    assertEquals(0, database.withConnection(implicit c => dao.deleteCampaignPlanWC(916005)))
    database.withConnection { implicit c =>
      SQL"delete from qualitometres where codequalitometre = ${916003}".executeUpdate()
      AbstractDao.deleteAll(Seq("communes" -> Seq("codecommune" -> "31555"), "analyses_parametres" -> Seq("code" -> "P916"),
        "analyses_unites" -> Seq("code" -> "U916"), "analyses_fractions" -> Seq("code" -> "F916"),
        "analyses_supports" -> Seq("code" -> "S916"), "analyses_parametres_selections_titre" -> Seq("code" -> "SEL916")))
    }
  }
}
