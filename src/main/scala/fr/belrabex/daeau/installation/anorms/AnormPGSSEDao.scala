/*
 * Reads and writes danger records in pgsse_dangers with Anorm over a Play Database. Each danger is
 * tied to an installation, a contributor or a sector by its site type and site code. The listing
 * queries run on a plain connection and join one UNION ALL branch per site kind. Writes run in a
 * transaction and call the injected document DAO inside the same transaction block. The map query
 * combines located sites with per-site danger lists fetched from the CMS danger DAO.
 */
package fr.belrabex.daeau.installation.anorms

import anorm._
import anorm.JodaParameterMetaData._
import com.google.inject.Inject
import fr.belrabex.constants.DangersTypeConstants
import fr.belrabex.daeau.cms.domain.survey.danger.{CmsDanger, CmsDangerWithLinks}
import fr.belrabex.daeau.cms.itf.{CmsDangerDao, CmsDangerDocDao}
import fr.belrabex.daeau.installation.domain.pgsse.{DangerManagerParams, EntityWithLocationAndLinks}
import fr.belrabex.daeau.installation.itf.PGSSEDao
import fr.belrabex.daeau.installation.model.pgsse.{DangerWithType, EntityWithLocation}
import org.joda.time.DateTime
import play.api.db.Database

class AnormPGSSEDao @Inject()(implicit database: Database, cmsDangerDao: CmsDangerDao, cmsDangerDocDao: CmsDangerDocDao) extends PGSSEDao {
    override def getDangersWithType(params: DangerManagerParams):Seq[DangerWithType] = {
        database.withConnection { implicit c =>

        // Each date fragment starts with "and" so it can follow "where true". A filterSolved of
        // true adds the unresolved condition, while false or absent adds nothing. For example,
        // with only endDate set this gives "and dang.datedefinition < {endDate}".
        val dates = Seq(
            params.startDate.map(_ => "and dang.datedefinition > {startDate}"),
            params.endDate.map(_ => "and dang.datedefinition < {endDate}"),
            params.filterSolved.map(fs => if(fs == true) "and dang.dateresolution is null" else "")
        ).flatten.mkString(" "):String

        // Site filters are joined with "or", so idInstallation plus idSector gives "(…installation
        // type) or (…sector type)". The type constants are interpolated into the text, while the
        // codes stay bound placeholders.
        val elementsFilter = Seq(
            params.idInstallation.map(_ => "(dang.codesite = {idInstallation}" + s" and dang.typesite = ${DangersTypeConstants.TYPE_DANGER_INSTALLATION})"),
            params.idContributor.map(_ => "(dang.codesite = {idContributor}" + s" and dang.typesite = ${DangersTypeConstants.TYPE_DANGER_CONTRIBUTOR})"),
            params.idSector.map(_ => "(dang.codesite = {idSector}" + s" and dang.typesite = ${DangersTypeConstants.TYPE_DANGER_SECTOR})")
        ).flatten.mkString(" or "):String

        // Only values whose placeholder can appear in the SQL are bound, and filterSolved has no
        // placeholder. An absent option leaves out both its fragment and its parameter, so the two
        // sequences stay in step.
        val filterParams: Seq[NamedParameter] = Seq(
            params.startDate.map[NamedParameter](sd => "startDate" -> sd),
            params.endDate.map[NamedParameter](ed => "endDate" -> ed),
            params.idInstallation.map[NamedParameter](inst => "idInstallation" -> inst),
            params.idContributor.map[NamedParameter](cont => "idContributor" -> cont),
            params.idSector.map[NamedParameter](sect => "idSector" -> sect)
        ).flatten

        // The parentheses keep the or-group as one condition after the anded dates. With no site
        // id given, there is no site restriction and only the date fragments apply.
        val filters = if(elementsFilter.nonEmpty) s"$dates and ( $elementsFilter )" else dates

        // The same filters text is repeated in all three branches, so a placeholder can occur
        // three times but is bound once by name. Branches pad the columns a site kind lacks with
        // null so that column counts match for UNION ALL. For example, sectors supply no code and
        // no siret.
        SQL(s"""select inst.nom nom, inst.typeinstallation intvalue, inst.identifiant code, null siret, dang.codecampagne, dang.typesite, dang.codesite, dang.commentaire, dang.datedefinition, dang.situationdangereuse, dang.dateresolution, dang.iddanger
             	from pgsse_dangers dang
             		inner join aep_installations inst
             			on (dang.typesite = ${DangersTypeConstants.TYPE_DANGER_INSTALLATION} and inst.codeinstallation = dang.codesite)
                            where true $filters
            UNION ALL
                select int.nom nom, int.domaines, int.codesandre, int.siret, null, dang.typesite, dang.codesite, dang.commentaire, dang.datedefinition, dang.situationdangereuse, dang.dateresolution, dang.iddanger
                    from pgsse_dangers dang
                        inner join intervenants int
                            on (dang.typesite = ${DangersTypeConstants.TYPE_DANGER_CONTRIBUTOR} and int.codeintervenant = dang.codesite)
                                where true $filters
            UNION ALL
                select sect.libelle nom, null, null, null, null, dang.typesite, dang.codesite, dang.commentaire, dang.datedefinition, dang.situationdangereuse, dang.dateresolution, dang.iddanger
                    from pgsse_dangers dang
                        inner join aep_secteurs sect
                            on (dang.typesite = ${DangersTypeConstants.TYPE_DANGER_SECTOR} and sect.identifiant = dang.codesite)
                                where true $filters""").on(filterParams: _*).as(DangerWithType.parser.*)
        }
    }

    override def updateDanger(danger:CmsDangerWithLinks):Int = {
        database.withTransaction { implicit c =>
            // A new danger gets the max id plus one. The exclusive lock is held until the
            // transaction ends, which stops concurrent inserts from reading the same max. On an
            // empty table, coalesce yields 0, so the first id is 1.
            val idDanger = danger.idDanger.getOrElse {
                SQL"lock table pgsse_dangers in exclusive mode".execute()
                (SQL"select coalesce(max(iddanger),0) from pgsse_dangers".as(SqlParser.long("coalesce").single)) + 1
            }

            // An update is a delete followed by a reinsert. The result sums the rows deleted, the
            // rows inserted and the document DAO's return. A new danger without links therefore
            // returns 0 + 1 + 0 = 1.
            SQL"delete from pgsse_dangers where idDanger = $idDanger".executeUpdate()+
            SQL"""insert into pgsse_dangers(iddanger, typesite, codesite, situationdangereuse, commentaire, datedefinition, dateresolution)
                values(
                    $idDanger,
                    ${danger.siteType},
                    ${danger.siteCode},
                    ${danger.dangerousSituation},
                    ${danger.comment},
                    ${danger.definitionDate.map(_.toDate)},
                    ${danger.resolutionDate.map(_.toDate)}
                )""".executeUpdate+
            // When link_documents is None the existing document links are left as they are and add
            // 0 to the total.
            danger.link_documents.map(links => cmsDangerDocDao.updateCmsDangerDocsWC(idDanger, links)).getOrElse(0)
        }
    }

    override def deleteDanger(idDanger: Long): Int = {
        database.withTransaction { implicit c =>
            // The danger row and its document links are removed in one transaction. The result is
            // the sum of both counts.
            SQL"delete from pgsse_dangers where idDanger = $idDanger".executeUpdate()+
            cmsDangerDocDao.deleteCmsDangerDocsWC(idDanger)
        }
    }

    override def getDangerWithId(idDanger: Long): CmsDangerWithLinks = {
        database.withTransaction { implicit c =>
            // single makes this throw when no row matches the id.
            val danger = SQL"select * from pgsse_dangers where idDanger = $idDanger".as(CmsDanger.parser.single)

            new CmsDangerWithLinks(danger, Some(cmsDangerDocDao.getCmsDangerDocsWC(idDanger)))
        }
    }

    override def getDangersWithLocation(situationDate: DateTime):Seq[EntityWithLocationAndLinks] = {
        database.withConnection { implicit c =>
        // The installation branch covers only installations in campaigns with typestation 7 and
        // always reports site type 1. Its presencediagnostic is true when at least one visit
        // precedes situationDate. The left join keeps installations without visits, which count 0
        // and report false. The contributor and sector branches always report false.
        val entities = SQL"""select inst.nom, inst.typeinstallation intvalue, inst.identifiant code, null siret, inst.x, inst.y,
                    inst.typeprojection, inst.codecommune, 1 typesite, inst.codeinstallation codesite, case when count(vis.datevisite) > 0 then true else false END presencediagnostic
                        from campagnes_sites camp
                            inner join aep_installations inst on (inst.codeinstallation = camp.codesite and typestation = 7)
                            left join inst_visites vis on (vis.codeinstallation = inst.codeinstallation and vis.datevisite < ${situationDate.toDate})
                        where camp.typestation = 7
                        group by inst.nom, intvalue, code, siret, x, y, typeprojection, codecommune, typesite, inst.codeinstallation
                UNION ALL
                    select int.nom nom, int.domaines, int.codesandre, int.siret, int.x, int.y, int.typeprojection, int.codecommune, dang.typesite, dang.codesite, false
                        from pgsse_dangers dang
                            inner join intervenants int
                                on (dang.typesite = ${DangersTypeConstants.TYPE_DANGER_CONTRIBUTOR}  and int.codeintervenant = dang.codesite)
                UNION ALL
                    select sect.libelle nom, null, null, null, null, null, null, null, dang.typesite, dang.codesite, false
                        from pgsse_dangers dang
                            inner join aep_secteurs sect
                                on (dang.typesite = ${DangersTypeConstants.TYPE_DANGER_SECTOR}  and sect.identifiant = dang.codesite)""".as(EntityWithLocation.parser.*)

        // This runs one further query per entity to fetch its dangers as of situationDate.
        // siteCode.get or siteType.get throws if either is empty.
        entities.map(entity => new EntityWithLocationAndLinks(entity,
            cmsDangerDao.getCmsDangersWC(entity.siteCode.get, entity.siteType.get, situationDate)))
        }
    }
}
