/*
 * Reads and writes rows of the mat_telecom_types table through Anorm over an injected Play
 * Database. Each method borrows its own connection, or a transaction in the case of creation, for
 * just that call. Rows map to TelecomType through TelecomType.parser. The key column typetelecom
 * is computed here on insert, and name lookups return only that key. The methods share no state
 * besides the database, so they need no call order.
 */
package fr.belrabex.daeau.materiel.anorms.telecom

import java.sql.Connection
import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomType
import fr.belrabex.daeau.materiel.itf.telecom.TelecomTypeDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormTelecomTypeDao @Inject() (implicit database: Database) extends TelecomTypeDao {

  override def getAllTelecomTypes(): Seq[TelecomType] = database.withConnection { implicit c =>
    SQL"""select * from mat_telecom_types""".as(TelecomType.parser.*)
  }

  /**
   * Keeps only types whose typetelecom does not appear as idtype among the 'telecom' rows of
   * mat_equipements_types_detail.
   */
  override def getTelecomTypes(): Seq[TelecomType] = database.withConnection { implicit c =>
    SQL"""
              select *
              from mat_telecom_types
              where typetelecom not in (
                  select mat.idtype
                  from mat_equipements_types_detail as mat
                  where mat.typemateriel='telecom'
              )
        """.as(TelecomType.parser.*)
  }

  override def getTelecomType(typeId: Int): Option[TelecomType] = database.withConnection { implicit c =>
    // Yields None when no row has this key.
    SQL"""select * from mat_telecom_types where typetelecom = $typeId""".as(TelecomType.parser.singleOpt)
  }

  /**
   * Returns the pair (new key, rows inserted). Reading the key and inserting run in one
   * transaction on the same connection.
   */
  override def createTelecomType(materielType: TelecomType, user: String) : (Int, Int) = database.withTransaction { implicit c =>
    // The next key is the current maximum plus one, for example 7 gives 8. On an empty table max
    // is null, so coalesce yields 1, and getOrElse(1) covers a missing result row.
    val id = SQL"""SELECT coalesce(max(typetelecom)+1, 1) FROM mat_telecom_types"""
      .as(SqlParser.scalar[Int].singleOpt)
      .getOrElse(1)

    val result =
      // datemaj is the application clock at insert and loginmaj is the caller. This is the only
      // write of jobexecutionid, because the update below leaves it untouched.
      SQL"""INSERT INTO mat_telecom_types(
                   typetelecom,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   volumetransmission,
                   codefabricant,
                   dessicant,
                   typealimentation,
                   nbpiles,
                   dureealimentation,
                   modetelecom,
                   lignenumerique,
                   dureegarantie,
                   jobexecutionid
           ) VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${DateTime.now().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.transmissionVolume},
                 ${materielType.manufacturerId},
                 ${materielType.desiccant},
                 ${materielType.powerSupplyType},
                 ${materielType.pileNumber},
                 ${materielType.supplyTime},
                 ${materielType.telecomMode},
                 ${materielType.digitalLine},
                 ${materielType.warrantyTime},
                 ${materielType.jobExecutionId}
           )"""
        .executeUpdate()
    (id, result)
  }

  /**
   * The row is chosen by materielType.materielType and loginmaj is the given user; returns 0
   * when no row matches.
   */
  override def updateTelecomType(materielType: TelecomType, user: String) : Int = database.withConnection { implicit c =>
    SQL"""UPDATE mat_telecom_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             volumetransmission = ${materielType.transmissionVolume},
             codefabricant = ${materielType.manufacturerId},
             dessicant = ${materielType.desiccant},
             typealimentation = ${materielType.powerSupplyType},
             nbpiles = ${materielType.pileNumber},
             dureealimentation = ${materielType.supplyTime},
             modetelecom = ${materielType.telecomMode},
             lignenumerique = ${materielType.digitalLine},
             dureegarantie = ${materielType.warrantyTime}
        WHERE typetelecom = ${materielType.materielType}"""
      .executeUpdate()
  }

  /**
   * Returns the number of rows deleted, which is 0 for an unknown key.
   */
  override def deleteTelecomType(materielId : Int) : Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM mat_telecom_types WHERE typetelecom = $materielId""".executeUpdate()
  }

  override def closeType(typeId : Int, user : String) : Int = database.withConnection { implicit c =>
    // Closing only stamps datefin with the current time and records the user. After that,
    // findByName stops treating the row as current once the database clock reaches that moment.
    SQL"""UPDATE mat_telecom_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typetelecom = $typeId""".executeUpdate()
  }

  override def existByName(name : String) : Boolean = database.withConnection { implicit c =>
    // Counts every row with this exact label, whatever its supplier or validity dates.
    SQL"""SELECT count(typetelecom) as nb from mat_telecom_types WHERE libelle=$name""".as(SqlParser.scalar[Int].single) > 0
  }

  /**
   * Prefers a current row, meaning datedebut is null or past and datefin is null or not yet
   * reached. It falls back to any row with the same label and supplier, and returns None when
   * nothing matches.
   */
  override def findByName(name : String, fournisseur : Option[Int]) : Option[Int] = database.withConnection { implicit c : Connection =>
    if(fournisseur.isDefined){
      val idournisseur : Int = fournisseur.get
      // The count decides between the current-only query and the fallback. If it finds more than
      // one current row, the singleOpt that follows fails instead of choosing one.
      if(SQL"""SELECT count(typetelecom) from mat_telecom_types WHERE libelle=$name and codefournisseur =$idournisseur and
             (datedebut is null or datedebut < now()) and (datefin is null or datefin >= now())""".as(SqlParser.scalar[Int].single) > 0)
        SQL"""SELECT typetelecom from mat_telecom_types WHERE libelle=$name and codefournisseur =$idournisseur and
             (datedebut is null or datedebut < now()) and (datefin is null or datefin >= now())""".as(SqlParser.scalar[Int].singleOpt)
      else
        // No current row exists here, so limit 1 picks an arbitrary expired or future row with
        // this label and supplier.
        SQL"""SELECT typetelecom from mat_telecom_types WHERE libelle=$name and codefournisseur =$idournisseur
                 limit 1
                """.as(SqlParser.scalar[Int].singleOpt)
    } else {
      // A missing supplier matches only rows whose codefournisseur is null, not rows from any
      // supplier.
      if(SQL"""SELECT count(typetelecom ) from mat_telecom_types WHERE libelle=$name and codefournisseur is null and
             (datedebut is null or datedebut < now()) and (datefin is null or datefin >= now())""".as(SqlParser.scalar[Int].single) > 0)
        SQL"""SELECT typetelecom from mat_telecom_types WHERE libelle=$name and codefournisseur is null and
             (datedebut is null or datedebut < now()) and (datefin is null or datefin >= now())""".as(SqlParser.scalar[Int].singleOpt)
      else
        SQL"""SELECT typetelecom from mat_telecom_types WHERE libelle=$name and codefournisseur is null
             limit 1""".as(SqlParser.scalar[Int].singleOpt)
    }
  }
}
