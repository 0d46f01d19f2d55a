package com.dorralin.dssetl.common.utils

import java.io.InputStream

/**
 * Presents the streams from nextStream as one continuous stream, opened lazily on the first read.
 */
abstract class BaseMultiFileInputStream(onSwitchStreamCallback: Option[BaseMultiFileInputStream.OnSwitchStreamCallback]) extends InputStream {
  private var currentInputStream: InputStream = _

  protected def hasStreams: Boolean
  protected def nextStream: InputStream
  protected def closePrevious: Boolean = true

  private def getNextStream: InputStream = {
    if (currentInputStream != null) {
      if (closePrevious) {
        currentInputStream.close()
      }
      // The callback fires only when an existing stream is replaced, never on the first
      // initialization.
      onSwitchStreamCallback.foreach(f => f())
    }
    currentInputStream = nextStream
    currentInputStream
  }

  private def getCurrentStream: InputStream = {
    if (currentInputStream == null) getNextStream // initialize
    currentInputStream
  }

  private def withStream(f: (InputStream) => Int): Int = {
    var res = f(getCurrentStream)
    // Empty streams are passed over until one gives data or none is left.
    while (res < 0 && hasStreams) res = f(getNextStream)
    res
  }

  override def read(): Int = {
    withStream(_.read)
  }

  override def read(b: Array[Byte]): Int = {
    withStream(_.read(b))
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    withStream(_.read(b, off, len))
  }

  override def close(): Unit = {
    if (currentInputStream != null) {
      currentInputStream.close()
      currentInputStream = null
    }
  }
}

object BaseMultiFileInputStream {
  /** A callback that is called just before a stream is changed. */
  type OnSwitchStreamCallback = () => Unit

  /** A base implementation of the callback with a simple getter/setter. */
  class BasicOnSwitchStreamCallback extends OnSwitchStreamCallback {
    /**
     * The flag stays true after a switch until reset is called.
     */
    private var isStreamSwitched = false
    override def apply(): Unit = { isStreamSwitched = true }
    def read: Boolean = isStreamSwitched
    def reset(): Unit = { isStreamSwitched = false }
  }
}
