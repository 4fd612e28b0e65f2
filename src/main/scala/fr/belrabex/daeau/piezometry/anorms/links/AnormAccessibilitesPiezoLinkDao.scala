/*
 * Stores free-text access descriptions for a piezometer in the lien_piezo_accessibilites table,
 * using Anorm SQL on a Play Database. Each public method has a WC twin that takes an implicit
 * Connection. The plain version opens a transaction and delegates to it, so callers already inside
 * a transaction should use the WC form. Two variants replace the contact-less rows and append a
 * new numbered row. The Sandre variant inserts or updates the one row keyed by piezometer,
 * condition and order.
 */
package fr.belrabex.daeau.piezometry.anorms.links

import java.sql.Connection
import javax.inject.Inject
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.piezometry.itf.links.AccessibilitesPiezoLinkDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormAccessibilitesPiezoLinkDao @Inject()(implicit database: Database) extends AccessibilitesPiezoLinkDao {


  override def setLocalisation(localisations: String, piezoId: Int ): Int = {
    database.withTransaction { implicit c =>
      setLocalisationWC(localisations, piezoId)
    }
  }

  override def setLocalisationWC(localisations: String, piezoId: Int )(implicit c: Connection): Int = {
    // The order is computed before the delete, so it also counts the contact-less rows about to be
    // removed. With two contact rows and one contact-less row, the count is 3 and the new row gets
    // ordre 4, though only two rows remain after the delete.
    val noordre             = SQL"select count(*)+1 as ordre from lien_piezo_accessibilites  where codepiezometre=$piezoId"
      .as(scalar[Int].single)
    // Removes every contact-less row of this piezometer, whatever its condition.
    SQL"delete from  lien_piezo_accessibilites  where codepiezometre=$piezoId and codecontact is null".executeUpdate()
    // datedebut is a fixed literal date string. The method returns the insert's affected-row
    // count.
    SQL"""insert into lien_piezo_accessibilites (codepiezometre, description, datedebut, ordre ) VALUES (
                 $piezoId,
                 $localisations,
                 '01/01/1900' ,
                 $noordre
               )""".executeUpdate()
  }
  override def setLocalisation(localisations: String, codecondition:Int, piezoId: Int  ): Int = {
    database.withTransaction { implicit c =>
      setLocalisationWC(localisations,codecondition, piezoId)
    }

  }

  override def  setLocalisationWC(localisations: String,codecondition:Int, piezoId: Int  )(implicit c: Connection): Int = {

    // Unlike the first variant, this counts only rows of the given condition, yet the delete below
    // still spans all conditions.
    val noordre             = SQL"select count(*)+1 as ordre from lien_piezo_accessibilites  where codepiezometre=$piezoId and codecondition =$codecondition"
      .as(scalar[Int].single)
    SQL"delete from  lien_piezo_accessibilites  where codepiezometre=$piezoId and codecontact is null".executeUpdate()
    SQL"""insert into lien_piezo_accessibilites (codepiezometre, codecondition,description, datedebut, ordre ) VALUES (
                 $piezoId,
                 $codecondition,
                 $localisations,
                 '01/01/1900' ,
                 $noordre
               )""".executeUpdate()
  }

  override def setLocalisationSandre(localisations: String,codecondition:Int, piezoId: Int ,dtedebut: Option[DateTime],dtefin:Option[DateTime],noordre:Int,id:Int  ): Int = {
    database.withTransaction { implicit c =>
      setLocalisationSandreWC(localisations,codecondition,  piezoId,dtedebut, dtefin,noordre,id)
    }
  }

  override def setLocalisationSandreWC(localisations: String,codecondition:Int, piezoId: Int ,dtedebut: Option[DateTime],dtefin:Option[DateTime],noordre:Int,id:Int )(implicit c: Connection): Int = {

      // This existence check on the piezometer, condition and order triple decides between insert
      // and update.
      val nbinBdd             = SQL"select count(*) from lien_piezo_accessibilites  where codepiezometre=$piezoId and ordre =$noordre  and codecondition =$codecondition"
        .as(scalar[Int].single)

    if (nbinBdd<1) {
      SQL"""insert into lien_piezo_accessibilites (codepiezometre, codecondition, description, datedebut,datefin, ordre ,codecontact) VALUES (
                 $piezoId,
                 $codecondition,
                 $localisations,
                 ${dtedebut.map(date => date.toDate)} ,
                 ${dtefin.map(date => date.toDate)},
                 $noordre,
                 $id
               )""".executeUpdate()
      // Returns 1 after an insert and 0 after an update, rather than an affected-row count.
      1
    }
      else{

      SQL"""update lien_piezo_accessibilites
            set  description= $localisations,
            datedebut= ${dtedebut.map(date => date.toDate)} ,
            datefin=${dtefin.map(date => date.toDate)}  ,
            codecontact=$id
            where codepiezometre= $piezoId and codecondition= $codecondition and ordre =$noordre  """.executeUpdate()

      0
    }

  }

}
