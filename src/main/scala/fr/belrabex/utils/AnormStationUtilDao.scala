/*
 * Stamps rows in several station tables with the current time and either the editing user's login
 * or a job execution id. Each method runs one UPDATE on the caller's implicit Connection, so
 * commit and transaction handling stay with the caller. Each returns the affected row count, which
 * is 0 when no row has the given code.
 */
package fr.belrabex.utils

import java.sql.Connection

import org.joda.time.DateTime
import anorm._

object AnormStationUtilDao {

    def setQualitometerUpdateDate(id: Double, user: String)
        (implicit c: Connection) : Int = {
        // The time comes from the JVM clock, not the database. It is converted to java.util.Date
        // so Anorm can bind it as a parameter.
        val majDate = new DateTime().toDate()

        // Anorm's SQL interpolator binds the interpolated values as JDBC parameters rather than
        // splicing them into the query text.
        SQL"""UPDATE qualitometres SET
                  loginmaj = $user,
                  datemaj = $majDate
              WHERE codequalitometre = $id""".executeUpdate()
    }

    def setPluviometerUpdateDate(id: Double, user: String)
        (implicit c: Connection) : Int = {
        val majDate = new DateTime().toDate()

        SQL"""UPDATE pluviometres SET
                  loginmaj = $user,
                  datemaj = $majDate
              WHERE codepluviometre = $id""".executeUpdate()
    }

    /**
     * Records which job execution last touched the row. It refreshes datemaj but leaves loginmaj
     * as it was.
     */
    def setQualitometerExecutionDate(id: Int, jobExecutionId: Int)
        (implicit c: Connection) : Int = {
        val majDate = new DateTime().toDate()

        SQL"""
        UPDATE qualitometres SET
        jobexecutionid=$jobExecutionId,
        datemaj=$majDate
        WHERE codequalitometre=$id
    """.executeUpdate()
    }

    def setPiezometerUpdateDate(id: Int, user: String)
        (implicit c: Connection) : Int = {
        val majDate = new DateTime().toDate()

        SQL"""UPDATE piezometres SET
                  loginmaj = $user,
                  datemaj = $majDate
              WHERE codepiezometre = $id""".executeUpdate()
    }

    /**
     * Same as the qualitometres variant but for piezometres. It replaces jobexecutionid and
     * datemaj and keeps loginmaj.
     */
    def setPiezometerExecutionDate(id: Int, jobExecutionId: Int)
        (implicit c: Connection) : Int = {
        val majDate = new DateTime().toDate()

        SQL"""
        UPDATE piezometres SET
        jobexecutionid=$jobExecutionId,
        datemaj=$majDate
        WHERE codepiezometre=$id
    """.executeUpdate()
    }

    def setInstallationUpdateDate(id: Int, user: String)
                                (implicit c: Connection) : Int = {
        val majDate = new DateTime().toDate()

        SQL"""UPDATE aep_installations SET
                  loginmaj = $user,
                  datemaj = $majDate
              WHERE codeinstallation = $id""".executeUpdate()
    }

    def setHydrologicalStationUpdateDate(id: Double, user: String)
        (implicit c: Connection) : Int = {
        val majDate = new DateTime().toDate()

        // Unlike the other tables, stations_hydro is matched on codestation.
        SQL"""UPDATE stations_hydro SET
                  loginmaj = $user,
                  datemaj = $majDate
              WHERE codestation = $id""".executeUpdate()
    }

}
