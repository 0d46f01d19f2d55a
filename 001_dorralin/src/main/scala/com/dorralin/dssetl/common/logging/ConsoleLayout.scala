package com.dorralin.dssetl.common.logging

import org.apache.log4j.PatternLayout
import org.apache.log4j.spi.LoggingEvent

/**
 * A log4j layout to be used in console appender.
 * Purpose of this class is to override [[format()]] method to additionally censor
 * sensitive parts of the formatted message.
 */
class ConsoleLayout extends PatternLayout(ConsoleLayout.DefaultPattern) {
  /**
   * Format result of the parent class (PatternLayout)
   * @param event log message
   * @return result message after masking sensitive parts
   */
  override def format(event: LoggingEvent): String = {
    val message = super.format(event)
    // Censoring runs on the fully formatted line, so it also covers the logger name and MDC
    // applicationId.
    LoggingUtils.censorMessage(message)
  }
}

object ConsoleLayout {
  val DefaultPattern = "%d{yy/MM/dd HH:mm:ss} %p %c{4} [%X{applicationId}]: %.5000m%n"
}
