package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input._
import fr.belrabex.daeau.materiel.domain.model.StationEvent
import fr.belrabex.daeau.materiel.itf.equipment.{EquipmentSituationDao, MaterielEquipmentDao}
import fr.belrabex.daeau.materiel.itf.variousMateriel.MaterielVariousMaterielDao
import fr.belrabex.daeau.materiel.itf.{AuthorizationMaterielDao, MaterielDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class MaterielTest {
  private val db = Start.instanceOf[Database]
  private val various = Start.instanceOf[MaterielVariousMaterielDao]
  private val equipments = Start.instanceOf[MaterielEquipmentDao]
  private val day = new DateTime().minusYears(2)

  private def variousInput(serial: String, code: String, job: Option[Int] = None) = VariousMaterielInput(None, Some(code),
    None, Some(1), None, None, None, Some(serial), None, None, None, None, Some(18080), None, None, job, None, None, None,
    None, None, None)
  private def equipmentInput(serial: String, job: Option[Int] = None) = EquipmentWithMaterielsInput(EquipmentInput(None,
    None, None, None, None, None, Some(true), None, None, None, None, None, Some(serial), None, None, None, None, None,
    Some("EQREF1807"), None, None, job), Seq(), Seq(), Seq(), Seq(), Seq(), Seq(variousInput("V1807IN", "VREF1807IN", job)), None)
  private def situate(table: String, idColumn: String, idSituationColumn: String, idSituation: Int, id: Int, site: Int)(implicit c: java.sql.Connection) =
    SQL(s"INSERT INTO $table ($idSituationColumn, $idColumn, codesite, typesite, codeetat, datesituation) VALUES ({s}, {id}, {site}, 1, 1, {d})")
      .on("s" -> idSituation, "id" -> id, "site" -> site, "d" -> day.toDate).executeUpdate()

  private def event(site: Int) = StationEvent(site, None, None, None, None, None, None, None, None, None, None, 1, 18080,
    None, None, Some("comment"), None, Some("problem"))

  @Test def materielsOfStationsAndMonitoredOnes(): Unit = {
    val (v, _) = various.createVariousMateriel(variousInput("V1807M", "VREF1807M"))
    val (e, _) = equipments.create(equipmentInput("E1807M"), None, None)
    db.withConnection { implicit c =>
      situate("mat_divers_situations", "id", "idsituation", 180801, v, 180811)
      situate("mat_equipements_situations", "idequipement", "idequipementsituation", 180802, e, 180811)
      SQL"INSERT INTO mat_batteries (idbatterie, duree, codegestionnaire) VALUES (180803, 12, 18081), (180804, 120, 18081)".executeUpdate()
      situate("mat_batteries_situations", "idbatterie", "idbatteriesituation", 180803, 180803, 180812)
      situate("mat_batteries_situations", "idbatterie", "idbatteriesituation", 180804, 180804, 180812)
      SQL"INSERT INTO utilisateurs_stations (login, typestation, identifiant) VALUES ('user1807m', 'PIEZO', '180812')".executeUpdate()
    }
    try {
      val dao = Start.instanceOf[MaterielDao]
      val assigned = dao.getAllMaterielByStations(Seq(180811), 1)
      assertEquals((Seq(v), Seq(Some(e))), (assigned.variousMateriels.map(_.id), assigned.equipments.map(_.equipment.equipmentId)))
      assertEquals(Seq(Some("V1807IN")), assigned.equipments.head.variousMateriel.map(_.serialNumber))
      assertEquals(Seq(), dao.getAllMaterielByStations(Seq(180811), 2).variousMateriels)

      val monitored = dao.getAllMonitoredMateriels(Seq(event(180811)))
      assertEquals(Set((v, "VARIOUS"), (e, "EQUIPMENT"), (180803, "POWER_SUPPLY")),
        monitored.filter(_.idSite.exists(s => s / 10 == 18081)).map(m => (m.idMateriel, m.typeMateriel)).toSet)
      assertEquals(Some((Some(18080.0), Some("comment"), Some("problem"))),
        monitored.find(_.idMateriel == v).map(m => (m.eventId, m.eventComment, m.eventProblem)))
      assertEquals(Seq(180803), dao.getAllMonitoredMateriels(Seq()).map(_.idMateriel).filter(_ / 10 == 18080))
      assertEquals(Seq(180803), dao.getMonitoredMateriels(Seq(), Some(18081), None).map(_.idMateriel).filter(_ / 10 == 18080))
      assertEquals(Seq(180803), dao.getMonitoredMateriels(Seq(), None, Some("user1807m")).map(_.idMateriel).filter(_ / 10 == 18080))
      assertEquals(Seq(180803, 180804), dao.getMonitoredMateriels(Seq(event(180812)), None, Some("user1807m")).map(_.idMateriel)
        .filter(_ / 10 == 18080).sorted)
    } finally db.withConnection { implicit c =>
      SQL"DELETE FROM utilisateurs_stations WHERE login = 'user1807m'".executeUpdate()
      SQL"DELETE FROM mat_batteries_situations WHERE idbatterie IN (180803, 180804)".executeUpdate()
      SQL"DELETE FROM mat_batteries WHERE idbatterie IN (180803, 180804)".executeUpdate()
      various.deleteVariousMateriel(v)
      equipments.delete(e)
    }
  }

  @Test def purgeRemovesTheMaterielsOfAJobExecution(): Unit = {
    val (v, _) = various.createVariousMateriel(variousInput("V1807P", "VREF1807P", Some(180820)))
    val (e, _) = equipments.create(equipmentInput("E1807P", Some(180820)), None, None)
    val (kept, _) = various.createVariousMateriel(variousInput("V1807Q", "VREF1807Q", Some(180821)))
    val dao = Start.instanceOf[MaterielDao]
    assertEquals(4, dao.purgeMateriel(180820))
    assertEquals((None, None), (various.getVariousMateriel(v), equipments.get(e)))
    assertTrue(various.getVariousMateriel(kept).isDefined)
    assertEquals(0, dao.purgeMateriel(180820))
    various.deleteVariousMateriel(kept)
  }

  @Test def rightsOnMateriels(): Unit = {
    val (v, _) = various.createVariousMateriel(variousInput("V1807R", "VREF1807R"))
    val (e, _) = equipments.create(equipmentInput("E1807R"), None, None)
    val inEquipment = equipments.getWithMateriels(e).get.variousMateriel.head.id
    db.withConnection { implicit c =>
      SQL"""INSERT INTO utilisateurs (login, isadmin, codeintervenant)
            VALUES ('admin1807', '1', NULL), ('contrib1807', '0', 18083), ('station1807', '0', NULL)""".executeUpdate()
      SQL"INSERT INTO utilisateurs_stations (login, typestation, identifiant) VALUES ('station1807', 'PIEZO', '180831')".executeUpdate()
      situate("mat_divers_situations", "id", "idsituation", 180831, v, 180831)
      situate("mat_equipements_situations", "idequipement", "idequipementsituation", 180832, e, 180831)
      SQL"UPDATE mat_equipements SET iddivers = $inEquipment WHERE idequipement = $e".executeUpdate()
    }
    try {
      val dao = Start.instanceOf[AuthorizationMaterielDao]
      def check(id: Int, code: Option[Int], login: String) = dao.checkMateriel(id, code, login, "mat_divers_situations", "id", "iddivers")
      assertEquals(Seq(true, true, false, true, false, false), Seq(check(v, None, "admin1807"), check(v, None, "station1807"),
        check(v, None, "contrib1807"), check(v, Some(18083), "contrib1807"), check(v, Some(18084), "contrib1807"),
        check(inEquipment, Some(18083), "contrib1807")))
      assertEquals(Seq(true, true, false, true), Seq(dao.checkEquipment(e, None, "admin1807"), dao.checkEquipment(e, None, "station1807"),
        dao.checkEquipment(e, Some(18084), "contrib1807"), dao.checkEquipment(e, Some(18083), "contrib1807")))
      assertEquals(Seq(true, false, true, false), Seq(dao.checkReference("VREF1807R", 5), dao.checkReference("VREF1807R", 4, Some(v)),
        dao.checkReference("EQREF1807", 1), dao.checkReference("VREF1807IN", 4)))
      assertEquals((true, false), (dao.isEquipment("variousMateriel", inEquipment), dao.isEquipment("variousMateriel", v)))
      assertEquals((true, true, false), (dao.isSerialNumberExist("V1807R"), dao.isSerialNumberExist("E1807R"), dao.isSerialNumberExist("X1807")))
      assertEquals((false, false, true), (dao.isEquipmentSerialNumberExist("E1807R", e), dao.isEquipmentSerialNumberExist("V1807IN", e),
        dao.isEquipmentSerialNumberExist("V1807R", e)))
    } finally db.withConnection { implicit c =>
      SQL"DELETE FROM utilisateurs WHERE login IN ('admin1807', 'contrib1807', 'station1807')".executeUpdate()
      SQL"DELETE FROM utilisateurs_stations WHERE login = 'station1807'".executeUpdate()
      various.deleteVariousMateriel(v)
      various.deleteVariousMateriel(inEquipment)
      equipments.delete(e)
    }
  }
}
