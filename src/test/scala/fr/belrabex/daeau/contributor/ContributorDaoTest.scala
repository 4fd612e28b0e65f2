/*
 * Checks ContributorDao.getEDILABO against contributor rows seeded by direct SQL. Three cases are
 * covered: a row with all fields, a row with nulls, and a missing code. The seeded rows are
 * deleted in a finally block.
 */
package fr.belrabex.daeau.contributor

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.contributor.domain.ContributorEDILABO
import fr.belrabex.daeau.contributor.itf.ContributorDao
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class ContributorDaoTest {
  @Test def edilaboDataOfAContributor(): Unit = {
    val db = Start.instanceOf[Database]
    val dao = Start.instanceOf[ContributorDao]
    db.withConnection { implicit c =>
      SQL"""INSERT INTO intervenants (codeintervenant, nom, siret, codesandre)
            VALUES (180741, 'Lab', '12345678900011', 'S1807'), (180742, NULL, NULL, NULL)""".executeUpdate()
    }
    try {
      // Returns the name, SIRET and SANDRE code of the contributor.
      assertEquals(Some(ContributorEDILABO(Some("Lab"), Some("12345678900011"), Some("S1807"))), dao.getEDILABO(180741))
      // A row whose columns are null still gives Some, with each field None.
      assertEquals(Some(ContributorEDILABO(None, None, None)), dao.getEDILABO(180742))
      // A code with no row gives None.
      assertEquals(None, dao.getEDILABO(180743))
    } finally db.withConnection { implicit c =>
      SQL"DELETE FROM intervenants WHERE codeintervenant IN (180741, 180742)".executeUpdate()
    }
  }
}
