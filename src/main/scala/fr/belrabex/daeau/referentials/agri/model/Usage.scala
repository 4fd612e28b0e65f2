/*
 * Defines a usage record that an Anorm parser builds from a database row and that converts to and
 * from JSON. The companion's implicit parser reads sixteen named columns and passes them to the
 * constructor by position. The implicit Format uses the Scala field names as JSON keys, so JSON
 * keys differ from column names.
 */
package fr.belrabex.daeau.referentials.agri.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json._

case class Usage(
                  idUsage                     : Long,
                  description                 : Option[String],
                  order                       : Option[Int],
                  eligibility                 : Option[Boolean],
                  isCulture                   : Option[Boolean],
                  status                      : Option[Long],
                  startDate                   : Option[DateTime],
                  endDate                     : Option[DateTime],
                  updateDate                  : Option[DateTime],
                  updateLogin                 : Option[String],
                  category                    : Option[Int],
                  comment                     : Option[String],
                  multipleEntry               : Option[Boolean],
                  calculAuto                  : Option[Boolean],
                  volumeRealEntry             : Option[Boolean],
                  showVolumeIfCounter         : Option[Boolean]
                ) {}

object Usage {
  implicit val parser: RowParser[Usage] = {
    // Columns are found by name. Only idusage is required, so a NULL or missing id fails the row,
    // while each Option column gives None on NULL.
    get[Long]("idusage") ~
    get[Option[String]]("description") ~
    get[Option[Int]]("ordre") ~
    get[Option[Boolean]]("elligibilite") ~
    get[Option[Boolean]]("isculture") ~
    get[Option[Long]]("statut") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[Int]]("categorieusage") ~
    get[Option[String]]("commentaire") ~
    get[Option[Boolean]]("saisiemultiple") ~
    get[Option[Boolean]]("calculautomatique") ~
    get[Option[Boolean]]("saisievolumereel") ~
    get[Option[Boolean]]("affichervolumesicompteur") map {
      // The order here must match the get chain. Neighbouring fields such as the four trailing
      // Option[Boolean] share a type, so a swap would still compile but mislabel values.
      case idUsage ~ description ~ order ~ eligibility ~ isCulture ~ status ~ startDate ~ endDate ~ updateDate ~ updateLogin ~
        category ~ comment ~multipleEntry ~ calculAuto ~ volumeRealEntry ~ showVolumeIfCounter=>
        Usage(
          idUsage, description, order, eligibility, isCulture, status, startDate,
          endDate, updateDate, updateLogin, category, comment, multipleEntry,calculAuto,
          volumeRealEntry, showVolumeIfCounter
        )
    }
  }

  /**
   * Supplies both Reads and Writes, keyed by field names such as idUsage rather than by column
   * names.
   */
  implicit val accessibilitesWrites: Format[Usage] = Jsonx.formatCaseClass[Usage]
}
