/*
 * Reads and replaces the links between stations and contributors, where each station type keeps
 * its links in its own table under its own station-id column. getSpecific picks that table and
 * column, and getRequest builds the shared SELECT from them. Each read runs that SELECT and parses
 * the rows with the parser for its type, converting to StationContributorLink where needed.
 * Methods ending in WC take the caller's Connection so they can join a larger transaction, while
 * their plain twins open one themselves. The last three methods are quality-station queries joined
 * with the intervenants table.
 */
package fr.belrabex.daeau.station.links.contributor

import java.sql.Connection

import anorm._
import fr.belrabex.utils.StationTypeUtil.StationType
import fr.belrabex.utils.StationTypeUtil
import javax.inject.Inject
import play.api.db.Database

import scala.util.Try

class AnormStationContributorLinkDao @Inject()(implicit database: Database) extends StationContributorDao {

	/**
	 * Maps a station type to its (link table, station-id column) pair; only these seven types are
	 * matched, so any other value ends in a MatchError here and in every method that calls this.
	 */
	private def getSpecific(stationType: String): (String, String) = {
		StationType(stationType) match {
			case StationTypeUtil.HYDROMETRY =>
				("lien_hydro_intervenants", "codestation")
			case StationTypeUtil.PLUVIOMETRY =>
				("lien_pluvio_intervenants", "codepluviometre")
			case StationTypeUtil.PIEZOMETRY =>
				("lien_piezo_intervenants", "codepiezometre")
			case StationTypeUtil.QUALITY =>
				("lien_qualito_intervenants", "codequalitometre")
			case StationTypeUtil.DISTRIBUTION =>
				("lien_udi_intervenants", "codeinstallation")
			case StationTypeUtil.PRODUCTION =>
				("lien_unite_prod_intervenants", "codeinstallation")
			case StationTypeUtil.INSTALLATION =>
				("lien_installations_intervenants", "codeinstallation")
		}
	}

	/**
	 * Columns are listed in a fixed order, so every read sees the same column layout whatever the
	 * table, e.g. PIEZOMETRY gives "SELECT codepiezometre, codeintervenant, … FROM
	 * lien_piezo_intervenants".
	 */
	private def getRequest(stationType: String): String = {
		val (table: String, identifiant_table: String) = getSpecific(stationType)
		s"SELECT $identifiant_table, codeintervenant, datedebut, datefin, referenceinterne, typeintervenant, codecontact FROM $table"
	}

	override def getAll(stationType: String): Seq[StationContributorLink] = database.withConnection { implicit c =>
		val request = getRequest(stationType)

		// Pluviometry and piezometry rows go through StationContributorDBInt, hydrometry and
		// quality rows through StationContributorDBDouble, and each is turned into a link with
		// toLink; the three installation-like types parse straight into StationContributorLink.
		StationType(stationType) match {
			case StationTypeUtil.PLUVIOMETRY =>
				// The #$ form inserts the request text as raw SQL rather than as a bound
				// parameter, which is needed because it holds table and column names.
				SQL"#$request"
					.as(StationContributorDBInt.parser.*)
					.map(_.toLink)
			case StationTypeUtil.PIEZOMETRY  =>
				SQL"#$request"
					.as(StationContributorDBInt.parser.*)
					.map(_.toLink)
			case StationTypeUtil.HYDROMETRY  =>
				SQL"#$request"
					.as(StationContributorDBDouble.parser.*)
					.map(_.toLink)
			case StationTypeUtil.QUALITY  =>
				SQL"#$request"
					.as(StationContributorDBDouble.parser.*)
					.map(_.toLink)
			case StationTypeUtil.DISTRIBUTION =>
				SQL"#$request"
					.as(StationContributorLink.parser.*)
			case StationTypeUtil.PRODUCTION =>
				SQL"#$request"
					.as(StationContributorLink.parser.*)
			case StationTypeUtil.INSTALLATION =>
				SQL"#$request"
					.as(StationContributorLink.parser.*)
		}
	}

	override def getContributorLinksByContributorIds(stationType: String, idsContributor: Seq[Int]): Seq[StationContributorLink] = {
		database.withConnection { implicit c =>
			getContributorLinksByConributorIdsWC(stationType, idsContributor)
		}
	}

	override def getContributorLinksByConributorIdsWC(stationType: String, idsContributor: Seq[Int])
																										(implicit c: Connection): Seq[StationContributorLink] = {
		// Returning early means no query is run for an empty id list, so no empty IN clause is
		// ever sent.
		if (idsContributor.isEmpty) return Seq()

		val request = getRequest(stationType)

		StationType(stationType) match {
			case StationTypeUtil.PLUVIOMETRY =>
				// Unlike the request text, $idsContributor is bound by Anorm, which expands the
				// sequence into one placeholder per id.
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorDBInt.parser.*)
					.map(_.toLink)
			case StationTypeUtil.PIEZOMETRY  =>
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorDBInt.parser.*)
					.map(_.toLink)
			case StationTypeUtil.HYDROMETRY  =>
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorDBDouble.parser.*)
					.map(_.toLink)
			case StationTypeUtil.QUALITY  =>
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorDBDouble.parser.*)
					.map(_.toLink)
			case StationTypeUtil.DISTRIBUTION =>
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorLink.parser.*)
			case StationTypeUtil.PRODUCTION =>
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorLink.parser.*)
			case StationTypeUtil.INSTALLATION =>
				SQL"#$request WHERE codeintervenant in ($idsContributor)"
					.as(StationContributorLink.parser.*)
		}

	}

	override def getContributorLinks(stationType: String, idStation: Double): Seq[StationContributorLink] = {
		database.withConnection { implicit c =>
			getContributorLinksWC(stationType, idStation)
		}
	}

	override def getContributorLinksWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationContributorLink] = {
		val (_, identifiant_table: String) = getSpecific(stationType)

		// The station id is written into the text with s-interpolation rather than bound, so a
		// Double prints with its decimal part: 12 becomes "WHERE codepluviometre = 12.0".
		val request = getRequest(stationType) + s" WHERE $identifiant_table = $idStation"

		StationType(stationType) match {
			case StationTypeUtil.PLUVIOMETRY =>
				SQL"#$request".as(StationContributorDBInt.parser.*).map(_.toLink)
			case StationTypeUtil.PIEZOMETRY  =>
				SQL"#$request".as(StationContributorDBInt.parser.*).map(_.toLink)
			case StationTypeUtil.HYDROMETRY  =>
				SQL"#$request".as(StationContributorDBDouble.parser.*).map(_.toLink)
			case StationTypeUtil.QUALITY  =>
				SQL"#$request".as(StationContributorDBDouble.parser.*).map(_.toLink)
			case StationTypeUtil.DISTRIBUTION =>
				SQL"#$request".as(StationContributorLink.parser.*)
			case StationTypeUtil.PRODUCTION =>
				SQL"#$request".as(StationContributorLink.parser.*)
			case StationTypeUtil.INSTALLATION =>
				SQL"#$request".as(StationContributorLink.parser.*)
		}
	}

	override def setContributorLinks(stationType: String, idStation: Int, contributors: Seq[StationContributorLink]): Int = {
		// Running in a transaction makes the delete and all inserts of setContributorLinksWC
		// commit or roll back together.
		database.withTransaction { implicit c =>
			setContributorLinksWC(stationType, idStation, contributors)
		}
	}

	/**
	 * Replaces a station's links as a whole: every existing row for idStation is deleted, then
	 * each given contributor is inserted. The result is the sum of inserted rows and leaves out
	 * the deleted count, so an empty list clears the station and returns 0.
	 */
	override def setContributorLinksWC(stationType: String, idStation: Int, contributors: Seq[StationContributorLink])(implicit c: Connection): Int = {
		val (table: String, identifiant_table: String) = getSpecific(stationType)

		SQL"""DELETE from #$table where #$identifiant_table = $idStation""".executeUpdate()
		contributors.map(contributor => {
			SQL"""INSERT INTO #$table (#$identifiant_table, codeintervenant, datedebut, datefin, referenceinterne, typeintervenant, codecontact)
            VALUES (
               $idStation,
               ${contributor.idContributor},
               ${contributor.startDate.map(date => date.toDate)},
               ${contributor.endDate.map(date => date.toDate)},
               ${contributor.internalReference},
               ${contributor.contributorType},
               ${contributor.contactCode}
            )""".executeUpdate()
		}).sum
	}

	/**
	 * Finds the contributor linked to quality station id whose type code has a label matching
	 * contactType through the ~ regex operator against the uppercased label, so lowercase letters
	 * in the pattern will not match. singleOpt gives None when no row is found.
	 */
	def getQualitoContributorByStationIdAndContactType(id: Double, contactType: String): Option[QualitometerContributorWithSiret] = database.withConnection { implicit c =>
		SQL"""select nom, siret, referenceinterne from
        intervenants
            inner join
        lien_qualito_intervenants
        on intervenants.codeintervenant = lien_qualito_intervenants.codeintervenant
            AND lien_qualito_intervenants.codequalitometre = $id AND typeintervenant =
            (select code from codes_sandre where champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and upper(codes_sandre.libelle) ~ $contactType)"""
			.as(QualitometerContributorWithSiret.parser.singleOpt)
	}

	/**
	 * The same type-code lookup as above, giving the link columns that StationContributorLink.parser
	 * reads by position.
	 */
	def getQualitoContributorByType(contribType: String): Seq[StationContributorLink] = database.withConnection { implicit c =>
		// Only the link table's columns are returned; the join with intervenants keeps just the
		// links whose contributor exists there.
		SQL"""select lien_qualito_intervenants.* from
          intervenants
              inner join
          lien_qualito_intervenants
          on intervenants.codeintervenant = lien_qualito_intervenants.codeintervenant
              where typeintervenant =
              (select code from codes_sandre where champ =
              'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT' and upper(codes_sandre.libelle) ~ $contribType)"""
			.as(StationContributorLink.parser.*)
	}

	/**
	 * Collects producers named either in the analyses table built from bss or in the operations of
	 * quality station id, merged by the UNION. Any failure, such as no table for that BSS, is
	 * caught by Try and gives an empty list.
	 */
	def getQualitoContributorProducersByStationIdAndBSS(id: Double, bss: String): Seq[QualitometerProducers] = database.withConnection { implicit c =>
		// the analysis table name is built from the BSS code, so it is reduced to identifier characters
		Try(
			SQL"""select codeintervenant, nom, siret from
                  intervenants where
                  codeintervenant in
                  (select distinct codeproducteur from
                  analyses_#${bss.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_').replaceAll("\\W", "_")} union select distinct
                  codeproducteur from
                  qualitometres_points_operations where
                  codequalitometre = $id)"""
				.as(QualitometerProducers.parser.*)
		).toOption.getOrElse(Seq())
	}

}
