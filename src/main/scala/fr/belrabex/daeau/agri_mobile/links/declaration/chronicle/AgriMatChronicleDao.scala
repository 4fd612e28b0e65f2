/*
 * Declares access to the material chronicles of an exploitation: reading them, optionally for one
 * survey, updating them, setting pump days, and listing material ids by exploitation, year or
 * sampling point. Each method ending in WC takes the caller's implicit Connection, so several
 * calls can share one transaction, and has a plain twin that takes none; the id lookups exist only
 * on a connection.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.chronicle

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.domain.model.MaterielChronicle
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

/**
 * Guice uses AnormAgriMatChronicleDao for this trait unless a module binds another class.
 */
@ImplementedBy(classOf[AnormAgriMatChronicleDao])
trait AgriMatChronicleDao {
  def getChronicles(idExploitation: Long): Seq[MaterielChronicleInput]
  def getChroniclesWC(idExploitation: Long)(implicit c: Connection): Seq[MaterielChronicleInput]
  def getChroniclesForSurvey(idExploitation: Long, idSurvey: Long): Seq[MaterielChronicleInput]
  def getChroniclesForSurveyWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Seq[MaterielChronicleInput]
  def updateChronicles(idExploitation: Long, updatedChronicles: Seq[MaterielChronicleInput]): Int
  def updateChroniclesWC(idExploitation: Long, updatedChronicles: Seq[MaterielChronicleInput])(implicit c: Connection): Int
  def setChroniclesPumpDay(idExploitation: Long, updatedChronicles: Seq[MaterielChronicle]): Int
  def setChroniclesPumpDayWC(idExploitation: Long, updatedChronicles: Seq[MaterielChronicle])(implicit c: Connection): Int
  def getMatsIdByExploitationInPeriod(idExploitation: Long, year: Int)(implicit c: Connection): Seq[Int]
  /**
   * Unlike the other id lookups, returns VariousSituation values rather than bare ids.
   */
  def getAllMatsIdByExploitation(idExploitation: Long)(implicit c: Connection): Seq[VariousSituation]
  def getCountersMatsIdByExploitation(idExploitation: Long)(implicit c: Connection): Seq[Int]
  def getCountersMatsIdBySamplingPoint(idSamplingPoint: Int)(implicit c: Connection): Seq[Int]
  def getAllMatsIdBySamplingPoint(idSamplingPoint: Int)(implicit c: Connection): Seq[Int]
  def getPumpMatsIdByExploitation(idExploitation: Long)(implicit c: Connection): Seq[Int]
}
