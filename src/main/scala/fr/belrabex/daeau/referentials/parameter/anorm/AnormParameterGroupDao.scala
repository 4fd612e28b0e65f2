/*
 * Stores parameter groups and the links from parameters to groups, using Anorm SQL over an
 * injected Play Database. Reads and single writes each borrow their own connection through
 * withConnection. Group insert and update are split into helpers that take the caller's
 * connection, so synchro can reuse them inside one transaction. Write methods return the
 * affected-row count, and lookups by key return an Option that is empty when no row matches.
 */
package fr.belrabex.daeau.referentials.parameter.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.referentials.parameter.domain.GroupeParametreSandre
import fr.belrabex.daeau.referentials.parameter.itf.ParameterGroupDao
import fr.belrabex.daeau.referentials.parameter.model.{ParameterGroup, ParameterGroupLink, ParameterGroupUsage}
import play.api.db.Database

class AnormParameterGroupDao @Inject()(implicit db: Database) extends ParameterGroupDao {


  override def getAllParameterGroupLink(): Seq[ParameterGroupLink] = db.withConnection { implicit c =>
    SQL"select * from analyses_parametres_groupes".as(ParameterGroupLink.parser.*)
  }

  /**
   * singleOpt gives None when no link has this codeparamete and fails if more than one row
   * matches.
   */
  override def getParameterGroupLink(code: String): Option[ParameterGroupLink] =
    db.withConnection { implicit c =>
      SQL"select * from analyses_parametres_groupes where codeparamete=$code".as(ParameterGroupLink.parser.singleOpt)
    }

  override def insertParameterGroupLink(parameterGroup: ParameterGroupLink): Int =
    db.withConnection { implicit c =>
      // Anorm's interpolator binds each value as a statement parameter rather than pasting it into
      // the SQL text.
      SQL"""insert into analyses_parametres_groupes(
      codeparamete,
      codeclassegroupe,
      codeusagegroupe,
      codeusagegroupe2,
      codeusagegroupe3,
      codeusagegroupe4,
      codeusagegroupe5
    ) values (
      ${parameterGroup.parameterCode},
      ${parameterGroup.classGroupCode},
      ${parameterGroup.usageGroupCode},
      ${parameterGroup.usageGroupCode2},
      ${parameterGroup.usageGroupCode3},
      ${parameterGroup.usageGroupCode4},
      ${parameterGroup.usageGroupCode5}
    )""".executeUpdate()
    }

  override def updateParameterGroupLink(parameterGroup: ParameterGroupLink): Int =
    db.withConnection { implicit c =>
      // codeparamete only selects the row and is never changed. The result is 0 when no link has
      // that code.
      SQL"""
      update analyses_parametres_groupes set
        codeclassegroupe = ${parameterGroup.classGroupCode},
        codeusagegroupe = ${parameterGroup.usageGroupCode},
        codeusagegroupe2 = ${parameterGroup.usageGroupCode2},
        codeusagegroupe3 = ${parameterGroup.usageGroupCode3},
        codeusagegroupe4 = ${parameterGroup.usageGroupCode4},
        codeusagegroupe5 = ${parameterGroup.usageGroupCode5}
      where codeparamete = ${parameterGroup.parameterCode}""".executeUpdate()
    }

  override def deleteParameterGroupLink(code: String): Int =
    db.withConnection { implicit c =>
      // Returns the number of rows removed, which is 0 for an unknown code.
      SQL"delete from analyses_parametres_groupes where codeparamete=$code".executeUpdate()
    }

  override def getAllParameterGroup(): Seq[ParameterGroup] = db.withConnection { implicit c =>
    SQL"select * from analyses_groupes".as(ParameterGroup.parser.*)
  }

  override def getParameterGroup(code: Int): Option[ParameterGroup] = db.withConnection { implicit c =>
    SQL"select * from analyses_groupes where codegroupe=$code".as(ParameterGroup.parser.singleOpt)
  }

  override def insertParameterGroup(group: ParameterGroup): Int = db.withConnection { implicit c =>
    insertParameterGroupWC(group)
  }

  /**
   * Takes the connection implicitly so it can run within synchro's transaction. Optional dates are
   * converted with toDate, and None is written as SQL NULL.
   */
  private def insertParameterGroupWC(group: ParameterGroup)(implicit c: Connection): Int = {
    SQL"""insert into analyses_groupes(
      codegroupe,
      nomgroupe,
      statut,
      auteur,
      datecreation,
      datemodification,
      description,
      codegroupepere
    ) values (
      ${group.code},
      ${group.name},
      ${group.status},
      ${group.author},
      ${group.creationDate.map(_.toDate)},
      ${group.updateDate.map(_.toDate)},
      ${group.description},
      ${group.parentCode}
    )""".executeUpdate()
  }

  override def updateParameterGroup(group: ParameterGroup): Int = db.withConnection { implicit c =>
    updateParameterGroupWC(group)
  }

  /**
   * Every column except codegroupe is overwritten, so a None field clears the stored value.
   */
  private def updateParameterGroupWC(group: ParameterGroup)(implicit c: Connection): Int = {
    SQL"""
      update analyses_groupes set
        nomgroupe = ${group.name},
        statut = ${group.status},
        auteur = ${group.author},
        datecreation = ${group.creationDate.map(_.toDate)},
        datemodification = ${group.updateDate.map(_.toDate)},
        description = ${group.description},
        codegroupepere = ${group.parentCode}
      where codegroupe = ${group.code}""".executeUpdate()
  }

  override def deleteParameterGroup(code: Int): Int = db.withConnection { implicit c =>
    SQL"delete from analyses_groupes where codegroupe=$code".executeUpdate()
  }

  override def getAllParameterGroupUsages(): Seq[ParameterGroupUsage] = db.withConnection { implicit c =>
    // coalesce takes the highest-numbered usage column that is not null. For example,
    // codeusagegroupe=3 and codeusagegroupe2=7 with the rest null gives 7. Parameters with no
    // usage are dropped, and the inner join also drops usages that match no group.
    SQL"""
            select u.codeparamete, g.codegroupe, g.nomgroupe from
            (select codeparamete, coalesce(codeusagegroupe5, codeusagegroupe4, codeusagegroupe3, codeusagegroupe2, codeusagegroupe) usage from analyses_parametres_groupes) u,
              analyses_groupes g
            where u.usage is not null and g.codegroupe = u.usage
           """.as(ParameterGroupUsage.parser.*)
  }

  /**
    * Synchronization of the groups: update all data already in the database and if insertandupdate set to true, add the missing.
    *
    * @return a tuple with first element, number of row updated and second element number of row inserted
    */
  override def synchro(listGroupParam: Seq[GroupeParametreSandre], insertandupdate: Boolean): (Int, Int) = {
    // All lookups and writes share one transaction, so a failure part way through rolls back the
    // whole batch.
    db.withTransaction { implicit c =>
      // The accumulator is (updated, inserted) and starts at (0,0).
      listGroupParam.foldLeft((0,0)) { (result, groupeparam) =>
        // The group code is converted to Int to match codegroupe before the existence check.
        SQL"select * from analyses_groupes where codegroupe=${groupeparam.CdGroupeParametres.toInt}".as(ParameterGroup.parser.singleOpt) match {
          case Some(_) =>
            // The update counter goes up by one whatever row count executeUpdate returns.
            updateParameterGroupWC(ParameterGroup.toParameterGroup(groupeparam))
            (result._1 + 1, result._2)
          // Missing groups are inserted only when the flag is set. With three groups, two of them
          // already stored, the result is (2,0) without the flag and (2,1) with it.
          case _ => if (insertandupdate) {
            insertParameterGroupWC(ParameterGroup.toParameterGroup(groupeparam))
            (result._1, result._2 + 1)
          }else (result._1, result._2)
        }
      }
    }
  }

}
