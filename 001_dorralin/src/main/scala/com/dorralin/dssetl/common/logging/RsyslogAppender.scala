/*
 * Sends log4j events to a remote syslog receiver over TCP or UDP, opening the connection in a
 * background future so that logging calls never wait for it. Each event is formatted by the
 * layout, split on a separator, and each part is written as UTF-8 bytes. A failed send or a failed
 * connect closes any open connection and starts a new attempt after a delay. Events that arrive
 * while a connection attempt is pending are dropped. activateOptions must run before append or
 * close, because both read the future that it sets.
 */
package com.dorralin.dssetl.common.logging

import java.io.OutputStream
import java.net.{DatagramPacket, DatagramSocket, InetAddress, Socket}

import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.spi.LoggingEvent
import scala.beans.BeanProperty

/**
* Asynchronous rsyslog appender for log4j
*/
class RsyslogAppender extends AppenderSkeleton {
  import RsyslogAppender._

  @BeanProperty var remoteHost = DefaultHost
  @BeanProperty var remotePort = DefaultPort
  @BeanProperty var protocol = DefaultProtocol

  /**
   * Set by activateOptions and replaced by reinit; append and close only inspect its current value
   * and never block on it.
   */
  private var connectionFuture: scala.concurrent.Future[RsyslogConnection] = _

  import scala.util.{Success, Failure}

  private def doClose() = connectionFuture.value match {
    case Some(Success(connection)) => connection.close()
    case _ => // ignore
  }

  override def activateOptions() = connectionFuture = createRsyslogConnection(protocol, remoteHost, remotePort, 0)

  private def reinit() = {
    doClose()
    // The retry sleeps RetryTimeout (5000 ms) on a pool thread before it connects, so events are
    // dropped for at least that long.
    connectionFuture = createRsyslogConnection(protocol, remoteHost, remotePort, RetryTimeout)
  }

  private def handleError(text: String, error: Throwable) = {
    println(text + ":" + error.getMessage)
  }

  override def append(loggingEvent: LoggingEvent) = connectionFuture.value match {
    case Some(Success(connection)) =>
      try {
        val payload = layout.format(loggingEvent)
        // Each separator-delimited part becomes its own message: TCP writes the parts back to back
        // with no framing added, and UDP sends one datagram per part.
        val messages = payload.split(LoggingUtils.MessageSeparator).map(_.getBytes("UTF-8"))
        messages.foreach(connection.writeMessage)
      } catch {
        case e: Exception =>
          handleError("Failed to send message to the remote Rsyslog server: ", e)
          reinit();
      }
    case Some(Failure(error)) =>
      handleError("Failed to connect to the remote Rsyslog server: ", error)
      reinit();
    case _ => // still connecting - ignore
  }

  override def requiresLayout(): Boolean = true

  override def close(): Unit = doClose()

}

object RsyslogAppender {
  private val DefaultPort = 514
  private val DefaultHost = "localhost"
  private val DefaultProtocol = "udp"
  private val RetryTimeout = 5000

  sealed private trait RsyslogConnection {
    def writeMessage(msg: Array[Byte]): Unit
    def close(): Unit
  }

  private class TcpRsyslogConnection(hostname: String, port: Int) extends RsyslogConnection {
    private val sock = new Socket(hostname, port)
    private val oos: OutputStream = sock.getOutputStream()

    override def writeMessage(msg: Array[Byte]): Unit = oos.write(msg)

    override def close(): Unit = {
      oos.close()
      sock.close()
    }
  }

  private class UdpRsyslogConnection(hostname: String, port: Int) extends RsyslogConnection {
    private val sock = new DatagramSocket()
    private val resolvedAddr = InetAddress.getByName(hostname)

    override def writeMessage(msg: Array[Byte]): Unit = {
      val packet = new DatagramPacket(msg, msg.length, resolvedAddr, port)
      sock.send(packet)
    }

    override def close(): Unit = {
      sock.close()
    }
  }

  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future

  /**
   * Runs on the global execution context. Any protocol other than "tcp" gives UDP, and an
   * exception from a constructor, such as an unresolvable host, becomes a failed future.
   */
  private def createRsyslogConnection(protocol: String, hostname: String, port: Int, timeout: Int): Future[RsyslogConnection] = Future {
    if (timeout > 0) {
      Thread.sleep(timeout)
    }
    protocol match {
      case "tcp" => new TcpRsyslogConnection(hostname, port)
      case _ => new UdpRsyslogConnection(hostname, port)
    }
  }

}
