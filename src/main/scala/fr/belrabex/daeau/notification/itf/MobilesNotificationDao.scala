/*
 * Declares the registration DAO contract; @ImplementedBy makes Guice use the Anorm class whenever
 * the trait is injected without an explicit binding.
 */
package fr.belrabex.daeau.notification.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.notification.anorms.AnormMobilesNotificationDao
import fr.belrabex.daeau.notification.model.MobilesNotification

@ImplementedBy(classOf[AnormMobilesNotificationDao])
trait MobilesNotificationDao {
    def getAll(): Seq[MobilesNotification]
    def getAllRegistrationIdByLogins(logins: Seq[String]): Seq[String]
    def setNewDevice(mobilesNotification: MobilesNotification): Int
    /**
     * Runs on the caller's connection instead of opening its own.
     */
    def createNewNotificationRegistration(mobilesNotification: MobilesNotification)(implicit c: Connection): Int
}
