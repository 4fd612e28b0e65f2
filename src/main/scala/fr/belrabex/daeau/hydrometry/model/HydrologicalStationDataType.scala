package fr.belrabex.daeau.hydrometry.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

/**
  * hydrological station type of data
  * @param id  id of the type of data
  * @param label      label of the type
  * @param displayData    indicates if the type of data should be displayed
  * @param warningDelay   warningDelay before issuing warning
  * @param alertDelay     alertDelay before issuing alert
  * @param unit           unit of the type of data
  * @param order          order to display
  */
case class HydrologicalStationDataType(id: Double, label: String, displayData: Option[Boolean], warningDelay: Option[Int],
                                  alertDelay: Option[Int], unit: Option[String], order: Option[Int])

object HydrologicalStationDataType {

  val parser: RowParser[HydrologicalStationDataType] = {
    // id and libelle are read as non-Option, so a NULL in either fails the row parse; the other
    // columns turn NULL into None.
    SqlParser.get[Double]("id") ~
      SqlParser.get[String]("libelle") ~
      SqlParser.get[Option[Boolean]]("afficherdata") ~
      SqlParser.get[Option[Int]]("warningdelai") ~
      SqlParser.get[Option[Int]]("alertesdelai") ~
      SqlParser.get[Option[String]]("unite") ~
      SqlParser.get[Option[Int]]("ordreaffichage") map {
      // Binding is positional. The three Option[Int] columns (warningdelai, alertesdelai,
      // ordreaffichage) share a type, so reordering them here or above still compiles but silently
      // swaps their values.
      case id ~ label~ displayData ~ warningDelay ~ alertDelay ~ unit ~ order =>
        HydrologicalStationDataType(id, label, displayData, warningDelay, alertDelay, unit, order)
    }
  }

  implicit val format: Format[HydrologicalStationDataType] = Jsonx.formatCaseClass[HydrologicalStationDataType]
}
