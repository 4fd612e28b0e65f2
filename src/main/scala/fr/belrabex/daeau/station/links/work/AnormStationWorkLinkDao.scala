/*
 * Reads and replaces the structural "work" record attached to a station, kept in one table per
 * station type (hydrometry, pluviometry, piezometry, quality). Each public method maps the type
 * string to a key column and table through getRequest and getSpecific, then runs Anorm SQL, where
 * #$ splices raw text and $ binds a parameter. Methods ending in WC, and the piezometer depth
 * helpers, use the caller's implicit Connection. The others open their own connection, or a
 * transaction for writes. Writes delete the station's row first and then insert the new one.
 */
package fr.belrabex.daeau.station.links.work

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.utils.StationTypeUtil._
import play.api.db.Database

class AnormStationWorkLinkDao @Inject()(implicit database: Database) extends StationWorkDao {
  /**
   * Every branch selects ten columns in the same order, putting null where a table lacks a column
   * (pluviometry has no depths or diameters, hydrometry no diameters). This lets the single
   * StationWorkLink.parser read all four tables.
   */
  private def getRequest(stationType: String): String = StationType(stationType) match {
    case HYDROMETRY =>
      "SELECT codestation, typestation, typecapteur, telephonestation, profondeurouvrage, profondeurcapteur, numserie, " +
      "null, null, commentaires FROM ouvrages_hydro"
    case PLUVIOMETRY =>
      "SELECT codepluviometre, typestation, typecapteur, telephonestation, null, null, numserie, null, null, " +
      "commentaires FROM ouvrages_pluvio"
    case PIEZOMETRY =>
      "SELECT codepiezometre, typestation, typecapteur, telephonestation, profondeurouvrage, profondeurcapteur, " +
      "numserie, diametreinterieur, diametreexterieur, commentaires FROM ouvrages_piezo"
    case QUALITY =>
      "SELECT codequalitometre, typestation, typecapteur, telephonestation, profondeurouvrage, profondeurcapteur, " +
        "numserie, diametreinterieur, diametreexterieur, commentaires FROM ouvrages_qualito"
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  /**
   * Returns (key column, table name), which are spliced as raw SQL by the callers. For example,
   * "piezometry" maps to ("codepiezometre", "ouvrages_piezo").
   */
  private def getSpecific(stationType: String) : (String, String) = StationType(stationType) match {
    case HYDROMETRY => ("codestation", "ouvrages_hydro")
    case PLUVIOMETRY => ("codepluviometre", "ouvrages_pluvio")
    case PIEZOMETRY => ("codepiezometre", "ouvrages_piezo")
    case QUALITY => ("codequalitometre", "ouvrages_qualito")
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  /**
   * The idStation Int passed by setWorkLinkWC widens to Double here. The statement omits the
   * diameter columns because ouvrages_hydro is never read with them.
   */
  private def updateHydro(work: StationWorkLink, idStation: Double)(implicit c: Connection) : Int = {
    SQL"""INSERT INTO ouvrages_hydro
             (codestation, typestation, typecapteur, telephonestation, profondeurouvrage, profondeurcapteur, numserie, commentaires) VALUES (
             $idStation,
             ${work.stationType},
             ${work.sensorType},
             ${work.phone},
             ${work.workDepth},
             ${work.sensorDepth},
             ${work.serialNumber},
             ${work.comment}
           )""".executeUpdate()
  }

  private def updatePluvio(work: StationWorkLink, idStation: Double)(implicit c: Connection) : Int = {
    SQL"""INSERT INTO ouvrages_pluvio
             (codepluviometre, typestation, typecapteur, telephonestation, numserie, commentaires) VALUES (
             $idStation,
             ${work.stationType},
             ${work.sensorType},
             ${work.phone},
             ${work.serialNumber},
             ${work.comment}
           )""".executeUpdate()
  }

  /**
   * Piezometry and quality share one column layout and differ only in the table and key names,
   * taken from getSpecific.
   */
  private def updatePiezoQualito(work: StationWorkLink, idStation: Double, stationType: String)(implicit c: Connection) : Int = {
    val (code, table) = getSpecific(stationType)

    SQL"""INSERT INTO #$table
             (#$code, typestation, typecapteur, telephonestation, profondeurouvrage, profondeurcapteur, numserie, diametreinterieur, diametreexterieur, commentaires) VALUES (
             $idStation,
             ${work.stationType},
             ${work.sensorType},
             ${work.phone},
             ${work.workDepth},
             ${work.sensorDepth},
             ${work.serialNumber},
             ${work.internalDiameter},
             ${work.externalDiameter},
             ${work.comment}
           )""".executeUpdate()
  }

  override def getAll(stationType: String) : Seq[StationWorkLink] = {
    database.withConnection { implicit c =>
      SQL"#${getRequest(stationType)}".as(StationWorkLink.parser.*)
    }
  }
  /**
   * Appends a WHERE on the type's key column to the shared SELECT. With "limit 1", singleOpt
   * yields None when the station has no row.
   */
  override def getWorkLinkWC(stationType: String, idStation: Double)(implicit c: Connection) : Option[StationWorkLink] = {
    val request = getRequest(stationType) + " WHERE "+ getSpecific(stationType)._1 + " = " + idStation + " limit 1"
    SQL"#$request".as(StationWorkLink.parser.singleOpt)
  }

  override def getWorkLink(stationType: String, idStation: Double) : Option[StationWorkLink] = {
    database.withConnection { implicit c =>
      getWorkLinkWC(stationType, idStation)
    }
  }

  override def setWorkLink(stationType: String, idStation: Int, workOpt: Option[StationWorkLink]) : Int = {
    // The transaction makes the delete and the insert in setWorkLinkWC take effect together.
    database.withTransaction { implicit c =>
      setWorkLinkWC(stationType, idStation, workOpt)
    }
  }

  override def setWorkLinkWC(stationType: String, idStation: Int, workOpt: Option[StationWorkLink])(implicit c: Connection) : Int = {
    // getSpecific throws on an unknown type before anything is deleted.
    val (code, table) = getSpecific(stationType)

    SQL"""DELETE FROM #$table WHERE #$code = $idStation""".executeUpdate()
    // The Option sums as a collection: None gives 0, so the station just loses its row, and Some
    // gives the insert's row count. The delete's count is never included.
    workOpt.map(work => StationType(stationType) match {
      case HYDROMETRY  => updateHydro(work, idStation)
      case PLUVIOMETRY => updatePluvio(work, idStation)
      case QUALITY | PIEZOMETRY => updatePiezoQualito(work, idStation, stationType)
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }).sum
  }

  /**
   * Returns how many ouvrages_piezo rows exist for the piezometer, 0 if none.
   */
  override def getCount(piezoId:Int) (implicit c: Connection):Int = {
    SQL""" SELECT COUNT(*) FROM  ouvrages_piezo where codepiezometre =   ${piezoId}
                """
      .as(SqlParser.scalar[Int].single)
  }

  /**
   * Changes only the work depth and returns the number of updated rows, which is 0 when the
   * piezometer has no row yet.
   */
  override def updateProfondeur(piezoId:Int,profondeur:Double)( implicit c: Connection) : Int = {
    SQL"""UPDATE ouvrages_piezo set profondeurouvrage = ${profondeur} where codepiezometre =   ${piezoId}
               """
      .executeUpdate()
  }

  override def insert_ouvrages_piezo(piezoId:Int,profondeur:Double )(implicit c: Connection) : Int = {
    SQL"""INSERT INTO ouvrages_piezo (codepiezometre, profondeurouvrage ) VALUES (
                 $piezoId,
                 $profondeur
               )""".executeUpdate()
  }

  /**
   * Replaces the whole row, so other columns stored for that piezometer are not carried into the
   * new row. Returns the insert's count.
   */
  override def setDepth(piezoId:Int,profondeur:Double)( implicit c: Connection):Int={
    SQL"""DELETE from ouvrages_piezo  where codepiezometre =   ${piezoId}""".executeUpdate()
    insert_ouvrages_piezo(piezoId,profondeur)
  }
}
