/*
 * Reads and writes rows of the taxons table through Anorm, mapping each row with Taxon.parser and
 * binding every Taxon field as a statement parameter. Reads and single writes each borrow a
 * connection from the injected Play Database, while synchro runs a whole batch inside one
 * transaction. The WithConnection variants use the caller's implicit Connection so they can join
 * that transaction; update and insert only open a connection and delegate to them. The codetaxon
 * column is the key that get, synchro and update match on.
 */
package fr.belrabex.daeau.referentials.taxon.anorm

import java.sql.Connection

import fr.belrabex.daeau.referentials.taxon.itf.TaxonDao
import fr.belrabex.daeau.referentials.taxon.model.Taxon
import anorm.SqlParser.scalar
import play.api.db.Database
import anorm._
import javax.inject.Inject

class AnormTaxonDao @Inject() (implicit database: Database) extends TaxonDao {

  /**
   * Loads every row with no ordering clause, so order is whatever the database returns; an empty
   * table gives an empty Seq.
   */
  override def getAll(): Seq[Taxon] =
    database.withConnection { implicit c =>
      SQL"select * from taxons"
        .as(Taxon.parser.*)
    }

  /**
   * The interpolator binds code as a parameter instead of splicing it into the text; singleOpt
   * yields None when no row matches and throws if several do.
   */
  override def get(code: String): Option[Taxon] =
    database.withConnection { implicit c =>
      SQL"select * from taxons where codetaxon=$code"
        .as(Taxon.parser.singleOpt)
    }

  override def count(): Int =
    database.withConnection { implicit c =>
      // count(codetaxon) ignores rows whose codetaxon is null; an aggregate without group by
      // returns exactly one row, 0 on an empty table, which single requires.
      SQL"select count(codetaxon) from taxons".as(scalar[Int].single)
    }

  /**
   * Returns (updated, inserted). A taxon whose code exists is updated; a missing code is inserted
   * only when insertandupdate is true, otherwise skipped and counted nowhere. Example: three
   * taxons, one existing and two new, give (1, 0) with the flag false and (1, 2) with it true.
   */
  override def synchro(listTaxon: Seq[Taxon], insertandupdate: Boolean): (Int, Int) =
    // withTransaction commits after the fold and rolls back if any statement throws, so a failure
    // partway through leaves none of the batch written.
    database.withTransaction { implicit c =>
      listTaxon
        .foldLeft((0, 0))((result, taxon) => {

          // The lookup runs on c, so rows inserted earlier in this same call are visible to it
          // and a code repeated in listTaxon is found as existing.
          SQL"select * from taxons where codetaxon=${taxon.code}".as(Taxon.parser.singleOpt) match {
            case Some(taxonValue) =>
              // The row count returned by the update is discarded; the first counter rises by one
              // regardless.
              updateWithConnection(taxon)
              (result._1 + 1, result._2)
            case None =>
              if (insertandupdate) {
                insertWithConnection(taxon)
                (result._1, result._2 + 1)
              } else {
                (result._1, result._2)
              }
          }
        })

    }

  /**
   * Opens its own connection for one update and returns the affected row count, 0 when no row has
   * this code.
   */
  override def update(taxon: Taxon): Int =
    database.withConnection { implicit c =>
      updateWithConnection(taxon)
    }

  /**
   * Overwrites every column except codetaxon, so a None field sets its column to null; the dates
   * are converted with toDate before binding.
   */
  override def updateWithConnection(taxon: Taxon)(implicit c: Connection): Int =

      SQL"""update  taxons set
                nomlatin = ${taxon.latinName},
                statut = ${taxon.status},
                datecreation = ${taxon.creationDate.map(date => date.toDate)},
                datemiseajour = ${taxon.updateDate.map(date => date.toDate)},
                auteur = ${taxon.author},
                redacteur = ${taxon.writter},
                nomcommun = ${taxon.name},
                referencebibliographique = ${taxon.bibliographicReference},
                commentaire = ${taxon.comment},
                actif = ${taxon.active},
                elementde = ${taxon.elementOf},
                theme =  ${taxon.theme},
                niveau =  ${taxon.level},
                codeomnidia = ${taxon.omnidiaCode},
                codetaxoncalcul = ${taxon.calculTaxonCode},
                refmuseum = ${taxon.refmuseum},
                basionyme=  ${taxon.basionym},
                synonymes =  ${taxon.synonyms},
                caracteristiques =  ${taxon.characteristics},
                morphologie=   ${taxon.morphology},
                ecologie =  ${taxon.ecology},
                noteibd = ${taxon.noteibd},
                noteips = ${taxon.noteips},
                notes = ${taxon.notes},
                observations = ${taxon.observations},
                commentairesintervenant=  ${taxon.contributorComment},
                typeespece = ${taxon.speciesType},
                statutespece  = ${taxon.speciesStatus},
                nepasconfondre = ${taxon.doNotMixUp},
                synonymeomnidia = ${taxon.omnidiaSynonym},
                teraomnidia = ${taxon.teraOmnidia},
                aspectpopulation =  ${taxon.populationAspect},
                floraison = ${taxon.flowering},
                legendephoto = ${taxon.pictureLegend},
                codemacrophyte = ${taxon.macrophyteCode}
                where codetaxon = ${taxon.code}"""
        .executeUpdate()

  /**
   * Opens its own connection for one insert and returns the inserted row count.
   */
  override def insert(taxon: Taxon): Int =
    database.withConnection { implicit c =>
      insertWithConnection(taxon)
    }

  override def insertWithConnection(taxon: Taxon)(implicit c: Connection): Int =
    // Column names are quoted identifiers, so their case must match the table exactly; the column
    // list and the VALUES list are matched by position and must stay in the same order when a
    // field is added.
    SQL""" insert into taxons(
                  "codetaxon",
                  "nomlatin",
                  "statut",
                  "datecreation",
                  "datemiseajour",
                  "auteur",
                  "redacteur",
                  "nomcommun",
                  "referencebibliographique",
                  "commentaire",
                  "actif",
                  "elementde",
                  "theme",
                  "niveau",
                  "codeomnidia",
                  "codetaxoncalcul",
                  "refmuseum",
                  "basionyme",
                  "synonymes",
                  "caracteristiques",
                  "morphologie",
                  "ecologie",
                  "noteibd",
                  "noteips",
                  "notes",
                  "observations",
                  "commentairesintervenant",
                  "typeespece",
                  "statutespece",
                  "nepasconfondre",
                  "synonymeomnidia",
                  "teraomnidia",
                  "aspectpopulation",
                  "floraison",
                  "legendephoto",
                  "codemacrophyte"
                 )
                 VALUES (
                 ${taxon.code} ,
                  ${taxon.latinName},
                 ${taxon.status},
                  ${taxon.creationDate.map(date => date.toDate)},
                  ${taxon.updateDate.map(date => date.toDate)},
                  ${taxon.author},
                  ${taxon.writter},
                  ${taxon.name},
                  ${taxon.bibliographicReference},
                  ${taxon.comment},
                  ${taxon.active},
                  ${taxon.elementOf},
                   ${taxon.theme},
                   ${taxon.level},
                  ${taxon.omnidiaCode},
                  ${taxon.calculTaxonCode},
                  ${taxon.refmuseum},
                  ${taxon.basionym},
                   ${taxon.synonyms},
                   ${taxon.characteristics},
                   ${taxon.morphology},
                   ${taxon.ecology},
                  ${taxon.noteibd},
                  ${taxon.noteips},
                  ${taxon.notes},
                  ${taxon.observations},
                  ${taxon.contributorComment},
                  ${taxon.speciesType},
                   ${taxon.speciesStatus},
                  ${taxon.doNotMixUp},
                  ${taxon.omnidiaSynonym},
                  ${taxon.teraOmnidia},
                   ${taxon.populationAspect},
                  ${taxon.flowering},
                  ${taxon.pictureLegend},
                  ${taxon.macrophyteCode}
               ) """
      .executeUpdate()
}
