package fr.belrabex.daeau.materiel

import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.model.events.input.MaterielEventTypeInput
import fr.belrabex.daeau.materiel.itf.events.MaterielEventTypeDao
import org.junit.Assert._
import org.junit.Test

class MaterielEventTest {
  @Test def eventTypes(): Unit = {
    val types = Start.instanceOf[MaterielEventTypeDao]
    val first = types.addMaterielEventType(MaterielEventTypeInput(Some(18090), "panne1807", None, None), "tester")
    val second = types.addMaterielEventType(MaterielEventTypeInput(None, "vol1807", None, None), "tester")
    assertEquals(first + 1, second)
    val read = types.getMaterielsEventsType(first).get
    assertEquals((Some(18090L), "panne1807", Some("tester")), (read.referenceCode, read.name, read.updateLogin))
    assertEquals(Set(first, second), types.getAllMaterielsEventsTypes().map(_.id).filter(Set(first, second)).toSet)
    assertEquals(1, types.updateMaterielEventType(second, read.copy(name = "theft1807"), "updater"))
    assertEquals(Some(("theft1807", Some(18090L), Some("updater"))), types.getMaterielsEventsType(second).map(t => (t.name, t.referenceCode, t.updateLogin)))
    assertEquals(0, types.updateMaterielEventType(-1807, read, "updater"))
    assertEquals(1, types.deleteMaterielEventType(first))
    assertEquals(1, types.deleteMaterielEventType(second))
    assertEquals(None, types.getMaterielsEventsType(first))
  }
}
