package com.dorralin.dssetl.common.utils

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

/**
 * Creates daemon threads with an optional common name pattern.
 * @param name a string pattern to be used to name threads; it will be suffixed with a unique number
 */
class DaemonThreadFactory(name: Option[String] = None) extends ThreadFactory {
  def this(name: String) = this(Some(name))

  private val count: AtomicLong = new AtomicLong(0)

  override def newThread(r: Runnable): Thread = {
    val thread = new Thread(r)
    // Daemon threads do not keep the JVM alive at exit.
    thread.setDaemon(true)
    // The counter is per factory and starts at 0, giving e.g. "io-0", "io-1". Unnamed factories
    // keep the default thread names.
    name.foreach(n => thread.setName(s"$n-${count.getAndIncrement()}"))
    thread
  }
}
