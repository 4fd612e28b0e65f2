/*
 * Reads water-quality analysis rows through Anorm, where each station's analyses live in their own
 * table named analyses_ followed by the station code with '-', '/', ' ' and '.' turned into '_'.
 * The query methods join that per-station table with prelevements and
 * qualitometres_points_operations, fill missing analysis fields from the sample or operation via
 * coalesce, and parse rows with the model parsers. searchAnalysis and getCatchmentAnalysisLight
 * run one query per station table, so a failing table only empties that station's share.
 * Per-station failures are logged through LogUtil and turned into empty sequences, while
 * getAllAnalysisControl, the table creation and searchAnalysis's station lookup let exceptions
 * through.
 */
package fr.belrabex.daeau.quality.anorms

import anorm.{SQL, SqlParser, SqlStringInterpolation, sqlToSimple}
import fr.belrabex.daeau.quality.domain.SearchAnalysisResult
import fr.belrabex.daeau.quality.domain.input.SearchAnalysisInput
import fr.belrabex.daeau.quality.domain.output.SearchAnalysisOutput
import fr.belrabex.daeau.quality.itf.AnalysisDao
import fr.belrabex.daeau.quality.model.{Analysis, AnalysisControl, AnalysisLight, QualitometerLight}
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

import scala.util.{Failure, Success, Try}
import scala.util.control.NonFatal

/**
 * Database and LogUtil arrive as implicit constructor parameters; each method borrows its own
 * connection for the length of its block, so no connection state is shared between calls.
 */
class AnormAnalysisDao @Inject()(implicit database: Database, logUtil: LogUtil) extends AnalysisDao {

  /**
   * Returns every row of analyses_controles parsed with AnalysisControl.parser, unfiltered and in
   * whatever order the database yields them; query errors are not caught here.
   */
  override def getAllAnalysisControl(): Seq[AnalysisControl] = {
    database.withConnection{ implicit  c =>
      SQL"select * from analyses_controles".as(AnalysisControl. parser.*)
    }
  }

  /**
   * Runs inside one transaction so savepoints can isolate each station's query. request
   * accumulates raw SQL conditions spliced after the WHERE clauses, tables accumulates extra FROM
   * entries, and both are built once and reused for every station.
   */
  override def searchAnalysis(criterias : SearchAnalysisInput, qualitometers : Seq[QualitometerLight]) : Seq[SearchAnalysisOutput] = {
    database.withTransaction{ implicit c =>
      var request = ""
      var tables = ""

      // DATE
      if (criterias.startDate.isDefined) {
        request += " and p.datedebut >= CAST('" + criterias.startDate.get.toString("yyyy-MM-dd") + "' AS DATE)"
      } else {
        request += " and p.datedebut >= CAST('1900-01-01' as DATE)"
      }
      if (criterias.endDate.isDefined) {
        request += " and p.datedebut <= CAST('" + criterias.endDate.get.toString("yyyy-MM-dd") + "' AS DATE)"
      } else {
        request += " and p.datedebut <= CAST('3000-12-31' as DATE)"
      }

      // This lookup must run before the other filters are appended: at this point request holds
      // only date conditions on alias p, while later conditions refer to a, qpo and qp, which this
      // query does not define. It keeps the stations of criterias.stations that have at least one
      // operation in the date window; Anorm expands the bound Seq into an IN list, and ids come
      // back as Double for comparison with qualitometer ids below.
      val idsFound: Seq[Double] = SQL"""SELECT DISTINCT p.codequalitometre FROM qualitometres_points_operations p WHERE p.codequalitometre IN (${criterias.stations}) #$request""".as(SqlParser.scalar[Double] *)
      // SANDRE : On filtre uniquement si un code paramètre a été renseigné.
      if (criterias.parameter.isDefined) {
        request += " and a.codeparametre = '" + criterias.parameter.get.replace("'", "''") + "'"
      } else if (criterias.parameters.isDefined && criterias.parameters.get.nonEmpty) {
        request += " and a.codeparametre IN ('" + criterias.parameters.get.map(_.replace("'", "''")).mkString("','") + "')"
      }
      if (criterias.groupCode.isDefined) {
        // groupCode is appended unquoted; a parameter matches when its most specific non-null
        // usage group, checked from codeusagegroupe5 down to codeusagegroupe, equals that code.
        request += "and a.codeparametre in (select codeparametre from analyses_parametres_groupes where coalesce(codeusagegroupe5, codeusagegroupe4, codeusagegroupe3, codeusagegroupe2, codeusagegroupe) = " + criterias.groupCode.get + ")"
      }
      if (criterias.producer.isDefined) {
        val producerCode = criterias.producer.get.toString
        // A producer matches if it is the sample's main producer, the operation's producer or the
        // analysis's own producer; its toString text goes straight into the SQL.
        request += " and (p.codeproducteurprincipal = " + producerCode + " or qpo.codeproducteur = " + producerCode +
          " or a.codeproducteur=" + producerCode + ")"
      }

      if (criterias.laboratory.isDefined) {
        val laboratoryCode = criterias.laboratory.get.toString
        // A laboratory matches if it is either the sample's main laboratory or the laboratory
        // recorded on the analysis itself.
        request += " and (p.codelaboprincipal = " + laboratoryCode + " or a.codelabo = " + laboratoryCode + ")"
      }
      if (criterias.qualification.isDefined) {
        request += " and a.codequalification = '" + criterias.qualification.get.replace("'", "''") + "'"
      }
      if (criterias.status.isDefined) {
        request += " and a.statutmesure = '" + criterias.status.get.replace("'", "''") + "'"
      }
      if (criterias.selectionResults.isDefined) {
        if (criterias.selectionResults.get.isEmpty) {
          // SANDRE : On force la requête à ne rien retourner si la liste des résultats à sélectionner est vide.
          request += " and a.codeparametre in ('NULL')"
        } else {
          // Codes are quoted and comma-joined, so Seq("P1", "A'B") becomes in ('P1','A''B').
          request += " and a.codeparametre in ('" + criterias.selectionResults.get.map(_.replace("'", "''")).mkString("','") + "')"
        }
      }
      if (criterias.support.isDefined) {
        val support = criterias.support.get.replace("'", "''")
        // The operation's supportbiologique is compared only when the analysis has no support code
        // of its own; otherwise a.codesupport alone decides.
        request += " and (case when a.codesupport is null then qpo.supportbiologique='" + support +
          "' else a.codesupport='" + support + "' end)"
      }
      if (criterias.unit.isDefined) {
        request += " and a.codeunite = '" + criterias.unit.get.replace("'", "''") + "'"
      }
      if (criterias.method.isDefined) {
        // Filters on the operation's biological protocol, which lives on qpo rather than on the
        // analysis row.
        request += " and qpo.protocolebiologique = '" + criterias.method.get.replace("'", "''") + "'"
      }
      if (criterias.point.isDefined) {
        // Because qp is left-joined, rows with no matching point have a null qp.identifiant and
        // are dropped whenever this filter is set.
        request += " and qp.identifiant = '" + criterias.point.get.replace("'", "''") + "'"
      }
      if (criterias.network.isDefined) {
        // Network filtering adds qpod to the FROM list through tables and joins it on operation
        // and station in request, keeping only operations attached to the given network code;
        // without these join conditions the extra table would multiply rows.
        tables += ", qualitometres_points_operations_dispositifs qpod"
        request += " and p.codeoperation = qpod.codeoperation and a.codequalitometre = qpod.codequalitometre"
        request += " and qpod.codedispositif = '" + criterias.network.get.replace("'", "''") + "'"
      }
      if (criterias.quantificationControl.isDefined && criterias.quantificationControl.get) {
        // When quantificationControl is true, rows whose remark code is one of the listed values
        // are excluded; false or absent adds nothing.
        request +=  " and a.coderemarque not in ('2', '3', '5', '7', '10')"
      }

      // Stations found in the date window but absent from the qualitometers argument contribute
      // nothing, and results follow the order of idsFound.
      idsFound.flatMap(id => {
        qualitometers.find(_.id == id) match {
          case Some(qualitometer) =>
            // On PostgreSQL, whose :: cast syntax the query uses, a failed statement aborts the
            // whole transaction; rolling back to this savepoint lets later stations still run
            // after, for example, a missing analyses table.
            val save = c.setSavepoint()
            // The table name comes from the station code, so "AB-1/2 3.4" reads
            // analyses_AB_1_2_3_4, while q.codebss is bound with the unchanged code. Coalesce
            // fills location, fraction and support from the sample, producer from the analysis
            // then sample then operation, and defaults qualification to '4' and status to '1' when
            // neither analysis nor operation has one.
            Try(SQL"""
                                select
                                    a.numanalyse,
                                    a.numprelevement,
                                    a.codequalitometre,
                                    a.dateanalyse,
                                    a.heureanalyse,
                                    a.codeproducteur,
                                    a.codelabo,
                                    a.accreditation,
                                    a.resultat,
                                    a.codeparametre,
                                    a.codeunite,
                                    a.coderemarque,
                                    coalesce(a.codelieu, p.codelieuprincipal) as codelieu,
                                    a.codedifficulte,
                                    coalesce(a.codequalification, qpo.qualification::varchar(1), '4') as codequalification,
                                    a.codemethode,
                                    coalesce(a.codefraction, p.codefractionprincipal) as codefraction,
                                    a.codemethodefraction,
                                    coalesce(a.codesupport, p.codesupportprincipal) as codesupport,
                                    coalesce(a.statutmesure, qpo.statut::varchar(1), '1') as statutmesure,
                                    a.commentaireanalyse,
                                    a.commentaireresultat,
                                    a.numechantillon,
                                    a.incertitudeanalytique,
                                    a.codesolvant,
                                    a.resultatref,
                                    a.limitequantification,
                                    a.limitedetection,
                                    a.seuilsaturation,
                                    a.volumefiltre,
                                    a.numoperation,
                                    p.datedebut,
                                    coalesce(a.codeproducteur, p.codeproducteurprincipal, qpo.codeproducteur)::integer as codeproducteurprincipal,
                                    qpo.codepreleveur,
                                    p.codeoperation,
                                    p.codesupportprincipal,
                                    qp.identifiant as codepoint,
                                    qp.nom as nompoint
                                from
                                    analyses_#${qualitometer.code.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')} a,
                                    prelevements p,
                                    qualitometres q,
                                    qualitometres_points_operations qpo
                                        left join qualitometres_points qp on qpo.codequalitometre = qp.codequalitometre
                                        and qp.codepoint = qpo.codepoint
                                    #$tables
                                where
                                    a.numprelevement = p.numprelevement
                                    and p.codequalitometre=q.codequalitometre
                                    and p.codeoperation = qpo.codeoperation
                                    and a.codequalitometre = qpo.codequalitometre
                                    and q.codebss=${qualitometer.code}
                                    #$request
                            """.as(SearchAnalysisResult.parser.*)) match {
              // Only this station is lost: the error is logged, work since the savepoint is undone
              // and an empty sequence is contributed.
              case Failure(exept) =>
                logUtil.error("Error when trying to search analysis for station " + qualitometer.code + ":\n" + exept)
                c.rollback(save)
                Seq()
              case Success(res) =>
                // Releasing on success keeps savepoints from piling up across many stations; each
                // parsed row is then paired with its qualitometer.
                c.releaseSavepoint(save)
                res.map(analysis => new SearchAnalysisOutput(analysis, qualitometer))
            }
          case None => Seq()
        }
        })
    }
  }

  /**
   * Creates the analyses table if it does not exist yet
   * @param code table suffix
   */
  override def createAnalysesTableIfNotPresent(code : String): Unit = {
    // Existence is probed by selecting from analyses_ plus code, and any failure of that probe,
    // not only a missing table, leads to the CREATE. code is appended as given, without the
    // character replacement the query methods apply, so the caller's suffix must already match the
    // name those methods derive for the station.
    database.withConnection(implicit c => Try{SQL("select * from analyses_" + code).execute()}.toOption match {
      case Some(_) =>
      case None =>
        // Column names cover every field the query methods read; analysis date and time are
        // timestamps without time zone while datemaj keeps its zone. Errors from this statement
        // are not caught.
        SQL("CREATE TABLE analyses_" + code + "(" +
          "numanalyse real, numprelevement real, codequalitometre real, dateanalyse timestamp without time zone," +
          "heureanalyse timestamp without time zone, codeproducteur real, referenceproducteur character varying(100), " +
          "codelabo real, numlabo character varying(20), referencelabo character varying(100), accreditation character varying(1)," +
          "resultat real, codeparametre character varying(5), codeunite character varying(5), coderemarque character varying(2)," +
          "codelieu character varying(1), codedifficulte character varying(1), codequalification character varying(1), " +
          "codemethode character varying(5), codefraction character varying(5), codemethodefraction character varying(5), " +
          "codesupport character varying(5), statutmesure character varying(1), commentaireanalyse text, commentaireresultat text," +
          "numechantillon integer, incertitudeanalytique real, codesolvant character varying(5), methodeextraction character varying(5)," +
          "rendementextraction real, volumefiltre real, coderesponsable integer, resultatref real, limitequantification real, " +
          "limitedetection real, seuilsaturation real, numoperation character varying(5), numdossier character varying(5), " +
          "profdebut real, proffin real, jobexecutionid int, loginmaj character varying(50), datemaj timestamp with time zone)"
        ).execute()
    })
  }

  /**
   * The left joins are narrowed by the notnull checks: a row with no matching sample has a null
   * p.codeoperation and is dropped. The analysis date falls back to the operation start, then the
   * sample start, and NonFatal errors such as a missing table are logged and give an empty result.
   */
  override def get(code : String) : Seq[Analysis] =
    database.withConnection { implicit c =>
      try{
        SQL"""
                    select a.numanalyse,
                           a.numprelevement,
                           p.codeoperation,
                           a.codequalitometre,
                           coalesce(a.dateanalyse, qpo.datedebut, p.datedebut) as dateanalyse,
                           coalesce(a.codeproducteur, p.codeproducteurprincipal, qpo.codeproducteur) as codeproducteur,
                           a.codelabo,
                           a.resultat,
                           a.codeparametre,
                           a.codeunite,
                           a.coderemarque,
                           a.codelieu,
                           coalesce(a.codequalification, qpo.qualification::varchar(1), '4') as codequalification,
                           a.codemethode,
                           coalesce(a.codefraction, p.codefractionprincipal) as codefraction,
                           coalesce(a.codesupport, p.codesupportprincipal) as codesupport,
                           coalesce(a.statutmesure, qpo.statut::varchar(1), '1') as statutmesure,
                           a.limitequantification,
                           a.limitedetection,
                           a.seuilsaturation
                    from analyses_#${code.replace('-', '_').replace('/','_').replace(' ', '_').replace('.', '_')} a
                             left join prelevements p
                                       on a.numprelevement = p.numprelevement and a.codequalitometre = p.codequalitometre
                             left join qualitometres_points_operations qpo
                                       on p.codeoperation = qpo.codeoperation and p.codequalitometre = qpo.codequalitometre
                    where numanalyse notnull and a.numprelevement notnull and p.codeoperation notnull and a.codequalitometre notnull
                """.as(Analysis.parser.*)
      } catch{ case NonFatal(e) =>
        logUtil.error("Error when trying to get analysis for station "+code+":\n"+e)
        Seq()}
    }

  /**
   * Same query as get, restricted to the given parameter codes bound as an expanded IN list. An
   * empty params returns at once without touching the database, which also avoids an empty IN
   * list; here every Throwable, not only non-fatal ones, is logged and swallowed.
   */
  override def getByCode(code : String, params : Seq[String]) : Seq[Analysis] =
    if(params.nonEmpty) {
      database.withConnection { implicit c =>
        try {
          SQL"""
                    select a.numanalyse,
                           a.numprelevement,
                           p.codeoperation,
                           a.codequalitometre,
                           coalesce(a.dateanalyse, qpo.datedebut, p.datedebut) as dateanalyse,
                           coalesce(a.codeproducteur, p.codeproducteurprincipal, qpo.codeproducteur) as codeproducteur,
                           a.codelabo,
                           a.resultat,
                           a.codeparametre,
                           a.codeunite,
                           a.coderemarque,
                           a.codelieu,
                           coalesce(a.codequalification, qpo.qualification::varchar(1), '4') as codequalification,
                           a.codemethode,
                           coalesce(a.codefraction, p.codefractionprincipal) as codefraction,
                           coalesce(a.codesupport, p.codesupportprincipal) as codesupport,
                           coalesce(a.statutmesure, qpo.statut::varchar(1), '1') as statutmesure,
                           a.limitequantification,
                           a.limitedetection,
                           a.seuilsaturation
                    from analyses_#${code.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')} a
                             left join prelevements p on a.numprelevement = p.numprelevement and a.codequalitometre = p.codequalitometre
                             left join qualitometres_points_operations qpo on p.codeoperation = qpo.codeoperation and p.codequalitometre = qpo.codequalitometre
                    where numanalyse notnull
                      and a.numprelevement notnull
                      and p.codeoperation notnull
                      and a.codequalitometre notnull
                      and a.codeparametre in (${params})
                """.as(Analysis.parser.*)
        } catch {
          case e: Throwable =>
            logUtil.error("Error when trying to get analysis for station "+code+":\n"+e)
            Seq()
        }
      }
    }
    else {
      Seq.empty[Analysis]
    }

  /**
   * The optional conditions are built once as raw SQL fragments and reused in one query per
   * station code.
   */
  override def getCatchmentAnalysisLight(codes : Seq[String], pesticides : Seq[String], startYear : Option[String], endYear : Option[String], excludeProducer : Seq[Double]) : Seq[AnalysisLight] =
    database.withConnection { implicit c =>
      // to_timestamp with format YYYY yields the first instant of that year, so startYear "A" and
      // endYear "B" keep dates from the start of A up to but not including the start of B; the end
      // year itself is excluded.
      val testStartYear: String = if(startYear.isDefined) s"""and coalesce(a.dateanalyse, qpo.datedebut, p.datedebut) >= to_timestamp('${startYear.get.replace("'", "''")}', 'YYYY')""" else ""
      val testEndYear: String = if(endYear.isDefined) s"""and coalesce(a.dateanalyse, qpo.datedebut, p.datedebut) < to_timestamp('${endYear.get.replace("'", "''")}', 'YYYY')""" else ""
      // Producer codes are joined in their Double text form, so Seq(12.0, 7.0) gives not in
      // (12.0,7.0), compared with the producer coalesced from analysis, sample, then operation.
      val testProducer: String = if(excludeProducer.nonEmpty) s"""and coalesce(a.codeproducteur, p.codeproducteurprincipal, qpo.codeproducteur) not in (${excludeProducer.mkString(",")})""" else ""
      // Parameter code '1340' is always queried; the comma is added only when pesticide codes
      // follow, so with Seq("P1", "P2") the list reads '1340' followed by the two bound values.
      val testNitrates: String = if(pesticides.isEmpty) "'1340'" else "'1340',"

      // Each station is queried separately and a failure is logged and skipped, so other stations
      // still return rows; results are concatenated in the order of codes.
      codes.flatMap(code => {
        try {
          SQL"""
                        select a.numanalyse,
                               p.codeoperation,
                               a.codequalitometre,
                               coalesce(a.dateanalyse, qpo.datedebut, p.datedebut) as dateanalyse,
                               a.resultat,
                               a.codeparametre,
                               a.coderemarque,
                               a.limitequantification,
                               a.limitedetection,
                               a.seuilsaturation
                        from analyses_#${code.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')} a
                             left join prelevements p on a.numprelevement = p.numprelevement and a.codequalitometre = p.codequalitometre
                             left join qualitometres_points_operations qpo on p.codeoperation = qpo.codeoperation and p.codequalitometre = qpo.codequalitometre
                        where numanalyse notnull
                          and a.numprelevement notnull
                          and p.codeoperation notnull
                          and a.codequalitometre notnull
                          #$testProducer
                          #$testStartYear
                          #$testEndYear
                          and a.codeparametre in (#$testNitrates ${pesticides})
                    """.as(AnalysisLight.parser.*)
        } catch {
          case e: Throwable =>
            logUtil.error("Error when trying to get analysis for station "+code+":\n"+e)
            Seq()
        }
      })
    }
}
