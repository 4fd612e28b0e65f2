package fr.belrabex.daeau.referentials.aquifer.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.aquifer.itf.AquiferDao
import fr.belrabex.daeau.referentials.aquifer.model.{Aquifer, AquiferInput}
import play.api.db.Database

class AnormAquiferDao @Inject() (implicit db: Database) extends AquiferDao {

    override def getAll(): Seq[Aquifer] = db.withConnection { implicit c =>
        // Every row is mapped by Aquifer.parser, and an empty table gives an empty Seq.
        SQL"select * from aquiferes".as(Aquifer.parser.*)
    }

    override def getCount(): Int = db.withConnection { implicit c =>
        SQL"select count(*) from aquiferes".as(scalar[Int].single)

    }

    def getAquifer(aquifer: String): Option[Aquifer] = db.withConnection { implicit c =>
        // singleOpt yields None when no row matches and fails if the code matches more than one
        // row.
        SQL"select * from aquiferes where codeaquifere = ${aquifer.toDouble}".as(Aquifer.parser.singleOpt)
    }

    /**
     * Returns the inserted id as a string with the affected row count, 1 on success; an optional
     * field that is None is bound as SQL NULL.
     */
    def create(aquifer: AquiferInput): (String, Int) = db.withConnection { implicit c =>
        val extensionpartielibre: Option[Double] = aquifer.extensionpartielibre.map{e=>e}
        val precisionextlibre: Option[Double] = aquifer.precisionextlibre.map{e=>e}
        val extensionpartiecaptive: Option[Double] = aquifer.extensionpartiecaptive.map{e=>e}
        val precisionextcaptive: Option[Double] = aquifer.precisionextcaptive.map{e=>e}

        val result: Int =
            SQL"""INSERT INTO aquiferes(codeaquifere ,
    libelle  ,codemargat ,commentaire ,extensionpartielibre,precisionextlibre ,extensionpartiecaptive,precisionextcaptive)
                VALUES (
                ${aquifer.id},
                ${aquifer.name},
                ${aquifer.margatCode},
                ${aquifer.commentaire},
                $extensionpartielibre,
                $precisionextlibre,
                $extensionpartiecaptive,
                $precisionextcaptive
                )""".executeUpdate()

        (aquifer.id.toString, result);

    }

    def replace(code: String, newCode: String): Int = db.withTransaction { implicit c =>
        val result: Int =
            // Only link rows move: replace("12", "15") repoints every link of aquifer 12 to 15 and
            // returns how many moved, leaving aquiferes untouched.
            SQL"""UPDATE lien_forages_aquifere set codeaquifere=${newCode.toDouble} WHERE codeaquifere=${code.toDouble}""".executeUpdate()
        result
    }

    def delete(code: String): Int = db.withTransaction { implicit c =>
        val result: Int =
            SQL"""DELETE FROM aquiferes  WHERE codeaquifere=${code.toDouble}""".executeUpdate()
        result
    }
    /**
     * Matches on aquifer.code and overwrites every other column, so the result is 0 when no row
     * has that code.
     */
    def update(aquifer: Aquifer): Int = {
        val resultUpdate = db.withConnection { implicit c =>
            SQL"""
                update aquiferes set
                libelle = ${aquifer.name},
                codemargat = ${aquifer.margatCode},
                commentaire = ${aquifer.comment},
                extensionpartielibre = ${aquifer.extensionpartielibre},
                precisionextlibre = ${aquifer.precisionextlibre},
                extensionpartiecaptive = ${aquifer.extensionpartiecaptive},
                precisionextcaptive = ${aquifer.precisionextcaptive}
                where codeaquifere = ${aquifer.code}""".executeUpdate
        }
        resultUpdate
    }

    def getCountDelete(code: String): Int = db.withConnection { implicit c =>
        // Counts the link rows still pointing at code, which delete does not remove.
        SQL"""select count(*) from lien_forages_aquifere  WHERE codeaquifere=${code.toDouble}""".as(scalar[Int].single)
    }

}
