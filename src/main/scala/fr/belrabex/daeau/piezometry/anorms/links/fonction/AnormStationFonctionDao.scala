/*
 * Stores piezometer-to-function links in the lien_piezo_fonctions table with interpolated anorm
 * SQL. Every method runs on a Connection that the caller supplies, so the calls can share the
 * caller's transaction.
 */
package fr.belrabex.daeau.piezometry.anorms.links.fonction

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.piezometry.itf.links.LinkPiezoFunctionDao
import play.api.db.Database

class AnormStationFonctionDao @Inject() (implicit database: Database) extends LinkPiezoFunctionDao {

  override def getCount(piezoId: Int)(implicit c: Connection): Int = {
    // Returns the number of link rows for the piezometer, 0 when it has none. COUNT(*) without
    // grouping always yields one row, so single does not fail here.
    SQL""" SELECT COUNT(*) FROM  lien_piezo_fonctions where codepiezometre =   $piezoId
                """.as(SqlParser.scalar[Int].single)
  }

  override def update(piezoId: Int, function:Int)(implicit c: Connection): Int = {
    // Rewrites the function on every link row of the piezometer and returns how many rows changed;
    // the result is 0 when the piezometer has no link.
    SQL"""UPDATE lien_piezo_fonctions set codefonction = $function where codepiezometre =   $piezoId
               """.executeUpdate()
  }

  override def insert(piezoId: Int, function: Int)(implicit c: Connection): Int = {
    SQL"""INSERT INTO lien_piezo_fonctions (codepiezometre, codefonction ) VALUES (
                 $piezoId,
                 $function
               )""".executeUpdate()
  }

  // Replaces any existing link of the piezometer with the given function
  override def setFunction(piezoId: Int, function: Int)(implicit c: Connection): Int = {
    // The delete's row count is dropped, so the result is only the insert's count, 1 on success,
    // however many old rows were removed.
    SQL"""DELETE from lien_piezo_fonctions  where codepiezometre =   $piezoId""".executeUpdate()
    insert(piezoId, function)
  }
}
