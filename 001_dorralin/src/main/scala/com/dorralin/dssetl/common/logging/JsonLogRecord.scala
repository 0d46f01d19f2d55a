/*
 * Turns one log4j event into JSON records, one per string returned by
 * LoggingUtils.renderAndSplitMessage, and serialises each record as a JSON object. Every record of
 * an event carries the same random id and a 1-based part number out of the part count, so its
 * pieces can be grouped and ordered again.
 */
package com.dorralin.dssetl.common.logging

import java.text.DateFormat
import java.util.{Date, UUID}

import org.apache.log4j.spi.LoggingEvent
import spray.json.DefaultJsonProtocol

case class JsonLogRecord(timestamp: String,
                         message: String,
                         loglevel: String,
                         fqn: String,
                         line: Int,
                         source_host : String,
                         message_id: Long,
                         message_part: Int,
                         message_parts_size: Int
                        )
import spray.json._

object JsonLogRecord {
  def createMultiJsonRecords(event: LoggingEvent, dateFormat: DateFormat, hostname: String): Seq[JsonLogRecord] = {
    val messages = LoggingUtils.renderAndSplitMessage(event)
    val numOfRecords = messages.size
    // Low 64 bits of a random UUID, drawn once so that all parts of this event share it.
    val messageId = UUID.randomUUID().getLeastSignificantBits
    messages.zipWithIndex
      .map{case(msg, index) =>
        // Parts are numbered index + 1, so a message returned as three pieces gives parts 1, 2 and
        // 3, each with a size of 3.
        JsonLogRecord(
        dateFormat.synchronized(dateFormat.format(new Date(event.getTimeStamp))),
        msg,
        event.getLevel.toString.toUpperCase,
        event.getLocationInformation.getClassName,
        event.getLocationInformation.getLineNumber.toInt,
        hostname,
        messageId,
        index + 1,
        numOfRecords
      )}
  }
}

object JsonLogRecordProtocol extends DefaultJsonProtocol {
  /**
   * A writer only, so these records can be turned into JSON but not read back.
   */
  implicit object jsonLogRecordFormat extends RootJsonWriter[JsonLogRecord] {
    def write(p: JsonLogRecord) : JsValue = {
      // Level, class and line number are nested under "@fields"; the other values sit at the top
      // level.
      val fields = Map("levelname" -> JsString(p.loglevel),  "class" -> JsString(p.fqn), "lineno" -> JsNumber(p.line))

      val map = Map("@message" -> JsString(p.message), "@timestamp" -> JsString(p.timestamp), "@source_host" -> JsString(p.source_host)
      , "@fields" -> JsObject(fields), "message_id" -> JsNumber(p.message_id)
      , "message_part" -> JsNumber(p.message_part), "message_parts_size" -> JsNumber(p.message_parts_size)
      )
      JsObject(map)
    }

  }
}
