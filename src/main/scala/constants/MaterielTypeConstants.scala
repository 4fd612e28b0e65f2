package constants

/**
  * Module constants
  */
object MaterielTypeConstants {

  /* Batteries Type */
  val MAT_BATTERIES_TYPE = "MAT_BATTERIES.TYPE"

  /* Sensor Type */
  val MAT_SENSOR_TYPE = "MAT_CAPTEURS.TYPE"

  /* Centrals Type */
  val MAT_CENTRALES_TYPE = "MAT_CENTRALES.TYPE"

  /* Various Type */
  val MAT_DIVERS_TYPE = "MAT_DIVERS.TYPE"

  /* Sim Type */
  val MAT_SIM_TYPE = "MAT_SIM.TYPE"

  /* Situation State */
  val MAT_SITUATIONS_STATE = "MAT_SITUATIONS.CODEETAT"

  /* MAT_TELECOM */
  val MAT_TELECOM_TYPE = "MAT_TELECOM.TYPE"

  /* Type */
  val CENTRAL = "CENTRAL"
  val SENSOR = "SENSOR"
  /**
   * The value has an underscore the member name lacks: POWER_SUPPLY.
   */
  val POWERSUPPLY = "POWER_SUPPLY"
  val TELECOM = "TELECOM"
  val SIM = "SIM"
  val VARIOUS = "VARIOUS"

  /* Alerts status */
  val ERROR = "error"
  /**
   * Status values are lower case, and INFO holds the full word information.
   */
  val INFO = "information"
  val WARNING = "warning"
  val FILE_PROCESSED = "file_processed"
  val SUCCESS = "success"


}
