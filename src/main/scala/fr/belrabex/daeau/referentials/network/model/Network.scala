/*
 * Maps a network record between database rows, through an Anorm row parser, and JSON, through Play
 * JSON writers and readers. The parser maps French column names onto the case class fields, while
 * the JSON side uses English keys, except networkRead, which reads "codereseau". The smaller Reads
 * decode one or two required fields, and networkReadObject decodes a whole record.
 */
package fr.belrabex.daeau.referentials.network.model

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The parser, writes and networkReadObject all build or split this class by field position, so
 * reordering fields here means reordering all three.
 */
case class Network(
                    code: Int,
                    name: Option[String],
                    mnemonic: Option[String] = None,
                    finality: Option[String] = None,
                    dce: Option[String] = None,
                    comment: Option[String] = None,
                    sandreCode: Option[String],
                    toEdit: Option[String] = None,
                    contributorCode: Option[Int] = None,
                    jobexecutionid: Option[Long] = None,
                    loginmaj: Option[String] = None,
                    datemaj: Option[DateTime] = None)

object Network {
  /**
   * Each get names a column and its type, and ~ nests the results into pairs that the case below
   * unpacks in the same order. A null codereseau fails the row, while null optional columns become
   * None.
   */
  def parser = get[Int]("codereseau") ~
    get[Option[String]]("libelle") ~
    get[Option[String]]("mnemonique") ~
    get[Option[String]]("finalite") ~
    get[Option[String]]("dce") ~
    get[Option[String]]("commentaire") ~
    get[Option[String]]("codesandre") ~
    get[Option[String]]("aediter") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[Long]]("jobexecutionid") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj") map {
    case code ~ name ~ mnemonic  ~ finality ~ dce ~ comment ~ sandreCode ~ toEdit ~ contributorCode ~
      jobexecutionid ~ loginmaj ~ datemaj =>
      Network(code, name, mnemonic, finality, dce, comment, sandreCode, toEdit, contributorCode, jobexecutionid,
        loginmaj, datemaj)
  }

  /**
   * unlift(Network.unapply) yields the fields in declaration order, and writeNullable omits None
   * values, so Network(3, None, sandreCode = Some("X")) writes {"code":3,"sandreCode":"X"}.
   */
  implicit val writes = (
    (JsPath \ "code").write[Int] and
      (JsPath \ "name").writeNullable[String] and
      (JsPath \ "mnemonic").writeNullable[String] and
      (JsPath \ "finality").writeNullable[String] and
      (JsPath \ "dce").writeNullable[String] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "sandreCode").writeNullable[String] and
      (JsPath \ "toEdit").writeNullable[String] and
      (JsPath \ "contributorCode").writeNullable[Int] and
      (JsPath \ "jobexecutionid").writeNullable[Long] and
      (JsPath \ "loginmaj").writeNullable[String] and
      (JsPath \ "datemaj").writeNullable[DateTime]
    )(unlift(Network.unapply))

  val codeRead: Reads[Int] = (
    (JsPath \ "code").read[Int]
    )

  val sandreCodeRead: Reads[String] = (
    (JsPath \ "sandreCode").read[String]
    )

  /**
   * Both keys are required; a missing or mistyped one gives a JsError, not a partial tuple.
   */
  val networkRead: Reads[(Int, String)] = (
    (JsPath \ "codereseau").read[Int] and
      (JsPath \ "sandreCode").read[String]
    ).tupled

  /**
   * Only "code" is required; any other key that is absent becomes None.
   */
  val networkReadObject: Reads[Network] = (
    (JsPath \ "code").read[Int] and
      (JsPath \ "name").readNullable[String] and
      (JsPath \ "mnemonic").readNullable[String] and
      (JsPath \ "finality").readNullable[String] and
      (JsPath \ "dce").readNullable[String] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "sandreCode").readNullable[String] and
      (JsPath \ "toEdit").readNullable[String] and
      (JsPath \ "contributorCode").readNullable[Int] and
      (JsPath \ "jobexecutionid").readNullable[Long] and
      (JsPath \ "loginmaj").readNullable[String] and
      (JsPath \ "datemaj").readNullable[DateTime]
    )(Network.apply _)

  /**
   * Both keys are required ints.
   */
  val replaceCodeRead: Reads[(Int, Int)] = (
    (JsPath \ "code").read[Int] and
      (JsPath \ "replaceCode").read[Int]
    ).tupled
}
