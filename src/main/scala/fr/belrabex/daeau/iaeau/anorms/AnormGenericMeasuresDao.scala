/*
 * Reads and replaces generic measures in the mesures_generiques table, grouped by object type,
 * object id and measure type, using Anorm over a Play Database. Each operation has a form that
 * opens its own transaction and a WC form that runs on a connection the caller supplies, so
 * several calls can share one transaction.
 */
package fr.belrabex.daeau.iaeau.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.iaeau.dao.GenericMeasuresDao
import fr.belrabex.daeau.iaeau.model.GenericMeasure
import org.joda.time.DateTime
import anorm.JodaParameterMetaData._
import play.api.db.Database
/**
 * Implementation of Generic Mesures DAO
 */
class AnormGenericMeasuresDao @Inject() (implicit database : Database) extends  GenericMeasuresDao {

  import GenericMeasure._

  override def getMeasures(objectType : Int, objectId : Int, measureType : Int) : Seq[GenericMeasure] =
    database.withTransaction(implicit c =>
      getMeasuresWC(objectType, objectId, measureType)
    )

  override def getMeasuresWC(objectType : Int, objectId : Int, measureType : Int)
                   (implicit c : Connection) : Seq[GenericMeasure] =
    // Rows are mapped by the parser imported from GenericMeasure, and a key with no rows yields an
    // empty sequence.
    SQL"SELECT * FROM mesures_generiques WHERE typeobjet = $objectType AND idobjet = $objectId AND typemesure = $measureType"
      .as(parser.*)

  override def setMeasures(objectType : Int, objectId : Int, measureType : Int, measures : Seq[GenericMeasure]) : Int =
    database.withTransaction(implicit c =>
      setMeasuresWC(objectType, objectId, measureType, measures)
    )

  /**
   * Acts as a full replace: every existing row for the key is deleted first, so an empty measures
   * sequence just clears the key.
   */
  override def setMeasuresWC(objectType : Int, objectId : Int, measureType : Int, measures : Seq[GenericMeasure])
                   (implicit c : Connection) : Int = {
    SQL"DELETE FROM mesures_generiques WHERE typeobjet = $objectType AND idobjet = $objectId AND typemesure = $measureType"
      .executeUpdate()
    // The result counts only inserted rows, not deleted ones, so three measures give 3.
    measures.map {m =>
      // The update date is stamped with the current time at insert, and a missing measure date is
      // stored as NULL.
      SQL"""
                INSERT INTO mesures_generiques (typeobjet, idobjet, typemesure, datemesure, valeurmesure, valeurstr, pointinitial, datemaj, loginmaj, valeur2, valeurstr2, valeur3, valeur4, valeur5, valeur6, valeur7, valeur8, valeur9, valeur10) VALUES (
                    $objectType,
                    $objectId,
                    $measureType,
                    ${m.date.map(_.toDate)},
                    ${m.value},
                    ${m.valueStr},
                    ${m.initialPoint},
                    ${DateTime.now().toDate},
                    ${m.updateLogin},
                    ${m.value2},
                    ${m.valueStr2},
                    ${m.value3},
                    ${m.value4},
                    ${m.value5},
                    ${m.value6},
                    ${m.value7},
                    ${m.value8},
                    ${m.value9},
                    ${m.value10}
               )"""
        .executeUpdate()
    }.sum
  }
}
