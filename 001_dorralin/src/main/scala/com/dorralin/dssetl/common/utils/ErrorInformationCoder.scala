/*
 * Embeds an error code and string arguments as JSON between fixed guard markers at the end of a
 * message, and later recovers them from text such as diagnostics. addErrorInfo appends the payload
 * on its own line. buildFromString parses the first guarded span and yields None if there is no
 * marker or the JSON does not fit JobErrorParams.
 */
package com.dorralin.dssetl.common.utils

import spray.json.{DefaultJsonProtocol, DeserializationException, JsonParser, RootJsonFormat}
import scala.util.matching.Regex
case class JobErrorParams(errorCode: Int, errorArgs: Map[String, String])
// Provides structure to encode and then decode added information
object ErrorInformationCoder {
  private def leftGuard: String = "<<###"
  private def rightGuard: String = "###>>"
  /**
   * The greedy (.+) runs from the first left guard to the last right guard, and . does not match
   * newlines, so the payload must stay on one line as compactPrint writes it.
   */
  private def pattern: String = s"$leftGuard(.+)$rightGuard"

  object MyJsonProtocol extends DefaultJsonProtocol {
    implicit val errorFormat: RootJsonFormat[JobErrorParams] = jsonFormat2(JobErrorParams)
  }

  import spray.json._

  // Wraps error information into special structure
  def addErrorInfo(msg: String, errorCode: Int, args: Map[String, String]): String = {
    import MyJsonProtocol._
    // Null argument values are replaced by the text "null", so every value is written as a string.
    val filtered = args.mapValues(v => Option(v).getOrElse("null"))
    val encodedPayload = JobErrorParams(errorCode, filtered).toJson.compactPrint
    s"$msg\n$leftGuard$encodedPayload$rightGuard"
  }

  // Extracts information from a string with embedded error information
  def buildFromString(diagnostics: String): Option[JobErrorParams] = {
    // The name "jsonError" is bound to the pattern's only capture group and is read back below
    // with v.group.
    val jsonErrorPattern = new Regex(pattern, "jsonError")
    jsonErrorPattern.findFirstMatchIn(diagnostics).flatMap(v => {
      object JobErrorParamsJsonProtocol extends DefaultJsonProtocol {
        implicit val errorFormat: RootJsonFormat[JobErrorParams] = jsonFormat2(JobErrorParams)
      }
      import JobErrorParamsJsonProtocol._
      val jsonError = v.group("jsonError")
      // Malformed JSON or a wrong shape, such as {"errorCode":"x"}, gives None instead of
      // throwing.
      try {
        Some(jsonError.parseJson.convertTo[JobErrorParams])
      } catch {
        case _: DeserializationException => None
        case _: JsonParser.ParsingException => None
      }
    })
  }
}
