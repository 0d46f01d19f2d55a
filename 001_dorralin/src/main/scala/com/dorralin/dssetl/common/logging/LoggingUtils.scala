package com.dorralin.dssetl.common.logging

import com.dorralin.dssetl.common.utils.CensorUtils
import org.apache.log4j.spi.LoggingEvent

/**
 * Utils for formatting log events
 */
object LoggingUtils {
  val MessageMaxSize = 160
  /**
   * Joins the multiple records that one event can produce in the rsyslog layouts.
   */
  val MessageSeparator = "\r\n\r\n"
  private val DiagnosticMessageLimit = 5 * 1024
  private val CompilationErrorText = "java.lang.Exception: failed to compile:"

  /**
   * Retrieves stacktrace from log event if present
   * @param event log message
   * @return array of stacktrace lines
   */
  def getStacktrace(event: LoggingEvent): Array[String] = {
    if (event.getThrowableInformation != null) {
      event.getThrowableInformation.getThrowableStrRep
    } else {
      Array.empty
    }
  }

  /**
   * Retrieves event message appended with stacktrace (if needed)
   * @param event log message
   * @param withStacktrace flag to add stacktrace
   * @param withLimit flag to limit size of message
   * @return string rendering log message
   */
  def renderMessage(event: LoggingEvent, withStacktrace: Boolean = true, withLimit: Boolean = false): String = {
    val stackTrace: Array[String] = if (withStacktrace) getStacktrace(event) else Array.empty
    // The rendered message comes first, then one line per stack frame. A null message is rendered
    // as "null".
    val message = (Seq(event.getRenderedMessage) ++ stackTrace).mkString("\n")
    if (withLimit) {
      limitAndCensorMessage(message)
    } else {
      censorMessage(message)
    }
  }

  /**
   * Limits size and censors sensitive data (passwords, etc.) in result
   * @param message log message
   * @return limited and censored message
   */
  def limitAndCensorMessage(message: String): String = {
    // Truncation runs first, so censoring scans at most 5120 characters plus the note.
    censorMessage(limitMessageSizeNoCodeGen(message))
  }

  def censorMessage(message: String): String = CensorUtils.censor(message)

  /**
   * Retrieves rendered event message and splits to parts of defined size
   * @param event log message
   * @return chunk of log lines
   */
  def renderAndSplitMessage(event: LoggingEvent): Seq[String] = {
    // Uncensored text is never split, because censoring happens before chunking. A 400-character
    // rendering yields chunks of 160, 160 and 80.
    renderMessage(event).grouped(MessageMaxSize).toList
  }

  /**
    * If the message is not shorter than the limit, it is truncated and a note
    * is added that it has been truncated.
    * @param msg Message that's potentially longer than the limit.
    * @return Return either the original message (shorter than limit) or a truncated limited message.
    */
  def limitMessageSize(msg: String): String = {
    // A message of exactly 5120 characters also gets the note, though nothing is removed. Null
    // passes through.
    if (msg != null && msg.length >= DiagnosticMessageLimit) {
      msg.substring(0, DiagnosticMessageLimit) + "\nTruncated due to excessive length"
    } else {
      msg
    }
  }

  /**
    * We don't want to retain java code data when an exception is related to code generation.
    * Instead the whole message is replaced with a short note; other messages are size-limited.
    * @param msg Error message
    * @return Short code generation failure note or the size-limited message.
    */
  def limitMessageSizeNoCodeGen(msg: String): String = {
    if (msg == null) {
      // The marker may appear anywhere, including in stack trace lines, and the whole message is
      // still replaced.
      msg
    } else if (msg.contains(CompilationErrorText)) {
      "Code generation failure"
    } else {
      limitMessageSize(msg)
    }
  }
}
