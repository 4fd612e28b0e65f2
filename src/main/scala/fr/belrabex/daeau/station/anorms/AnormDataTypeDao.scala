/*
 * Reads and replaces the rows of table parametrage_data through Play's Database with Anorm, and
 * maps each row with DataType.parser. Plain reads return every row or those of one project. The
 * replace method runs in one transaction: it deletes the project's rows, inserts the given ones
 * and returns the total count of affected rows. The piezo, pluvio and hydro readers add fixed rows
 * to the stored rows of one project code, sort by id and couleur, and then pass the result to
 * AlgoUtil.uniqBy keyed on id.
 */
package fr.belrabex.daeau.station.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.station.itf.DataTypeDao
import fr.belrabex.daeau.station.model.DataType
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.AlgoUtil
import play.api.db.Database

/**
  * Anorm implementation for ${link DataTypeDao}
  */
class AnormDataTypeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends DataTypeDao {
  /**
    * @inheritdoc
    */
  override def getAllDataTypes(): Seq[DataType] = database.withConnection { implicit connection =>
    // Returns rows of every project; an empty table gives an empty Seq, since the parser is
    // applied with the zero-or-more form.
    SQL"select * from parametrage_data"
      .as(DataType.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def getDataTypesByProject(project: String): Seq[DataType] = database.withConnection { implicit connection =>
    // The $project interpolation is bound as a JDBC parameter rather than pasted into the text,
    // and it must equal projet exactly.
    SQL"select * from parametrage_data where projet=$project"
      .as(DataType.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def setDataTypesByProject(project: String, dataTypes: Seq[DataType]): Int = database.withTransaction { implicit c =>
    // Delete and inserts commit together, so if one insert throws, the deleted rows come back.
    // Example: 3 rows deleted plus 2 inserted returns 5; an empty dataTypes only deletes and
    // returns the delete count.
    SQL"DELETE from parametrage_data where projet=$project".executeUpdate() + dataTypes.map { dataType =>
      // Each row keeps its own id and project fields, so nothing is generated. The sixteen values
      // match the column list by position.
      SQL"""INSERT INTO parametrage_data (
                          id,
                          libelle,
                          projet,
                          version,
                          afficherdata,
                          warningdelai,
                          alertesdelai,
                          unite,
                          ordreaffichage,
                          calculmin,
                          calculmoy,
                          calculmax,
                          codeparametre,
                          suivichronique,
                          codeunite,
                          couleur)
					  Values (
	                      ${dataType.id},
	                      ${dataType.name},
	                      ${dataType.project},
	                      ${dataType.version},
	                      ${dataType.showData},
	                      ${dataType.warningLimit},
	                      ${dataType.alertLimit},
	                      ${dataType.unit},
	                      ${dataType.order},
	                      ${dataType.calculMin},
	                      ${dataType.calculMoy},
	                      ${dataType.calculMax},
	                      ${dataType.codeParameter},
	                      ${dataType.monitoringChronicle},
	                      ${dataType.codeUnit},
                          ${dataType.color}
					  )""".executeUpdate()
    }.sum
  }

  /**
    * @inheritdoc
    */
  override def getPiezoDataTypes(): Seq[DataType] = database.withConnection { implicit connection =>
    // The fixed rows are selected without a FROM clause, so they appear even when that
    // table has no row. UNION drops only rows equal in every column, so uniqBy collapses
    // rows that still share an id, such as a stored row with id -1.
    AlgoUtil.uniqBy(
      SQL"""select * from parametrage_data where projet = 'SIES'
                UNION (select -1, 'Profondeur', 'SIES', null, null, null, null, null, null, null, null, null, null, true, null, null)
                UNION (select -2, 'Prélèvements', 'SIES', null, null, null, null, null, null, null, null, null, null, null, null, null) order by id, couleur
               """
        .as(DataType.parser.*), (v: DataType) => v.id)
  }

  /**
    * @inheritdoc
    */
  override def getPluvioDataTypes(): Seq[DataType] = database.withConnection { implicit connection =>
    // UNION needs each fixed select to have as many columns as parametrage_data, in its order, so
    // the sixteen values must follow any change to the table. Fixed ids 1 to 3 can collide with
    // stored ids, which is why uniqBy runs on id.
    AlgoUtil.uniqBy(
      SQL"""select * from parametrage_data where projet = 'SIP'
                UNION (select 1, 'Pluie', 'SIP', null, null, null, null, null, null, null, null, null, null, true, null, null)
                UNION (select 2, 'Pluie Efficace', 'SIP', null, null, null, null, null, null, null, null, null, null, null, null, null)
                UNION (select 3, 'ETP', 'SIP', null, null, null, null, null, null, null, null, null, null, null, null, null) order by id, couleur
               """
        .as(DataType.parser.*), (v: DataType) => v.id)
  }

  /**
    * @inheritdoc
    */
  override def getHydroDataTypes(): Seq[DataType] = database.withConnection { implicit connection =>
    // Ordering by id then couleur puts rows that share an id next to each other before uniqBy.
    // None of the fixed rows 4 to 6 sets the fourteenth column to true, unlike the first fixed row
    // of the piezo and pluvio readers.
    AlgoUtil.uniqBy(
      SQL"""select * from parametrage_data where projet = 'SIH'
                UNION (select 4, 'Hauteur', 'SIH', null, null, null, null, null, null, null, null, null, null, null, null, null)
                UNION (select 5, 'Débit', 'SIH', null, null, null, null, null, null, null, null, null, null, null, null, null)
                UNION (select 6, 'Vitesse', 'SIH', null, null, null, null, null, null, null, null, null, null, null, null, null) order by id, couleur
               """
        .as(DataType.parser.*), (v: DataType) => v.id)
  }
}
