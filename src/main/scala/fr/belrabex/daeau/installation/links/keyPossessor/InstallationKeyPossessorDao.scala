/*
 * Declares reading and replacing a station's key possessors, each with a form taking the caller's
 * JDBC connection.
 */
package fr.belrabex.daeau.installation.links.keyPossessor

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice binds this trait to AnormKeyPossessor unless another binding is given.
 */
@ImplementedBy(classOf[AnormKeyPossessor])
trait InstallationKeyPossessorDao {
  def getKeyPossessors(idStation: Long): Seq[KeyPossessor]
  def getKeyPossessorsWC(idStation: Long)(implicit c: Connection): Seq[KeyPossessor]
  def updateKeyPossessors(idStation: Long, keyPossessors: Seq[KeyPossessor]): Int
  def updateKeyPossessorsWC(idStation: Long, keyPossessors: Seq[KeyPossessor])(implicit c: Connection): Int
}
