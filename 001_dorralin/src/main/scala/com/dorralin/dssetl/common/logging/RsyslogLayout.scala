/*
 * Turns log4j events into rsyslog-style lines: the abstract layout builds a header from a syslog
 * priority, a UTC timestamp, the host name and the process id, then prefixes each string a
 * subclass's doFormat returns. The JSON variant may yield several records per event, joined with a
 * blank-line separator; the plain variant yields one size-limited, censored line.
 */
package com.dorralin.dssetl.common.logging

import java.lang.management.ManagementFactory
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.{Date, TimeZone}
import org.apache.log4j.{Layout, Level}
import org.apache.log4j.spi.LoggingEvent

sealed abstract class AbstractRsyslogLayout extends Layout {
  import AbstractRsyslogLayout._

  /**
   * Takes the part of the JVM runtime name before the first '@'.
   */
  protected val pid = ManagementFactory.getRuntimeMXBean.getName.split("@")(0)
  protected val sourceHostName = InetAddress.getLocalHost.getHostName

  /**
   * Returning true tells appenders this layout deals with throwables itself, so they don't print
   * the stack trace again.
   */
  override def ignoresThrowable(): Boolean = true

  protected def levelToPriority(level: Level): Int = {
    // Levels missing from the map, such as ALL, fall back to debug priority.
    priorityMap.getOrElse(level, LOG_DEBUG)
  }

  /**
   * Facility goes in the upper bits: user (1) and warning (4) give (1 << 3) | 4 = 12, printed as
   * "<12>".
   */
  protected def encodePriority(priority: Int): Int = {
    ((defaultFacility << 3) | priority)
  }

  override def format(event: LoggingEvent): String = {
    // The formatter is shared by every layout and keeps state while it formats, so one thread uses it at a time.
    val timeStr = DateFormat.synchronized(DateFormat.format(new Date(event.getTimeStamp)))
    val prio = "<" + encodePriority(levelToPriority(event.getLevel)) + ">"
    // The timestamp stops at milliseconds, so "000" pads it to microseconds before the fixed UTC
    // offset.
    val header = prio + " " + timeStr + "000+00:00" + " " + sourceHostName + "(ETL[" + pid + "]):"

    // Each part ends with "\n"; two parts give two header-prefixed lines separated by "\r\n\r\n".
    doFormat(event).map(str => { header + " " + layoutType + " " + str + "\n" }).mkString(LoggingUtils.MessageSeparator)
  }

  def layoutType: String
  def doFormat(event: LoggingEvent): Seq[String]
}

/**
 * Date format and syslog priority/facility codes used by the rsyslog layouts
 */
object AbstractRsyslogLayout {
  private[logging] val DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
  // Records carry a +00:00 offset, so their times are formatted in UTC.
  DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
  val LOG_EMERG = 0
  val LOG_ALERT = 1
  val LOG_CRIT = 2
  val LOG_ERR = 3
  val LOG_WARNING = 4
  val LOG_NOTICE = 5
  val LOG_INFO = 6
  val LOG_DEBUG = 7
  val LOG_KERN = 0
  val LOG_USER = 1
  val LOG_MAIL = 2
  val LOG_DAEMON = 3
  val LOG_AUTH = 4
  val LOG_SYSLOG = 5
  val LOG_LPR = 6
  val LOG_NEWS = 7
  val LOG_UUCP = 8
  val LOG_CRON = 9
  val LOG_AUTHPRIV = 10
  val LOG_FTP = 11
  val LOG_LOCAL0 = 16
  val LOG_LOCAL1 = 17
  val LOG_LOCAL2 = 18
  val LOG_LOCAL3 = 19
  val LOG_LOCAL4 = 20
  val LOG_LOCAL5 = 21
  val LOG_LOCAL6 = 22
  val LOG_LOCAL7 = 23

  /**
   * FATAL maps to critical, not emergency, and TRACE shares the debug priority.
   */
  val priorityMap = Map(
    Level.WARN -> LOG_WARNING,
    Level.TRACE -> LOG_DEBUG,
    Level.INFO -> LOG_INFO,
    Level.FATAL -> LOG_CRIT,
    Level.ERROR -> LOG_ERR,
    Level.DEBUG -> LOG_DEBUG
  )

  val defaultFacility = LOG_USER
}

/**
 * Sends log message as json objects
 */
class RsyslogJsonLayout extends AbstractRsyslogLayout {
  override val layoutType: String = "ETLJSON"

  import com.dorralin.dssetl.common.logging.JsonLogRecordProtocol._
  import spray.json._

  override def doFormat(event: LoggingEvent): Seq[String] = {
    val jsonRecord = JsonLogRecord.createMultiJsonRecords(event, AbstractRsyslogLayout.DateFormat, sourceHostName)
    jsonRecord.map(_.toJson.compactPrint)
  }
}

/**
 * Sends messages in human-readable format
 */
class RsyslogPlainLayout extends AbstractRsyslogLayout {
  override val layoutType: String = "ETLPLAIN"

  override def doFormat(event: LoggingEvent): Seq[String] = {
    val clazz = event.getLocationInformation.getClassName
    val level = event.getLevel.toString.toUpperCase
    val location = event.getLocationInformation.getLineNumber
    // Keeps the stack trace; code-generation failures become a short note, others are cut at 5
    // KiB, then censored.
    val message = LoggingUtils.renderMessage(event, withLimit = true)
    Seq(s"$clazz: $level: $location: $message")
  }
}
