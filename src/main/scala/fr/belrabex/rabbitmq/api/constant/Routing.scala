/*
 * Holds the routing keys passed to the RPC calls; Producer publishes to the default exchange,
 * where a routing key reaches the queue of that exact name, so each value here must match the
 * receiving service's queue name.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * The routing keys of the services that answer this project's requests.
 */
object UserRouting {
  val USER_READ = "user.read"
  val USER_SITE_AVAILABLE = "user.site.available"
}

object StationRouting {
  val STATION_MONITORED_READ = "station.monitored.read"
  val MAP_SITUATION_RESULTS = "station.mapsituation.results"
}

object FileRouting {
  val FILE_PICTURES_STATION_READ = "file.pictures.station.read"
}

object ExportRouting {
  val EXPORT_DATA = "export.data"
}

object JobRouting {
  val JOB_EXECUTE_RPC = "job.execute.rpc"
}

object SSERouting {
  val REFERENCIAL_PARAMETER_PURGE_LOADING = "referencial.parameter.purge.loading"
}
