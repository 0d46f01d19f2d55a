package com.dorralin.dssetl.lib.logging

import org.slf4j.{Logger, LoggerFactory, MDC}

trait DssLogging {
  /**
   * Not serialized; after deserialization it is null and log creates it again.
   */
  @transient private var logger: Logger = null

  protected def getLogName = {
    // Ignore trailing $'s in the class names for Scala objects
    this.getClass.getName.stripSuffix("$")
  }

  /**
   * Hook for subclasses to decorate every message; the default returns it unchanged.
   */
  protected def wrapMessage(msg: => String): String = msg

  // Method to get or create the logger for this object
  protected def log: Logger = {
    if (logger == null) {
      logger = LoggerFactory.getLogger(getLogName)
    }
    logger
  }

  // Log methods that take only a String
  protected def logInfo(msg: => String): Unit = {
    // The level check keeps the by-name message unevaluated when the level is off.
    if (log.isInfoEnabled) log.info(wrapMessage(msg))
  }

  protected def logDebug(msg: => String) {
    if (log.isDebugEnabled) log.debug(wrapMessage(msg))
  }

  protected def logTrace(msg: => String) {
    if (log.isTraceEnabled) log.trace(wrapMessage(msg))
  }

  protected def logWarning(msg: => String) {
    if (log.isWarnEnabled) log.warn(wrapMessage(msg))
  }

  protected def logWarning(msg: => String, e: Throwable) {
    if (log.isWarnEnabled) log.warn(wrapMessage(msg), e)
  }

  protected def logError(msg: => String) {
    if (log.isErrorEnabled) log.error(wrapMessage(msg))
  }

  protected def logError(msg: => String, e: Throwable) {
    if (log.isErrorEnabled) log.error(wrapMessage(msg), e)
  }

}

object DssLogging {

  def initLogging(appId: String): Unit = {
    // MDC is thread-local, so only the calling thread's entries carry this id.
    MDC.put("applicationId", appId)
  }

}
