package fr.belrabex.daeau.contributor.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.contributor.domain.ContributorEDILABO
import fr.belrabex.daeau.contributor.itf.ContributorDao
import play.api.db.Database

class AnormContributorDao @Inject() (implicit database: Database) extends ContributorDao {

  /**
    * Retrieve data about the contributor
    *
    * @param id Id of the contributor
    * @return Contributor with data or not
    */
  override def getEDILABO(id: Int): Option[ContributorEDILABO] = database.withConnection { implicit c =>
    // singleOpt yields None when no row matches and throws if several rows share the
    // codeintervenant; the interpolated id is sent as a bound parameter.
    SQL"select nom, siret, codesandre from intervenants where codeintervenant = $id".as(ContributorEDILABO.parser.singleOpt)
  }
}
