/*
 * Reads and creates parameter selections with Anorm over Play's Database. Each selection is a
 * title row in analyses_parametres_selections_titre plus one row per parameter code in
 * analyses_parametres_selections, linked by the selection code. getAll reads the titles and then
 * each selection's codes. getParameters opens a connection and delegates to getParametersWC.
 */
package fr.belrabex.daeau.referentials.parameter.anorm

import anorm.SqlParser.{double, scalar}
import anorm._
import fr.belrabex.daeau.referentials.parameter.domain.Selection
import fr.belrabex.daeau.referentials.parameter.itf.SelectionDao
import fr.belrabex.daeau.referentials.parameter.model.{SelectionParameter, SelectionWithParam}
import javax.inject.Inject
import play.api.db.Database

class AnormSelectionDao @Inject()(implicit db : Database) extends SelectionDao {

    override def getAll(): Seq[SelectionWithParam] = {
        db.withConnection { implicit c =>
            val selections = SQL"select * from analyses_parametres_selections_titre".as(Selection.parser.*)

            selections.map{selection =>
                // One query runs per selection; its codeparametre values become the list handed to
                // SelectionWithParam.toOutput, which is empty when the selection has none.
                val list = SQL"select codeparametre from analyses_parametres_selections where code=${selection.code}".as(scalar[String].*)
                SelectionWithParam.toOutput(selection, list)
            }
        }
    }

    override def getParameters(codeSelection: String): Seq[SelectionParameter] = db.withConnection{ implicit c =>
        getParametersWC(codeSelection)
    }

    override def getParametersWC(codeSelection: String)(implicit c: java.sql.Connection): Seq[SelectionParameter] =
        SQL"select * from analyses_parametres_selections WHERE code = $codeSelection"
            .as(SelectionParameter.parser.*)


    /**
     * Returns the summed executeUpdate counts: a title plus three parameters gives 4, and with no
     * parameters only the title's count remains.
     */
    override def create(selection: SelectionWithParam): Int = db.withConnection{ implicit c =>
        val res = SQL"""
            insert into analyses_parametres_selections_titre (
                code,
                nom,
                typeliste,
                codeparent,
                defaut
            ) values (
                ${selection.code},
                ${selection.name},
                ${selection.listType},
                ${selection.parentCode},
                ${selection.default}
            )
        """.executeUpdate()

        // max(num) is read again before each insert, so consecutive parameters get consecutive
        // numbers; coalesce makes an empty table start at 1, and with max 41 three rows get 42, 43
        // and 44.
        selection.parameters.map { code =>
            // next free line number in the parameters table
            val id = SQL"select coalesce(max(num),0) from analyses_parametres_selections"
              .as(double("coalesce").single) + 1

            SQL"""
                insert into analyses_parametres_selections (
                    code,
                    num,
                    codeparametre,
                    typeliste
                ) values (
                    ${selection.code},
                    $id,
                    $code,
                    '0'
                )
            """.executeUpdate()
        }.sum + res
    }
}
