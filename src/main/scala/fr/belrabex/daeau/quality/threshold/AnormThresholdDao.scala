/*
 * Reads and writes threshold titles (table analyses_seuils_titres) and parameter thresholds (table
 * analyses_seuils) through Anorm on an injected Play Database. The read methods open their own
 * connection. The write helpers take an implicit Connection so that updateThresholds can apply a
 * whole batch inside one transaction and add up the affected row counts. Type filters test a
 * column against both forms returned by QualityUtil.getThresholdType and getThresholdTypeChar.
 * Titles form a tree through codereference, which findParameterThresholds walks recursively.
 */
package fr.belrabex.daeau.quality.threshold

import java.sql.Connection

import anorm._
import fr.belrabex.utils.QualityUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormThresholdDao @Inject()(implicit db: Database) extends ThresholdDao {
  /**
   * updateThresholds compares updateType with UPDATE, INSERT and DELETE, and dataType with
   * THRESHOLD and PARAMETER_THRESHOLD. Any other pairing adds 0 to the total.
   */
  val UPDATE: String ="UPDATE"
  val INSERT: String ="INSERT"
  val DELETE: String = "DELETE"
  val SELECTION: String = "SELECTION"
  val SELECTION_PARAMETER: String = "SELECTION_PARAMETER"
  val THRESHOLD: String = "THRESHOLD"
  val PARAMETER_THRESHOLD: String = "PARAMETER_THRESHOLD"
  /**
   * Read once, when the DAO is built, from the environment variable of the same name, with a fixed
   * default when it is unset.
   */
  val IAEAU_CHAIN_URL: String = Option(System.getenv("IAEAU_CHAIN_URL")).getOrElse("https://recette.example/api/scheduler/app/chain/")
  override def getAll(): Seq[Threshold] = {
    db.withConnection { implicit connection =>
      // Only getAll passes each parsed row through Threshold.toThresholdWithCorrectType. The get
      // methods return the parser result as it is.
      SQL"select * from analyses_seuils_titres".as(Threshold.parser.*).map(Threshold.toThresholdWithCorrectType)
    }
  }

  override def get(id: Integer, thresholdType: Option[String] = None): Option[Threshold] = {
    db.withConnection { implicit connection =>
      // champ is tested against both type representations, so a row stored in either form matches.
      // singleOpt fails if more than one row matches.
      SQL"select * from analyses_seuils_titres where code = $id and (champ=${QualityUtil.getThresholdType(thresholdType)} or champ=${QualityUtil.getThresholdTypeChar(thresholdType)})"
        .as(Threshold.parser.singleOpt)
    }
  }

  override def getByParent(id: String, thresholdType: Option[String] = None): Seq[Threshold] = {
    db.withConnection { implicit connection =>
      // Opens a connection and delegates to getByParentWC, which callers already holding a
      // Connection use directly.
      getByParentWC(id, thresholdType)
    }
  }

  override def getByParentWC(id: String, thresholdType: Option[String])(implicit c: Connection): Seq[Threshold] = {
    SQL"select * from analyses_seuils_titres where codereference = $id and (champ=${QualityUtil.getThresholdType(thresholdType)} or champ=${QualityUtil.getThresholdTypeChar(thresholdType)})"
      .as(Threshold.parser.*)
  }

  /**
   * Unlike the ThresholdInput overload, this leaves datemodification, auteur and champ untouched
   * and matches on code alone.
   */
  override def updateThreshold(threshold: Threshold): Int = db.withConnection { implicit c =>
    SQL"""UPDATE analyses_seuils_titres set
                  libelle = ${threshold.name},
                  statut = ${threshold.status},
                  commentaire = ${threshold.comment},
                  codereference = ${threshold.referenceCode}
                  where code=${threshold.code}
            """.executeUpdate()
  }

  /**
   * Returns this type's own rows, then the rows of every child title, found through getByParent
   * with each child's own thresholdType. For example, 5 → title 7 → title 9 yields rows for 5,
   * then 7, then 9. The recursion ends only if the codereference links contain no cycle.
   */
  override def findParameterThresholds(typeId: Int, thresholdType: Option[String] = Some("0")): Seq[ParameterThreshold] = {
    db.withConnection{ implicit c =>
      val parentsThresholds = getByParent(typeId.toString, thresholdType)
      val childs = parentsThresholds.flatMap(threshold =>
        findParameterThresholds(threshold.code, threshold.thresholdType))
      SQL"select * from analyses_seuils where typeseuil=$typeId and (typeliste=${QualityUtil.getThresholdType(thresholdType)} or typeliste=${QualityUtil.getThresholdTypeChar(thresholdType)})"
        .as(ParameterThreshold.parser.*) ++ childs
    }
  }

  override def getParameterThresholds(parameterCode: Option[Int]): Seq[ParameterThreshold] = db.withConnection { implicit c =>
    // #$ splices the filter text into the SQL verbatim instead of binding it. With None the query
    // has no WHERE and returns every row.
    val filter: String = parameterCode.map(p => s"WHERE codeparametre = '$p'").getOrElse("")

    SQL"select * from analyses_seuils #$filter".as(ParameterThreshold.parser.*)
  }

  override def updateThresholds(input: Seq[ThresholdUpdateInput], login: String): Int = {
    // All writes share one transaction and connection, so an exception in any item rolls back the
    // whole batch. The result is the summed row count.
    db.withTransaction { implicit c =>
      input.map(dataInput => {
        if (dataInput.dataType == THRESHOLD) {
          // .get throws when the input lacks the nested object that its dataType implies, which
          // aborts the transaction.
          val thresholdInput = dataInput.thresholdInput.get
          if (dataInput.updateType == UPDATE) {
            updateThreshold(thresholdInput, login)
          } else if (dataInput.updateType == DELETE) {
            deleteThreshold(thresholdInput)

          } else if (dataInput.updateType == INSERT) {
            insertThreshold(thresholdInput, login)
          } else 0
        } else if (dataInput.dataType == PARAMETER_THRESHOLD) {
          val parameterThresholdInput = dataInput.parameterThresholdInput.get
          if (dataInput.updateType == UPDATE) {
            updateParameterThreshold(parameterThresholdInput)
          } else if (dataInput.updateType == INSERT) {
            insertParameterThreshold(parameterThresholdInput)
          } else if (dataInput.updateType == DELETE) {
            // Overload resolution on ParameterThresholdInput selects the analyses_seuils deletion,
            // not the title deletion.
            deleteThreshold(parameterThresholdInput)
          } else 0
        } else 0
      }).sum
    }
  }

  def insertThreshold(threshold: ThresholdInput, login: String)(implicit c: Connection): Int = {
    // The new code is the current maximum plus one. For example, a maximum of 41 gives 42. The
    // read and the insert run on the caller's connection.
    val number = SQL"SELECT max(code) FROM analyses_seuils_titres".as(SqlParser.scalar[Int].singleOpt).getOrElse(0)
    // Only the getThresholdType form is written to champ. projet is fixed to 'SIQ', and both
    // timestamps are set to the current time.
    SQL"""INSERT INTO analyses_seuils_titres (champ, code, libelle, commentaire, statut, datecreation, datemodification, auteur, projet, codereference)
                  values (
          ${QualityUtil.getThresholdType(threshold.thresholdType)},
          ${number + 1},
          ${threshold.name},
          ${threshold.comment},
          ${threshold.status},
          ${new DateTime().toDate},
          ${new DateTime().toDate},
          $login,
          'SIQ',
          ${threshold.referenceCode}
          )
            """.executeUpdate()
  }

  /**
   * When name is None, libelle falls back to the code as text. For example, code Some(12) gives
   * "12".
   */
  def updateThreshold(threshold: ThresholdInput, login: String)(implicit  c: Connection): Int = {
    SQL"""update analyses_seuils_titres set
                libelle = ${threshold.name.orElse(threshold.code.map(_.toString))},
                commentaire = ${threshold.comment},
                statut = ${threshold.status},
                datemodification = ${new DateTime().toDate},
                auteur = $login,
                codereference = ${threshold.referenceCode}
                where code=${threshold.code} and (champ=${QualityUtil.getThresholdType(threshold.thresholdType)} or champ=${QualityUtil.getThresholdTypeChar(threshold.thresholdType)})
          """.executeUpdate()
  }

  def deleteThreshold(threshold: ThresholdInput)(implicit c: Connection): Int = {
     // Children are detached first, with their codereference set to NULL, so no title keeps
     // pointing at the deleted one. codereference is compared as text, hence toString. code.get
     // throws on None.
     SQL"update analyses_seuils_titres set codereference = NULL where codereference = ${threshold.code.get.toString}"
       .executeUpdate()
    // The returned count covers only the title deletion plus its parameter rows. The detach count
    // is not included.
    SQL"DELETE FROM analyses_seuils_titres where code = ${threshold.code.get} and (champ=${QualityUtil.getThresholdType(threshold.thresholdType)} or champ=${QualityUtil.getThresholdTypeChar(threshold.thresholdType)})".executeUpdate() +
      SQL"DELETE FROM analyses_seuils where typeseuil = ${threshold.code.get}".executeUpdate()
  }

  /**
   * typeliste is stored in the getThresholdType form, while updates and deletes match either form.
   */
  def insertParameterThreshold(threshold: ParameterThresholdInput)(implicit c: Connection): Int = {
    SQL"""INSERT INTO analyses_seuils(codeparametre, codeunite, seuil1, seuil2, seuil3, seuil4, typeseuil,
               typeliste, typestation, typefr, codeelement, saisonnalite, codepiscicole, classecalcium, ph)
                  values (
          ${threshold.parameterCode},
          ${threshold.unit},
          ${threshold.threshold1},
          ${threshold.threshold2},
          ${threshold.threshold3},
          ${threshold.threshold4},
          ${threshold.thresholdType},
          ${QualityUtil.getThresholdType(threshold.listType)},
          ${threshold.stationType},
          ${threshold.frType},
          ${threshold.elementCode},
          ${threshold.seasonality},
          ${threshold.fishCode},
          ${threshold.calciumClass},
          ${threshold.ph}
          )
            """.executeUpdate()
  }

  def updateParameterThreshold(threshold: ParameterThresholdInput)(implicit c: Connection): Int = {
    // The two branches exist because SQL "= NULL" never matches. A None parameterCode targets rows
    // whose codeparametre is null. A row is identified by codeparametre, typeseuil, codeunite and
    // typeliste.
    if (threshold.parameterCode.isDefined) {
      SQL"""update analyses_seuils set
                seuil1 = ${threshold.threshold1},
                seuil2 = ${threshold.threshold2},
                seuil3 = ${threshold.threshold3},
                seuil4 = ${threshold.threshold4},
                typestation = ${threshold.stationType},
                typefr = ${threshold.frType},
                codeelement = ${threshold.elementCode},
                saisonnalite = ${threshold.seasonality},
                codepiscicole = ${threshold.fishCode},
                classecalcium = ${threshold.calciumClass},
                ph = ${threshold.ph}
                where codeparametre=${threshold.parameterCode} and typeseuil=${threshold.thresholdType} and codeunite is not distinct from ${threshold.unit}::varchar(5) and (typeliste=${QualityUtil.getThresholdType(threshold.listType)} or typeliste=${QualityUtil.getThresholdTypeChar(threshold.listType)})
          """.executeUpdate()
    } else {
       // "is not distinct from" lets a None unit match a null codeunite. The ::varchar(5) cast
       // gives the bound value a type.
       SQL"""update analyses_seuils set
                seuil1 = ${threshold.threshold1},
                seuil2 = ${threshold.threshold2},
                seuil3 = ${threshold.threshold3},
                seuil4 = ${threshold.threshold4},
                typestation = ${threshold.stationType},
                typefr = ${threshold.frType},
                codeelement = ${threshold.elementCode},
                saisonnalite = ${threshold.seasonality},
                codepiscicole = ${threshold.fishCode},
                classecalcium = ${threshold.calciumClass},
                ph = ${threshold.ph}
                where codeparametre is null and typeseuil=${threshold.thresholdType} and codeunite is not distinct from ${threshold.unit}::varchar(5) and (typeliste=${QualityUtil.getThresholdType(threshold.listType)} or typeliste=${QualityUtil.getThresholdTypeChar(threshold.listType)})
          """.executeUpdate()
    }
  }

  /**
   * The isEmpty flag is bound as a boolean parameter. With Some(p) the null alternative is false
   * and only codeparametre=p matches. The identifying columns are the same as in
   * updateParameterThreshold.
   */
  def deleteThreshold(threshold: ParameterThresholdInput)(implicit c: Connection): Int = {
     // When parameterCode is None, rows whose codeparametre is null are matched.
     SQL"""DELETE FROM analyses_seuils
              WHERE (codeparametre=${threshold.parameterCode} or (codeparametre is null and ${threshold.parameterCode.isEmpty}))
                and typeseuil=${threshold.thresholdType}
                and codeunite is not distinct from ${threshold.unit}::varchar(5)
                and (typeliste=${QualityUtil.getThresholdType(threshold.listType)} or typeliste=${QualityUtil.getThresholdTypeChar(threshold.listType)})
        """.executeUpdate()
  }
}
