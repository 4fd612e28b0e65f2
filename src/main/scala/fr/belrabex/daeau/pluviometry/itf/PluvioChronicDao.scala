/*
 * Declares the data-access contract for a station's chronic pluviometry measures. It covers
 * reading measures filtered by data type, optional date bounds and validity. It also covers
 * reading the last measure or its date, per-type statistics, and inserting, updating, deleting,
 * resetting or purging measures. Guice binds the trait to AnormPluvioChronicDao unless another
 * binding is configured. Methods whose last parameter list is an implicit Connection run on a
 * connection the caller already holds, so several calls can share it; the others take no
 * connection argument.
 */
package fr.belrabex.daeau.pluviometry.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.model.measure.DataTypeStatistics
import fr.belrabex.daeau.pluviometry.anorms.AnormPluvioChronicDao
import fr.belrabex.daeau.pluviometry.model.chronic.{PluvioChronicMeasure, PluvioChronicMeasureInput}
import java.sql.Connection

import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPluvioChronicDao])
trait PluvioChronicDao {
	/**
	 * The date bounds and the validity flag all default to None, so a call with only id and
	 * dataType passes no date range and no validity filter.
	 */
	def getMeasures(id: Int,
	                dataType: Int,
	                startDate: Option[DateTime] = None,
	                endDate: Option[DateTime] = None,
	                validOnly: Option[Boolean] = None): Seq[PluvioChronicMeasure]

	def getMeasuresWC(id: Int,
	                  dataType: Int,
	                  startDate: Option[DateTime] = None,
	                  endDate: Option[DateTime] = None,
	                  validOnly: Option[Boolean] = None)(implicit c: Connection): Seq[PluvioChronicMeasure]

	/**
	 * Same filters as getMeasures but without a dataType argument.
	 */
	def getAllTypes(id: Int,
	                startDate: Option[DateTime] = None,
	                endDate: Option[DateTime] = None,
	                validOnly: Option[Boolean] = None): Seq[PluvioChronicMeasure]

	def getAllTypesWC(id: Int,
	                  startDate: Option[DateTime] = None,
	                  endDate: Option[DateTime] = None,
	                  validOnly: Option[Boolean] = None)(implicit c: Connection): Seq[PluvioChronicMeasure]

	/**
	 * Both lookups default dataType to 1 when the caller omits it, and return an Option rather
	 * than a sequence.
	 */
	def getLastMeasureDate(id: Int, dataType: Int = 1): Option[DateTime]

	def getLastMeasure(id: Int, dataType: Int = 1): Option[PluvioChronicMeasure]

	def getMeasuresStats(id: Int): Seq[DataTypeStatistics]

	/**
	 * Unlike updateMeasure and insertMeasure, this batch method takes no Connection and returns a
	 * pair of Ints instead of one.
	 */
	def updateMeasures(measures: Seq[PluvioChronicMeasureInput], user: String): (Int, Int)

	def updateMeasure(measure: PluvioChronicMeasureInput,
	                  user: String)(implicit c: Connection): Int

	def insertMeasure(measure: PluvioChronicMeasureInput,
	                  user: String)(implicit c: Connection): Int

	def deleteMeasures(measures: Seq[PluvioChronicMeasureInput]): Int

	/**
	 * resetMeasures and purgeMeasures take the same station, date-bound and data-type arguments,
	 * but only resetMeasures takes a user.
	 */
	def resetMeasures(id: Int,
	                  start: DateTime,
	                  end: DateTime,
	                  dataType: Int,
	                  user: String): Int

	def purgeMeasures(id: Int,
	                  start: DateTime,
	                  end: DateTime,
	                  dataType: Int): Int

	def getDeletedMeasures(id: Int,
	                  start: DateTime,
	                  end: DateTime,
	                  dataType: Int,
	                       user: String)(implicit c: Connection): Seq[PluvioChronicMeasure]
}
