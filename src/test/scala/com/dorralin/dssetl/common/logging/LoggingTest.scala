package com.dorralin.dssetl.common.logging

import java.io.StringWriter
import java.net.{DatagramPacket, DatagramSocket, InetAddress, InetSocketAddress, SocketTimeoutException}
import java.nio.charset.StandardCharsets.UTF_8
import java.time.{Duration, Instant, OffsetDateTime}
import java.util.TimeZone

import com.dorralin.dssetl.lib.logging.DssLogging
import org.apache.log4j.{Level, Logger, WriterAppender}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.slf4j.MDC
import spray.json._

class LoggingTest {

  @Test
  def rsyslogSendsJsonRecordsOverUdp(): Unit = {
    // Record times are UTC on a host in another zone.
    val zone = TimeZone.getDefault
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
    val socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress, 0))
    socket.setSoTimeout(200)
    val appender = new RsyslogAppender
    appender.setName("rsyslog-test")
    appender.setRemoteHost("127.0.0.1")
    appender.setRemotePort(socket.getLocalPort)
    appender.setLayout(new RsyslogJsonLayout)
    appender.activateOptions()
    val logger = Logger.getLogger("com.dorralin.dssetl.common.logging.rsyslog")
    logger.addAppender(appender)
    logger.setLevel(Level.INFO)
    val message = "reading jdbc:postgresql://ana:s3cret@localhost/db " + "x" * 150

    def receive(): Option[String] = {
      val packet = new DatagramPacket(new Array[Byte](4096), 4096)
      try { socket.receive(packet); Some(new String(packet.getData, 0, packet.getLength, UTF_8)) }
      catch { case _: SocketTimeoutException => None }
    }
    try {
      // Events are dropped until the connection is ready, so log until the first part arrives.
      val first = Iterator.continually { logger.info(message); receive() }.take(50).collectFirst { case Some(r) => r }.get
      val second = receive().get
      val records = Seq(first, second).map { datagram =>
        assertTrue(datagram.startsWith("<14> "), datagram)
        val sent = OffsetDateTime.parse(datagram.substring(5, datagram.indexOf(' ', 5))).toInstant
        assertTrue(Duration.between(sent, Instant.now).abs.getSeconds < 60, datagram)
        datagram.substring(datagram.indexOf(" ETLJSON ") + 9).parseJson.asJsObject.fields
      }
      val text = records.map(_("@message").asInstanceOf[JsString].value)
      // The censored message, 201 characters, goes out in parts of 160.
      assertEquals(Seq(160, 41), text.map(_.length))
      assertEquals("reading jdbc:postgresql://*****:*****@localhost/db " + "x" * 150, text.mkString)
      assertEquals(Seq(JsNumber(1), JsNumber(2)), records.map(_("message_part")))
      assertEquals(Seq(JsNumber(2), JsNumber(2)), records.map(_("message_parts_size")))
      assertEquals(records.head("message_id"), records(1)("message_id"))
      val fields = records.head("@fields").asJsObject.fields
      assertEquals(JsString("INFO"), fields("levelname"))
      assertEquals(JsString(classOf[LoggingTest].getName), fields("class"))
    } finally {
      logger.removeAppender(appender)
      appender.close()
      socket.close()
      TimeZone.setDefault(zone)
    }
  }

  @Test
  def consoleLayoutMasksCredentialsAndShowsTheApplicationId(): Unit = {
    val out = new StringWriter()
    val appender = new WriterAppender(new ConsoleLayout, out)
    appender.setName("console-test")
    val logger = Logger.getLogger(classOf[LoggingTest.Job].getName)
    logger.addAppender(appender)
    logger.setLevel(Level.INFO)
    try {
      DssLogging.initLogging("app-20260101-0001")
      new LoggingTest.Job().run("https://ana:s3cret@example.test/data.csv")
    } finally {
      MDC.remove("applicationId")
      logger.removeAppender(appender)
    }
    val line = out.toString
    assertTrue(line.matches("""\d\d/\d\d/\d\d \d\d:\d\d:\d\d INFO dssetl.common.logging.LoggingTest\$Job """ +
      """\[app-20260101-0001\]: reading https://\*\*\*\*\*:\*\*\*\*\*@example.test/data.csv\R"""), line)
  }
}

object LoggingTest {
  class Job extends DssLogging {
    def run(url: String): Unit = logInfo(s"reading $url")
  }
}
