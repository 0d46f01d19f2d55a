/*
 * Identifies a dataset's layered formats and, for CSV or spreadsheet content, its detailed type
 * info. detectFormat peels decorator formats one at a time by reading through
 * StreamDecorators.applyStreamPipeline until it finds a format that is not a decorator. The
 * helpers for format, charset and CSV save the stream position and seek back, so each detector
 * starts from the same bytes. CSV detection retries once with secondTry after a column mismatch.
 */
package com.dorralin.dssetl.common.detectors

import java.io.{ByteArrayInputStream, InputStream}

import com.dorralin.dssetl.common.datasets.{FileType, StreamDecorators}
import com.dorralin.dssetl.common.datasets.FileType.FileType
import com.dorralin.dssetl.common.detectors.DetectorCommons.{getStreamPos, seekStream}
import com.dorralin.dssetl.common.exceptions.DssCsvDetectColumnMismatchException

import scala.annotation.tailrec
import scala.collection.immutable.Queue

/**
 * Holds the formats in detection order, outermost first; csvInfo is set only for CSV and xlsxInfo
 * only for XLS or XLSX.
 */
private[detectors] case class DatasetTypeInfo(formats: Queue[FileType], csvInfo: Option[CsvTypeInfo], xlsxInfo: Option[XlsxTypeInfo])

private[detectors] class DatasetRecognizer {
  val formatDetector = new FormatDetector
  val charsetDetector = new CharsetDetector
  val csvDetector = new CsvInfoDetector

  /**
   * The stream is rewound to its entry position at the end unless spreadsheet detection ran, which
   * leaves it wherever XlsxDetector stopped reading.
   */
  def detect(stream: InputStream, fileUrl: String): DatasetTypeInfo = {
    val initialPos = getStreamPos(stream)
    var reset = true
    val formats = detectFormat(fileUrl, stream)
    val result = if (formats.contains(FileType.CSV)) {
      val charSet = detectCharset(stream, formats)
      // Shadows the outer initialPos and is taken after charset detection has restored the
      // position, so the retry starts from the same bytes.
      val initialPos = getStreamPos(stream)

      try {
        val csvInfo = detectCsv(stream, formats, charSet, fileUrl, secondTry = false)
        DatasetTypeInfo(formats, Some(csvInfo), None)
      } catch {
        // Only one retry is made: a mismatch on the second try propagates to the caller.
        case _: DssCsvDetectColumnMismatchException =>
          seekStream(stream, initialPos)
          val csvInfo = detectCsv(stream, formats, charSet, fileUrl, secondTry = true)
          DatasetTypeInfo(formats, Some(csvInfo), None)
      }
    } else if (formats.contains(FileType.XLS)) {
      val xlsxInfo = detectXlsx(xlsx = false, stream, formats, fileUrl)
      reset = false
      DatasetTypeInfo(formats, None, Some(xlsxInfo))
    } else if (formats.contains(FileType.XLSX)) {
      val xlsxInfo = detectXlsx(xlsx = true, stream, formats, fileUrl)
      reset = false
      DatasetTypeInfo(formats, None, Some(xlsxInfo))
    } else {
      DatasetTypeInfo(formats, None, None)
    }
    if (reset) seekStream(stream, initialPos)
    result
  }

  def detect(buffer: Array[Byte], fileUrl: String): DatasetTypeInfo = {
    detect(new ByteArrayInputStream(buffer), fileUrl)
  }

  private def detectCharset(stream: InputStream, formats: Queue[FileType]): String = {
    val initialPos = getStreamPos(stream)
    // More than one format means the data sits inside decorators, so the charset is read from the
    // decoded bytes rather than the raw stream.
    val result = if (formats.size > 1) {
      val updatedStream = StreamDecorators.applyStreamPipeline(formats, stream)
      charsetDetector.detectCharset(updatedStream)
    } else {
      charsetDetector.detectCharset(stream)
    }
    seekStream(stream, initialPos)
    result
  }

  private def detectXlsx(xlsx: Boolean, stream: InputStream, formats: Queue[FileType], fileUrl: String): XlsxTypeInfo = {
    val detector = new XlsxDetector(xlsx)
    if (formats.size > 1) {
      val updatedStream = StreamDecorators.applyStreamPipeline(formats, stream)
      detector.detect(updatedStream, fileUrl)
    } else {
      detector.detect(stream, fileUrl)
    }
  }

  /**
   * Each detector pass consumes its wrapper, so the raw stream is rewound and the pipeline is
   * rebuilt for every pass.
   */
  private def getDetectorStreamAtStart(stream: InputStream,
                                       initialPos: Long,
                                       formats: Queue[FileType]): InputStream = {
    seekStream(stream, initialPos)
    if (formats.size > 1) StreamDecorators.applyStreamPipeline(formats, stream) else stream
  }

  private def detectCsv(stream: InputStream,
                        formats: Queue[FileType],
                        charset: String,
                        fileUrl: String,
                        secondTry: Boolean): CsvTypeInfo = {
    val initialPos = getStreamPos(stream)
    var updatedStream = getDetectorStreamAtStart(stream, initialPos, formats)
    val options = csvDetector.detectOptions(updatedStream, charset, secondTry, fileUrl)
    // Option detection used up the previous stream, so a fresh one from the start is needed.
    updatedStream = getDetectorStreamAtStart(stream, initialPos, formats)

    val result = try {
      csvDetector.detect(updatedStream, charset, fileUrl, options)
    } catch {
      // Try to parse without escape character (handle unnecessary escape character problem)
      case e: RuntimeException if Option(e.getMessage).exists(_.contains("invalid char between encapsulated token and delimiter")) =>
        // The retry keeps every detected option except the escape character.
        updatedStream = getDetectorStreamAtStart(stream, initialPos, formats)
        csvDetector.detect(updatedStream, charset, fileUrl, options.copy(escapeCharacter = None))
    }
    seekStream(stream, initialPos)
    result
  }

  /**
   * Example: if the first pass finds decorator format D, the second pass reads through D's
   * pipeline and might find CSV, giving Queue(D, CSV). Recursion stops at the first format that is
   * not in SupportedStreamDecorators.
   */
  @tailrec
  private def detectFormat(file: String, original: InputStream, formats: Queue[FileType] = Queue.empty): Queue[FileType] = {
    val initialPos = getStreamPos(original)
    val updatedStream = StreamDecorators.applyStreamPipeline(formats, original)
    val format = formatDetector.detectFormat(updatedStream, file)
    seekStream(original, initialPos)
    val updatedQueue = formats.enqueue(format)

    if (!StreamDecorators.SupportedStreamDecorators.contains(format)) updatedQueue else detectFormat(file, original, updatedQueue)
  }
}
