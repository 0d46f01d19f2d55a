package com.dorralin.dssetl.common.detectors

import java.io.{ByteArrayInputStream, IOException, InputStream}
import java.nio.{ByteBuffer, ByteOrder}

import com.dorralin.dssetl.common.datasets.FileType
import com.dorralin.dssetl.common.datasets.FileType.FileType
import com.dorralin.dssetl.common.exceptions.{DssDetectionFailedException, DssUnsupportedDatasetTypeException}
import com.fasterxml.jackson.core.{JsonFactory, JsonParseException, JsonToken}
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.tika.Tika

private[detectors] class FormatDetector {

  import FormatDetector._

  def detectFormat(stream: InputStream, fileUrl: String): FileType = {
    val buffer = DetectorCommons.getDetectionBatch(stream, FormatDetectionBatchSize)
    detectFormat(buffer, fileUrl)
  }

  def detectFormat(buffer: Array[Byte], fileUrl: String): FileType = {
    if (buffer.isEmpty) {
      val msg = "Archive is empty or does not contain dataset files"
      throw new DssDetectionFailedException(msg, fileUrl, msg)
    }

    if (isParquetBuffer(buffer)) FileType.PARQUET
    else if (isAvroBuffer(buffer)) FileType.AVRO
    else if (isOrcBuffer(buffer)) FileType.ORC
    else {
      val mimeType: FileType = runInitialDetection(buffer, fileUrl)
      mimeType match {
        case FileType.PLAIN => resolvePlainText(buffer)
        case FileType.TGZ => resolveTgz(buffer)
        case FileType.ZIP => resolveZip(buffer)
        case knownType => knownType
      }
    }
  }

  private def runInitialDetection(buffer: Array[Byte], fileUrl: String): FileType = {
    val detector = new Tika()
    val mimeTypeStr = detector.detect(buffer, fileUrl)
    if (!DetectorCommons.MimeTypesMapping.contains(mimeTypeStr)) {
      throw new DssUnsupportedDatasetTypeException(s"Unsupported type $mimeTypeStr", mimeTypeStr)
    }
    DetectorCommons.MimeTypesMapping(mimeTypeStr)
  }

  private def isParquetBuffer(buffer: Array[Byte]): Boolean = {
    val header: Array[Byte] = buffer.slice(0, ParquetMagicNumber.length)
    new String(header, "UTF-8") == ParquetMagicNumber
  }

  private def isAvroBuffer(buffer: Array[Byte]): Boolean = {
    val header: Array[Byte] = buffer.slice(0, AvroMagic.length)
    new String(header, "UTF-8") == AvroMagic
  }

  private def isOrcBuffer(buffer: Array[Byte]): Boolean = {
    val header: Array[Byte] = buffer.slice(0, OrcMagic.length)
    new String(header, "UTF-8") == OrcMagic
  }

  private def isXlsx(buffer: Array[Byte]): Boolean = {
    val fileNameLen = ByteBuffer
      .wrap(buffer.slice(XlsxFileNameLenOffset, XlsxFileNameLenOffset + XlsxFileNameLenSize))
      .order(ByteOrder.LITTLE_ENDIAN)
      .getShort
    val fileNameEnd = XlsxFileNameOffset + math.max(fileNameLen, XlsxFileMaxPrefixLen)
    val fileName = new String(buffer.slice(XlsxFileNameOffset, fileNameEnd))
    XlsxFilePrefixes.exists(fileName.startsWith(_))
  }

  private def isJsonBuffer(buffer: Array[Byte]): Boolean = {
    val factory = new JsonFactory()
    val parser = factory.createParser(buffer)

    try {
      parser.nextToken() match {
        case JsonToken.START_OBJECT => true
        case JsonToken.START_ARRAY => true
        case _ => false
      }
    }
    catch {
      case e: JsonParseException => false
    }
  }

  private def isTarBuffer(buffer: Array[Byte]): Boolean = {
    val tarArchiveInputStream = new TarArchiveInputStream(new ByteArrayInputStream(buffer))
    try
    {
      val entry = tarArchiveInputStream.getNextEntry
      Option(entry).isDefined
    }
    catch {
      case e: IOException => false
    }
  }

  private def resolvePlainText(buffer: Array[Byte]): FileType = if (isJsonBuffer(buffer)) FileType.JSON else FileType.CSV

  private def resolveTgz(buffer: Array[Byte]): FileType = if (isTarBuffer(buffer)) FileType.TAR else FileType.TGZ

  private def resolveZip(buffer: Array[Byte]): FileType = {
    //must be keep in actual state if change detection logic
    val minBufferSize = XlsxFileNameOffset + XlsxFileMaxPrefixLen
    if (buffer.length > minBufferSize && isXlsx(buffer)) FileType.XLSX else FileType.ZIP
  }
}

private[detectors] object FormatDetector {
  val ParquetMagicNumber = "PAR1"
  val FormatDetectionBatchSize: Int = 1024 * 100  //100kb
  val AvroMagic = "Obj\u0001"
  val OrcMagic = "ORC"
  val XlsxFileNameLenOffset = 26
  val XlsxFileNameLenSize = 2
  val XlsxFileNameOffset = 30
  val XlsxFileMaxPrefixLen = 30
  val XlsxFilePrefixes = Seq("[Content_Types]", "xl/", "_rels/", "docProps/")
}
