/*
 * Shared helpers for format detectors: they map detected MIME types to FileType values, build the
 * property map for an input node from a detected format and its detection info, and read a bounded
 * leading sample of a stream before rewinding it. The sampling helpers pair getStreamPos with
 * seekStream, so a caller can inspect the sample and still read the stream from where it was.
 * getStreamPos must run before any bytes are read, because on markable streams it sets the mark
 * that seekStream later resets to.
 */
package com.dorralin.dssetl.common.detectors

import com.dorralin.dssetl.common.datasets.FileType.FileType
import com.dorralin.dssetl.common.datasets.{FileType, FormatMapping}
import com.dorralin.dssetl.common.exceptions.{DssCsvDetectFailureException, DssUnsupportedDatasetTypeException, DssXlsDetectFailureException}

import java.io.{ByteArrayOutputStream, InputStream, InputStreamReader, OutputStreamWriter}

import org.apache.commons.io.IOUtils
import org.apache.hadoop.fs.Seekable

private[detectors] object DetectorCommons {

  /**
   * 4 MiB, that is 4,194,304 bytes, used as the default sample size.
   */
  val DefaultDetectionBatchSize: Int = 1024 * 1024 * 4

  /**
   * Tab-separated values are treated as CSV and HTML as PLAIN; several archive MIME aliases
   * collapse to one FileType.
   */
  val MimeTypesMapping: Map[String, FileType.Value] = Map(
    "application/json" -> FileType.JSON,
    "text/csv" -> FileType.CSV,
    "text/html" -> FileType.PLAIN,
    "text/tab-separated-values" -> FileType.CSV,
    "text/plain" -> FileType.PLAIN,
    "application/x-tika-msoffice" ->  FileType.XLS,
    "application/x-tika-ooxml" -> FileType.XLSX,
    "application/x-tika-ooxml-protected" -> FileType.XLSX,
    "application/x-tika-msworks-spreadsheet" -> FileType.XLS,
    "application/vnd.ms-excel.sheet.macroenabled.12" -> FileType.XLS,
    "multipart/x-gzip" -> FileType.GZIP,
    "application/x-gzip" -> FileType.GZIP,
    "application/gzip" -> FileType.GZIP,
    "application/x-gunzip" -> FileType.GZIP,
    "application/gzipped" -> FileType.GZIP,
    "application/gzip-compressed" -> FileType.GZIP,
    "application/x-compressed" -> FileType.GZIP,
    "application/x-compress" -> FileType.GZIP,
    "gzip/document" -> FileType.GZIP,
    "application/x-bzip2" -> FileType.BZIP2,
    "multipart/x-zip" -> FileType.ZIP,
    "application/zip" -> FileType.ZIP,
    "application/x-ustar" -> FileType.TAR,
    "application/x-tar" -> FileType.TAR,
    "application/tar" -> FileType.TAR,
    "multipart/x-tar" -> FileType.TAR,
    "application/x-gtar" -> FileType.TGZ,
    "application/vnd.ms-excel" -> FileType.XLS,
    "application/msexcel" -> FileType.XLS,
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> FileType.XLSX)

  /**
   * XLS and XLSX share the "xls" node; formats absent here, such as GZIP or ZIP, are what
   * getFormats reports.
   */
  val InputNodeMapping: Map[FileType.Value, String] = Map(
    FileType.CSV -> "csv",
    FileType.JSON -> "json",
    FileType.PARQUET -> "parquet",
    FileType.XLS -> "xls",
    FileType.XLSX -> "xls",
    FileType.AVRO -> "avro",
    FileType.ORC -> "orc")

  // Names of the formats that have no input node of their own
  def getFormats(formats: scala.collection.immutable.Queue[FileType.FileType]): List[String] = {
    // Keeps queue order, so a queue of GZIP then CSV yields only GZIP's mapped name.
    formats.filter{!InputNodeMapping.contains(_)}.map(FormatMapping.FormatMapping(_)).toList
  }

  def resolveNodeProperties(
    format: FileType,
    path: String,
    formats: scala.collection.immutable.Queue[FileType],
    csvInfo: Option[CsvTypeInfo],
    xlsInfo: Option[XlsxTypeInfo]): Map[String, Any] = {
    format match {
      case FileType.CSV =>
        // CSV without detection info fails here, carrying the path.
        val info = csvInfo.getOrElse(throw new DssCsvDetectFailureException(
          "The detection info for CSV was not found", path))
        val formatEntry = getFormats(formats)
        // In Map ++, entries from info replace an "inputPath" key of the same name, and
        // "pipelines" is added only when some format lacks its own node.
        Map(
          "inputPath" -> path
        ) ++ info.toMap ++ (if (formatEntry.isEmpty) Map() else Map("pipelines" -> formatEntry.mkString(",")))
      case FileType.XLS | FileType.XLSX =>
        val info = xlsInfo.getOrElse(throw new DssXlsDetectFailureException(
          "The detection info for XLS was not found", path))
        val formatEntry = getFormats(formats)
        Map(
          "inputPath" -> path
        ) ++ info.toMap ++ (if (formatEntry.isEmpty) Map() else Map("pipelines" -> formatEntry.mkString(",")))
      // These formats need no detection info, only the path.
      case FileType.JSON | FileType.PARQUET | FileType.AVRO | FileType.ORC =>
        Map("inputPath" -> path)
      // Any other format, such as PLAIN or GZIP, is rejected.
      case _ => throw new DssUnsupportedDatasetTypeException(
        s"Unexpected format ${format.toString}", format.toString)
    }
  }

  def getStreamPos(stream: InputStream): Long = {
    stream match {
      case fsis: Seekable => fsis.getPos
      // The Int.MaxValue read limit keeps the mark valid however much of the batch is read; the
      // position is reported as 0 because it is unknown.
      case markable if stream.markSupported() =>
        //some big  enough number
        markable.mark(Int.MaxValue)
        0L
      // Such a stream cannot be rewound, so seekStream does nothing and sampled bytes stay
      // consumed.
      case _ => 0L
    }
  }

  def seekStream(stream: InputStream, pos: Long): Unit = {
    stream match {
      case fsis: Seekable => fsis.seek(pos)
      // pos is ignored; the stream returns to the mark set in getStreamPos.
      case resetable if stream.markSupported() => resetable.reset()
      case _ =>
    }
  }

  def getDetectionBatch(stream: InputStream, batchSize: Long): Array[Byte] = {
    val initialPos = getStreamPos(stream)
    val outStream = new ByteArrayOutputStream()
    // Copies at most batchSize bytes from the current position, fewer if the stream ends first.
    IOUtils.copyLarge(stream, outStream, 0, batchSize)
    // toByteArray copies data in the internal buffer, so it's ok to close the stream
    val result = outStream.toByteArray
    outStream.close()
    seekStream(stream, initialPos)
    result
  }
  
  /**
   * Here batchSize counts decoded characters, not bytes, and the result is re-encoded as UTF-8, so
   * its length can differ from the bytes read.
   */
  def getDetectionBatchEncoding(stream: InputStream, batchSize: Long, charset: String): Array[Byte] = {
    val initialPos = getStreamPos(stream)
    val reader = new InputStreamReader(stream, charset)
    val outStream = new ByteArrayOutputStream()
    val outStreamWriter = new OutputStreamWriter(outStream, "utf-8")
    IOUtils.copyLarge(reader, outStreamWriter, 0, batchSize)
    // Closing the writer flushes its buffered output into outStream before the bytes are taken.
    outStreamWriter.close()
    val result = outStream.toByteArray
    seekStream(stream, initialPos)
    result
  }
}
