package com.dorralin.dssetl.common.http

import java.io.{IOException, InputStream}
import java.net.UnknownHostException

import com.dorralin.dssetl.common.exceptions.{DssAuthException, DssClientException, DssHttpFileNotFoundException, DssNameResolutionException, DssRetryException}
import okhttp3.{OkHttpClient, Request, Response}
import org.apache.commons.io.IOUtils

import scala.util.control.Exception

object HttpRetryManager {
  /**
   * Default retry budget, shared by request retries and read retries.
   */
  val NumRetries: Int = 10
  /**
   * Default pause in milliseconds before each repeated request; the first attempt never waits.
   */
  val RetryDelay: Int = 1000
  /**
   * At most this many bytes of a 4xx response body are copied into the thrown error.
   */
  val MaxExceptionBodySize: Int = 8192
}

/**
  * Class for managing HTTP requests with a particular type of retry mechanism.
  *
  * Note that if total number of retries exceeds specified limit, an exception is thrown (see `numRetries` under `read`)
  *
  * Retries are used for supporting all kinds of network and socket exceptions.
  *
  * @param client OkHttp client.
  * @param requestBase Base request that defines the URL and the headers.
  * @param numRetries Total number of retries to use.
  * @param retryDelay Retry delay in ms.
  */
class HttpRetryManager(
    val client: OkHttpClient,
    val requestBase: Request,
    val numRetries: Int = HttpRetryManager.NumRetries,
    val retryDelay: Long = HttpRetryManager.RetryDelay) {

  // Number of the bytes that have been successfully read
  private var totalBytesRead: Long = 0
  // Stringified `requestBase` url
  private val url: String = requestBase.url.toString
  // Current input stream (do not access directly)
  private var inputStream: InputStream = _
  // Current response object (do not access directly)
  private var response: Response = _
  // Number of the bytes that will be read if input stream is not closed
  private var fileSize: Option[Long] = None

  /**
    * Executes the initial request.
    * Must be called before calling one of the `read` methods.
    */
  def execute(): HttpRetryManager = {
    // Uses the full retry budget. totalBytesRead is still 0 here, so the request asks for
    // "bytes=0-".
    response = execute(numRetries, doSleep = false)
    inputStream = response.body.byteStream()
    // get file size (content length)
    fileSize = Option(response.header("Content-Length")).map(_.toLong)
    this
  }

  def getFileSize(): Option[Long] = fileSize

  def getNumOfProcessedBytes: Long = totalBytesRead

  /**
    * Read at most `len` bytes into `b` at offset `off`.
    *
    * Behaviour depends on whether server honors `Range` header:
    * - if requests' body size is empty or file size, server is not honoring the header;
    *   in this case, it's emulated (by skipping N bytes, where N is the number of bytes being read so far),
    *   so new `read` calls will return new data.
    * - otherwise if server supports the header, new input stream is created with correct `Range` header value,
    *   so new `read` calls will return new data.
    */
  def read(b: Array[Byte], off: Int, len: Int): Int = retryRead(b, off, len, numRetries)

  /**
    * Same with `read(b, 0, b.length)`.
    */
  def read(b: Array[Byte]): Int = retryRead(b, 0, b.length, numRetries)

  /**
    * Closes the underlying response and input stream.
    */
  def close(): Unit = {
    // Close failures on the stream are ignored so that the response is still closed after it.
    Option(inputStream).foreach { i => Exception.ignoring(classOf[IOException]) { i.close() } }
    Option(response).foreach(_.close())
  }

  /**
    * Create custom client errors.
    */
  private def createClientError(code: Int, body: String): Throwable = code match {
    // 401 and 404 get their own exception types. Any other 4xx, including 403, becomes a generic
    // client error.
    case 401 => new DssAuthException(s"Permissions denied: $url $body", url)
    case 404 => new DssHttpFileNotFoundException(s"File not found: $url $body", url)
    case _ => new DssClientException(s"Client error: $body", url, code, body)
  }

  /**
    * Checks whether a server supports the “Range”-header request based on response header.
    */
  private def supportRanges(response: Response, offset: Long): Boolean = {
    // A Content-Range reply such as "bytes 100-999/1000" matches when totalBytesRead is 100. That
    // means the server started at the requested offset.
    val check = s"bytes $offset-"
    Option(response.header("Content-Range")) match {
      case Some(v) => v.contains(check)
      case None => false
    }
  }

  /**
    * Main method that handles HTTP request retries.
    *
    * Note that if server answered with 4xx code, retries are not used.
    *
    * @param retryNum Total number of retries to use.
    * @param doSleep Whether to sleep before running the request (used for adding a delay between retries).
    * @param previousException Post-mortem information about failure (appears in the thrown exception).
    */
  private def execute(retryNum: Int, doSleep: Boolean, previousException: Option[Throwable] = None): Response = {
    // Budget exhausted. Only IOException retries pass previousException on; 5xx retries do not.
    if (retryNum <= 0) {
      throw new DssRetryException("Failed to fetch anything", url, numRetries, previousException)
    } else {
      // sleep only when retrying
      if (doSleep) { Thread.sleep(retryDelay) }
      // create request with proper Range
      val request = requestBase.newBuilder()
        .removeHeader("Range")
        .addHeader("Range", s"bytes=$totalBytesRead-")
        .build()
      try {
        val response = client.newCall(request).execute()
        val statusCode: Int = response.code
        if (response.isSuccessful) {
          // Replaces the current stream, so the next read continues from the new response.
          inputStream = response.body.byteStream()
          val isSupportRange = supportRanges(response, totalBytesRead)
          if (!isSupportRange) {
            // The server ignored Range and sent the body from byte 0. Skipping totalBytesRead
            // bytes (for example, 100) makes the next read return byte 100; a body too short for
            // that is an IOException, retried like any other.
            IOUtils.skipFully(inputStream, totalBytesRead)
          }
          response
        } else if (statusCode >= 400 && statusCode < 500) {
          // specific handling for 4xx codes, we don't use retries for them
          // The body is peeked before the response is closed. The finally block closes the
          // response even if reading the body fails.
          val body = try {
            response.peekBody(HttpRetryManager.MaxExceptionBodySize).string()
          } finally {
            response.close()
          }
          throw createClientError(statusCode, body)
        } else {
          // close response for a retry
          response.close()
          // 5xx and any other unsuccessful non-4xx code is retried after retryDelay, with one
          // fewer attempt left.
          execute(retryNum - 1, doSleep = true)
        }
      } catch {
        // do not retry when host name can't be resolved
        case exc: UnknownHostException =>
          // UnknownHostException is an IOException, so this case must stay before the next one;
          // otherwise an unresolvable host would be retried.
          throw DssNameResolutionException("Name resolution error for url", url, Option(exc))
        // retry on other IOExceptions
        case exc: IOException =>
          execute(retryNum - 1, doSleep = true, previousException = Option(exc))
      }
    }
  }

  /**
    * Main method that handles input stream retries.
    *
    * Input stream can fail during reading from it, in this case we close it and request a new input stream.
    *
    * @param b The buffer into which the data is read.
    * @param off The start offset in array b at which the data is written.
    * @param len The maximum number of bytes to read.
    * @param retryNum Total number of retries to use.
    * @param previousException Post-mortem information about failure (appears in the thrown exception).
    */
  private def retryRead(b: Array[Byte], off: Int, len: Int, retryNum: Int, previousException: Option[Throwable] = None): Int = {
    if (retryNum <= 0) {
      throw new DssRetryException("Failed to fetch anything", url, numRetries, previousException)
    } else {
      // Precondition: execute() must have set inputStream.
      Option(inputStream).getOrElse(throw new RuntimeException("Execute method should be called first"))
      try {
        // update `totalBytesRead` field (end of stream returns -1 and adds nothing)
        val bytesRead: Int = inputStream.read(b, off, len)
        // End of stream returns -1, which must not reduce the count that later Range requests
        // resume from.
        if (bytesRead > 0) totalBytesRead += bytesRead
        bytesRead
      } catch {
        case exc: IOException =>
          // close everything and re-run request
          close()
          // Reconnects at offset totalBytesRead with a fresh request budget, so a read failure
          // costs one read retry, not one request retry. A DssRetryException from here is not
          // caught.
          execute(numRetries, doSleep = false)
          // Repeats the same read into the same slot of b, now on the new stream.
          retryRead(b, off, len, retryNum - 1, Option(exc))
      }
    }
  }
}
