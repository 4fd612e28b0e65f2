/*
 * Turns a result row into a pair of optional integers: the cid column and one constraint column
 * whose name is built from the id passed to parser.
 */
package fr.belrabex.daeau.territory.scenario.model.output

import anorm.{RowParser, SqlParser, ~}

case class ScenarioCulturesRegleOutput(
                                        cid: Option[Int] = None,
                                        usedByConstraint: Option[Int] = None)

object ScenarioCulturesRegleOutput {
  def parser(id : Int): RowParser[ScenarioCulturesRegleOutput] ={
    // The column name is "c" followed by the id, so an id of 3 reads column c3.
    val constraintId = s"c$id"

    SqlParser.get[Option[Int]]("cid") ~
    SqlParser.get[Option[Int]](constraintId) map {
      case cid ~ usedByConstraint =>
        ScenarioCulturesRegleOutput(cid, usedByConstraint)
    }
  }
}
