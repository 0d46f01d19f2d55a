/*
 * Cleans and checks column headers. Each strategy supplies regex replacement rules and a
 * placeholder name for empty headers, and sanitizeName applies those rules to a name.
 * checkDuplicatedColumns sanitizes every header, first removing trailing line breaks from the last
 * one, and throws when two headers collide. checkNumberOfUnnamedColumns separately rejects headers
 * made only of spaces and too many null or empty headers.
 */
package com.dorralin.dssetl.common

import com.dorralin.dssetl.common.exceptions.{DssAmbiguousColumnNameException, DssColumnOnlyContainsSpacesException, DssUnnamedColumnException}

import scala.collection.mutable
object Sanitizer {

  /*
  * @param rules - map of (regexp -> replacing_string)
  */
  sealed trait SanitizationStrategy {
    def assignColumnName(index: Int): String
    def rules(): Map[String, String]
  }

  case object BasicSanitizationStrategy extends SanitizationStrategy {
    override def assignColumnName(index: Int): String = s"Unnamed: $index"

    /**
     * One character class turns dash, dollar, dot, braces, double quote, CR and LF into an
     * underscore, so "a.b" becomes "a_b".
     */
    override val rules: Map[String, String] = Map("[-\\$\\.\\{\\}\"\n\r]" -> "_")
  }

  case object StrictSanitizationStrategy extends SanitizationStrategy {
    override def assignColumnName(index: Int): String = s"C$index"

    /**
     * Writes the character code as two hex digits between hashes, e.g. ' ' (32) gives "#20#".
     */
    private def encodeCharacter(c: Char): String = String.format("#%02X#", new Integer(c.toInt))

    /**
     * No rule matches the "_" or "#XX#" text that another rule produces, so the order of the rules
     * in the map does not change the result.
     */
    override val rules: Map[String, String] = BasicSanitizationStrategy.rules ++ Map(
      "\t" -> encodeCharacter('\t'),
      " " -> encodeCharacter(' '),
      "=" -> encodeCharacter('='),
      "," -> encodeCharacter(','),
      ";" -> encodeCharacter(';'),
      ":" -> encodeCharacter(':'),
      "\\(" -> encodeCharacter('('),
      "\\)" -> encodeCharacter(')')
    )
  }

  val Strategies: Map[String, SanitizationStrategy] = Map("basic"->BasicSanitizationStrategy, "strict"->StrictSanitizationStrategy)

  def checkNumberOfUnnamedColumns(columns: Array[String], maxUnnamedColumns: Int = MaxNumberOfUnnamedColumns): Unit = {
    var counter = 0
    val iter = columns.iterator
    var index = -1
    var isStop = false
    // stop scanning as soon as more unnamed columns than allowed have been found
    while (iter.hasNext && !isStop) {
      index += 1
      val columnName = iter.next()
      // A header of only spaces throws at once, before any counting, even while the unnamed limit
      // is not reached.
      if (Option(columnName).isDefined && (columnName.trim == "" && columnName.length > 0)) { //Column that contains only spaces. Could be as a part of dataset
        throw new DssColumnOnlyContainsSpacesException("Column that contains only spaces not allowed", index)
      }
      // Null and "" both count as unnamed: with the default limit of 1, ["", null] gives a counter
      // of 2 and throws with index 1.
      counter += (if (!Option(columnName).isDefined || columnName.equals("")) 1 else 0)
      isStop = counter > maxUnnamedColumns
    }
    if (counter > maxUnnamedColumns) {
      throw new DssUnnamedColumnException(s"There are more then $maxUnnamedColumns unnamed column", index)
    }
  }

  val MaxNumberOfUnnamedColumns: Int = 1
  def checkDuplicatedColumns(columns: Array[String], strategy: SanitizationStrategy): List[(String, String)] = {
    val seen = new mutable.LinkedHashMap[String, String]
    for ((columnName, index) <- columns.view.zipWithIndex) {
      val fixed: String = Option(columnName).getOrElse("")

      // Only the last header loses its trailing CR/LF first, so "name\r\n" becomes "name" instead
      // of "name__".
      var newName = if (index + 1 == columns.length) sanitizeLast(fixed, strategy) else sanitizeName(fixed, strategy)

      // Checks the sanitized name before any placeholder is set, so "a.b" and "a_b" both give
      // "a_b" and throw.
      if (seen.get(newName).isDefined) {
        val previousName = seen(newName)
        throw new DssAmbiguousColumnNameException(s"Ambiguous column name $newName " + previousName, newName, previousName)
      }
      // An empty or null header is stored under the strategy placeholder, e.g. "Unnamed: 3" or
      // "C3", with "" as its value.
      newName = if (fixed.equals("")) strategy.assignColumnName(index) else newName
      seen.put(newName, fixed)
    }
    // The LinkedHashMap keeps the input order, giving (new name, original name) pairs.
    seen.toList
  }

  def checkDuplicatedColumns(columns: Array[String]): List[(String, String)] = {
    checkDuplicatedColumns(columns, BasicSanitizationStrategy)
  }

  /**
   * Each rule is applied to the output of the previous one.
   */
  def sanitizeName(name: String, strategy: SanitizationStrategy): String = strategy.rules.foldLeft(name)((n: String, item: (String, String)) => {
    n.replaceAll(item._1, item._2)
  })

  def sanitizeName(name: String): String = sanitizeName(name, BasicSanitizationStrategy)

  val SanitizeLastRegexp = "[\r\n]+$"
  private def sanitizeLast(name: String, strategy: SanitizationStrategy): String = sanitizeName(name.replaceAll(SanitizeLastRegexp, ""), strategy)
}
