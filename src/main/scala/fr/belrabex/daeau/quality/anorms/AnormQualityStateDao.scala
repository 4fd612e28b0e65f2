/*
 * Reads and writes qualitometer quality states through Anorm on the injected Play Database. The
 * etats table holds state definitions, and lien_qualito_etats links a qualitometer to a state with
 * a start date, value and comment. Reads join both tables and map rows with
 * QualitometerState.parser, and searchStates also joins qualitometres to filter by codebss. Each
 * method opens its own connection, only updateQualitometerStates runs in a transaction, and Int
 * results are executeUpdate row counts.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.quality.domain.input.SearchStateInput
import fr.belrabex.daeau.quality.itf.QualityStateDao
import fr.belrabex.daeau.quality.model.{QualitometerState, QualityState}
import play.api.db.Database

class AnormQualityStateDao @Inject()(implicit database: Database) extends QualityStateDao {

  override def getAllQualityState(): Seq[QualityState] = {
    database.withConnection { implicit c =>
      // distinct drops only rows that match in every column.
      SQL"SELECT distinct * from etats".as(QualityState.parser.*)
    }
  }

  override def getQualitometerStates(id: Double): Seq[QualitometerState] = {
    database.withConnection { implicit c =>
      // The alias commentaireetat keeps the state's comment apart from the link's comment, since
      // both tables have a commentaire column.
      SQL"""SELECT
              a.codequalitometre,
              a.codeetat,
              a.datedebut,
              a.valeur,
              a.commentaire,
              b.libelle,
              b.mnemonique,
              b.finalite,
              b.principal,
              b.commentaire commentaireetat,
              b.codeetatcalcule,
              b.ordreetat,
              b.isclasse
              from lien_qualito_etats a, etats b where a.codeetat = b.codeetat and a.codequalitometre=$id"""
        .as(QualitometerState.parser.*)
    }
  }

  override def updateQualitometerStates(qualitometerId: Double, states: Seq[QualitometerState]): Int = {
    // The transaction makes the delete and the re-inserts one unit, so a failed insert rolls back
    // the deleted links too.
    database.withTransaction { implicit c =>
      SQL"DELETE FROM lien_qualito_etats WHERE codequalitometre=$qualitometerId".executeUpdate()
      // The result is the number of inserted rows, not deleted ones: three states give 3, and an
      // empty list removes every link for the qualitometer and returns 0.
      states.map(s => SQL"""INSERT INTO lien_qualito_etats (codequalitometre, codeetat, datedebut, valeur, commentaire)
                  VALUES(
                 ${s.qualitometer},
                 ${s.stateId},
                 ${s.startDate.map(_.toDate)},
                 ${s.value},
                 ${s.comment}
               )
               """.executeUpdate()
      ).sum
    }
  }

  override def searchStates(criterias: SearchStateInput): Seq[QualitometerState] = {
    database.withConnection { implicit c =>
      var request = ""
      // Date bounds are built as SQL text in yyyy-MM-dd form, cast to DATE and both inclusive;
      // with neither set, request stays empty.
      if (criterias.startDate.isDefined) request += " AND a.datedebut >= CAST('" + criterias.startDate.get.toString("yyyy-MM-dd") + "' AS DATE)"
      if (criterias.endDate.isDefined) request += " AND a.datedebut <= CAST('" + criterias.endDate.get.toString("yyyy-MM-dd") + "' AS DATE)"
      // bound as a list parameter; an empty list still yields a valid IN clause
      val stations: Seq[String] = if (criterias.stations.isEmpty) Seq("") else criterias.stations.toList

      // $stations is bound as parameters, while #$request is pasted into the statement text as is,
      // so its AND clauses follow the IN condition.
      SQL"""SELECT
              a.codequalitometre,
              a.codeetat,
              a.datedebut,
              a.valeur,
              a.commentaire,
              b.libelle,
              b.mnemonique,
              b.finalite,
              b.principal,
              b.commentaire commentaireetat,
              b.codeetatcalcule,
              b.ordreetat,
              b.isclasse
              FROM lien_qualito_etats a, etats b, qualitometres c WHERE a.codeetat = b.codeetat AND a.codequalitometre = c.codequalitometre
                AND c.codebss in ($stations)#$request""".as(QualitometerState.parser.*)
    }
  }

  override def create(state: QualitometerState): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO lien_qualito_etats (
             codequalitometre,
             codeetat,
             datedebut,
             valeur,
             commentaire) VALUES (
                ${state.qualitometer},
                ${state.stateId},
                ${state.startDate.map(_.toDate)},
                ${state.value},
                ${state.comment}
             )""".executeUpdate()
    }
  }

  override def update(state: QualitometerState): Int = {
    database.withConnection { implicit c =>
      // Only date, value and comment change; the row is found by qualitometer and state, and 0
      // means no link matched.
      SQL""" UPDATE lien_qualito_etats SET
             datedebut=${state.startDate.map(_.toDate)},
             valeur=${state.value},
             commentaire=${state.comment}
           WHERE codequalitometre=${state.qualitometer} AND codeetat=${state.stateId}
           """.executeUpdate()
    }
  }

  override def delete(qualitometerId: Double, stateId: Double): Int = {
    database.withConnection { implicit c =>
      // Returns the number of deleted rows, 0 when the link does not exist.
      SQL"DELETE from lien_qualito_etats WHERE codequalitometre=$qualitometerId AND codeetat=$stateId".executeUpdate()
    }
  }
}
