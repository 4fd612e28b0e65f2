/*
 * Reads and replaces the whole set of materiel setting rules kept in one table. getAll parses
 * every row into a MaterielSettingRule. create empties the table and writes the given rules back,
 * so after a successful call the table holds only the passed rules.
 */
package fr.belrabex.daeau.materiel.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model._
import fr.belrabex.daeau.materiel.itf.MaterielSettingRuleDao
import org.joda.time.DateTime
import play.api.db.Database

/**
  * Materiel setting rule Anorm DAO
  * @param database needed to execute query
  */
class AnormMaterielSettingRule  @Inject() (implicit database: Database) extends MaterielSettingRuleDao {
	/**
	  * @see fr.belrabex.daeau.materiel.itf.MaterielSettingRuleDao#getAll()
	  */
	override def getAll(): Seq[MaterielSettingRule] = {
		database.withTransaction { implicit c =>
			SQL"""
            select * from mat_parametrages_regles
        """.as(MaterielSettingRule.parser.*)
		}
	}
	/**
	  * @see fr.belrabex.daeau.materiel.itf.MaterielSettingRuleDao#create(rules : Seq[MaterielSettingRule], user: String)
	  */
	override def create(rules : Seq[MaterielSettingRule], user: String): Int = {
		// The transaction makes the delete and the inserts commit together. If any insert fails,
		// the delete is rolled back too and the old rules remain.
		database.withTransaction { implicit c =>
			// One timestamp is taken before the inserts, so every new row gets the same update
			// date.
			val date = DateTime.now
			// The result adds deleted rows to inserted rows: replacing 3 old rules with 2 new ones
			// returns 5. An empty rules sequence just clears the table.
			SQL"""delete from mat_parametrages_regles""".executeUpdate() +
				rules.map(rule => {
					SQL"""insert into mat_parametrages_regles(
                    idequipement,
                    reglegestion,
                    utilisationregle,
                    parametrageregle,
                    datemaj,
                    loginmaj
                ) values(
                    ${rule.idMaterielType},
                    ${rule.rule},
                    ${rule.shouldUse},
                    ${rule.settingRule},
                    ${date.toDate},
                    $user
                )""".executeUpdate()
				}).sum
		}
	}
}
