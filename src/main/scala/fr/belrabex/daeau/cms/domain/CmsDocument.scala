package fr.belrabex.daeau.cms.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
  * CmsDocument
  * @param name Name of document
  * @param path Path of document
  * @param content Content of document
  * @param id Id of the document
  */
case class CmsDocument
(
  name: String,
  path: String,
  content: String,
  login: Option[String] = None,
  dateMaj: Option[DateTime] = None,
  token: Option[String] = None,
  id: Option[Int] = None
)

object CmsDocument {
  implicit val cmsDocumentRead = Jsonx.formatCaseClass[CmsDocument]

  /**
   * Keeps only name, path and content; login, dateMaj, token and id fall back to None through
   * their defaults.
   */
  def toFileFtp (doc: CmsDocument) =
    CmsDocument(doc.name, doc.path, doc.content)

}
