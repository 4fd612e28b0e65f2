package fr.belrabex.daeau.administration.itf

import java.sql.Connection
import fr.belrabex.daeau.administration.model.{SieauParameters, SieauParametersUnsafe}
import fr.belrabex.daeau.administration.anorms.AnormSieauParametersDao
import com.google.inject.ImplementedBy
/**
  * Trait SieauParametersDao
  */
@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {

  /**
    * Get by parameter
    *
    * @return Option[SieauParameters]
    */
  def get(parameter:String, module: String = "SIEAU"):Option[SieauParameters]

  /**
    * Get by parameter
    *
    * @param c implicit connection
    * @return Option[SieauParameters]
    */
  def getWC(parameter:String, module: String = "SIEAU")(implicit c:Connection):Option[SieauParameters]

  /**
    * getString
    *
    * @param parameter: String
    * @return Option[String]
    */
  def getString(parameter: String, module: String = "SIEAU"): Option[String]

  /**
    * getInt
    *
    * @param parameter: String
    * @return Option[Int]
    */
  def getInt(parameter: String, module: String = "SIEAU"): Option[Int]

  /**
    * getDouble
    *
    * @param parameter: String
    * @return Option[Double]
    */
  def getDouble(parameter: String, module: String = "SIEAU"): Option[Double]

  /**
    * getBoolean
    *
    * @param parameter: String
    * @return Option[Boolean]
    */
  def getBoolean(parameter:String, module: String = "SIEAU"):Option[Boolean]

  /**
   * getBooleanWC
   *
   * @param parameter: String
   * @return Option[Boolean]
   */
  def getBooleanWC(parameter:String, module: String = "SIEAU")(implicit c:Connection):Option[Boolean]

  /**
    * Get All Sieau Parameters
    *
    * @return Seq[SieauParameters]
    */
  def getAll(filterStr: Option[String] = None, module: String = "SIEAU"): Seq[SieauParameters]

  /**
   * Get All Differents Modules
   *
   * @return Seq[SieauParametersUnsafe]
   */
  def getAllModules(): Seq[SieauParametersUnsafe]

  /**
    * insert
    *
    * @param sieauparameters to insert
    * @param user string
    * @return Int
    */
  def insert(sieauparameters: SieauParameters, user: Option[String] = None): Int

  /**
    * insertWC
    * @param sieauparameters: SieauParameters
    * @param user string
    * @return Int
    */
  def insertWC(sieauparameters: SieauParameters, user: Option[String] = None)(implicit c:Connection): Int

  /**
    * update
    *
    * @param sieauparameters to update
    * @param user string
    * @return Int
    */
   def update(sieauparameters: SieauParameters, user: Option[String] = None): Int

  /**
    * updateWC
    *
    * @param sieauparameters to update
    * @param user string
    * @return Int
    */
  def updateWC(sieauparameters: SieauParameters, user: Option[String] = None)(implicit c: Connection): Int

  /**
    * delete
    *
    * @param sieauparameters to delete
    * @return Int
    */
  def delete(sieauparameters: SieauParameters): Int

  /**
    * updateMultiParameters
    *
    * @param sieauparameters: Seq[SieauParameters]
    * @return Int
    */
   def updateMultipleParameters(sieauparameters : Seq[SieauParameters]): Int

  /**
    * Get parameter value
    * @param param Parameter
    * @return Option[String] (value)
    */
 def getValue(param: String): Option[String]
}
