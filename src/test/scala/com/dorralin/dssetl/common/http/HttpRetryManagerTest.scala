package com.dorralin.dssetl.common.http

import java.io.ByteArrayOutputStream
import java.net.{InetAddress, InetSocketAddress}
import java.util.concurrent.ConcurrentLinkedQueue

import com.dorralin.dssetl.common.exceptions.{DssAuthException, DssHttpFileNotFoundException, DssRetryException}
import com.sun.net.httpserver.{HttpExchange, HttpServer}
import okhttp3.{OkHttpClient, Request}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class HttpRetryManagerTest {
  private val data = Array.tabulate[Byte](100000)(i => (i % 251).toByte)
  private val client = new OkHttpClient()

  /** Serves `handle(request number, exchange)` at /file on localhost; returns the Range headers seen. */
  private def withServer(handle: (Int, HttpExchange) => Unit)(test: String => Unit): Seq[String] = {
    val ranges = new ConcurrentLinkedQueue[String]()
    val server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress, 0), 0)
    server.createContext("/file", (exchange: HttpExchange) => {
      ranges.add(exchange.getRequestHeaders.getFirst("Range"))
      try handle(ranges.size, exchange) catch { case _: java.io.IOException => } finally exchange.close()
    })
    server.start()
    try test(s"http://127.0.0.1:${server.getAddress.getPort}/file") finally server.stop(0)
    ranges.asScala.toList
  }

  private def send(exchange: HttpExchange, code: Int, body: Array[Byte], length: Long): Unit = {
    exchange.sendResponseHeaders(code, length)
    exchange.getResponseBody.write(body)
  }

  private def download(url: String, retries: Int = 3): Array[Byte] = {
    val manager = new HttpRetryManager(client, new Request.Builder().url(url).build(), retries, retryDelay = 1).execute()
    val out = new ByteArrayOutputStream()
    val buffer = new Array[Byte](4096)
    try Iterator.continually(manager.read(buffer)).takeWhile(_ >= 0).foreach(out.write(buffer, 0, _)) finally manager.close()
    out.toByteArray
  }

  @Test
  def cutDownloadResumes(): Unit = {
    // The first answer stops after 30000 of its 100000 bytes; the next ones honour Range.
    val ranged = withServer { (n, exchange) =>
      if (n == 1) send(exchange, 200, data.take(30000), data.length)
      else {
        val from = exchange.getRequestHeaders.getFirst("Range").stripPrefix("bytes=").stripSuffix("-").toInt
        exchange.getResponseHeaders.add("Content-Range", s"bytes $from-${data.length - 1}/${data.length}")
        send(exchange, 206, data.drop(from), data.length - from)
      }
    } { url => assertArrayEquals(data, download(url)) }
    assertEquals(2, ranged.size)
    assertEquals("bytes=0-", ranged.head)
    assertTrue(ranged(1).stripPrefix("bytes=").stripSuffix("-").toInt > 0, ranged(1))

    // A server that ignores Range sends everything again, and what was read is skipped.
    withServer { (n, exchange) => send(exchange, 200, if (n == 1) data.take(30000) else data, data.length) } { url =>
      assertArrayEquals(data, download(url))
    }
  }

  @Test
  def serverAndClientErrors(): Unit = {
    val seen = withServer { (n, exchange) =>
      if (n == 1) send(exchange, 503, Array.emptyByteArray, -1) else send(exchange, 200, data, data.length)
    } { url => assertArrayEquals(data, download(url)) }
    assertEquals(2, seen.size)

    withServer((_, exchange) => send(exchange, 503, Array.emptyByteArray, -1)) { url =>
      assertEquals(2, assertThrows(classOf[DssRetryException], () => download(url, retries = 2)).retryNumber)
    }
    withServer((_, exchange) => send(exchange, 404, "gone".getBytes, 4)) { url =>
      assertEquals(url, assertThrows(classOf[DssHttpFileNotFoundException], () => download(url)).url)
    }
    val denied = withServer((_, exchange) => send(exchange, 401, "no".getBytes, 2)) { url =>
      assertEquals(s"Access denied. User does not have necessary credentials to access $url.",
        assertThrows(classOf[DssAuthException], () => download(url)).getMessage)
    }
    // Client errors are not retried.
    assertEquals(1, denied.size)
  }
}
