package fr.belrabex.utils

import org.joda.time.DateTime

abstract class SieauFilteredTableLine {
  def hash(): String

  def toLight(): Seq[Option[Any]]
}

object SieauFilteredTableLine {
  def generateJson(list: Seq[SieauFilteredTableLine], searchValue: Option[String], forceLoad: Option[Boolean], previewSize: Option[Int]): String = {
    // A missing or empty search value keeps every line; otherwise a line stays only if its
    // normalised hash contains the normalised search text.
    val filteredSearchValue = if (searchValue.getOrElse("") == "") {
      list
    } else {
      val normSearch = StringUtil.normalizeString(searchValue.get)
      list filter { si: SieauFilteredTableLine =>
        StringUtil.normalizeString(si.hash).contains(normSearch)
      }
    }
    // The count is taken before truncation, so 7000 matches with no previewSize give count 7000
    // but only 5000 rows in data.
    val count = filteredSearchValue.length
    val finalList = forceLoad match {
      case Some(true) =>
        filteredSearchValue
      case _ =>
        filteredSearchValue.take(previewSize.getOrElse(5000))
    }
    s"""{ "count": $count, "data": ${"["+ finalList.map(s => stringify(s.toLight)).mkString(",") +"]"} }"""
  }

  def stringify(any: Option[Any]): Any = any match {
    case None => "null"
    // Line breaks and backslashes are stripped before quotes are escaped, so the backslashes added
    // for quotes are kept.
    case Some(s: String) => "\"" + s.replace("\r\n","").replace("\r","").replace("\n","").replace("\\","").replace("\"","\\\"") + "\""
    // Dates become epoch milliseconds, written as bare numbers.
    case Some(d: DateTime) => d.getMillis
    case Some(x) => x
  }

  // Trailing empty values are dropped before serialising the line
  def stringify(list: Seq[Option[Any]]): String = "[" + list.reverse.dropWhile(_.isEmpty).reverse.map(stringify).mkString(",") + "]"
}
