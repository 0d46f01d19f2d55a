/*
 * Recognizes a dataset stored on a Hadoop file system and turns it into a graph node together with
 * size, block size and file-count figures. recognize lists the file statuses for the URL and opens
 * the first file twice through withFileStream: once to detect formats and whether the URL is a
 * directory, and once to estimate size and count files. createNode then checks that the base
 * format maps to a node type and runs preprocessResult. That step either switches CSV reading to
 * the dorralin implementation or renames the file so its name carries the detected format
 * extensions. The companion object holds the default block size and the fold that builds the
 * extended name.
 */
package com.dorralin.dssetl.common.detectors

import java.io.InputStream

import com.dorralin.dssetl.common.datasets._
import com.dorralin.dssetl.common.detectors.DetectorCommons.{InputNodeMapping, resolveNodeProperties}
import com.dorralin.dssetl.common.exceptions._
import com.dorralin.dssetl.common.utils.HdfsUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileStatus, FileSystem, Path}
import org.apache.hadoop.security.AccessControlException

import scala.collection.immutable.Queue
import scala.util.control.NonFatal

class HdfsInputNodeRecognizer(hadoopConfig: Configuration) extends InputNodeRecognizer {
  private val datasetRecognizer = new DatasetRecognizer

  /**
   * Throws DssFileNotFoundException on an empty listing, so later code can use statuses.head and
   * statuses(0) without checks.
   */
  private def getFileStatuses(fileUrl: String, hadoopFs: FileSystem): Array[FileStatus] = {
    val statuses = HdfsUtils.listFiles(hadoopFs, fileUrl)
    if (statuses.isEmpty) throw new DssFileNotFoundException(s"File $fileUrl was not found.", fileUrl)
    statuses
  }

  /**
   * Opens only the first listed file and passes its stream and the number of listed files to f,
   * closing the stream whether f returns or throws. AccessControlException, or any non-fatal error
   * whose message contains "Permission denied", becomes DssPermissionDeniedException for that
   * path; other errors propagate unchanged.
   */
  private def withFileStream[T](statuses: Array[FileStatus], hadoopFs: FileSystem)(f: (InputStream, Int) => T): T = {
    val path = statuses.head.getPath
    // Kept as an Option so the finally block closes only a stream that was actually opened.
    var stream: Option[InputStream] = None
    try {
      stream = Some(hadoopFs.open(path))
      f(stream.orNull, statuses.length)
    } catch {
      case _: AccessControlException =>
        throw new DssPermissionDeniedException(path.toString)
      case NonFatal(e) if Option(e.getMessage).exists(_.contains("Permission denied")) =>
        throw new DssPermissionDeniedException(path.toString)
    } finally {
      stream.foreach(_.close())
    }
  }

  /**
   * Directories keep their URL; a single file gets the extensions built by the companion's fold.
   */
  private def updateFileName(formats: Queue[FileType.FileType], fileUrl: String, isDirectory: Boolean): String = {
    if (isDirectory) fileUrl else HdfsInputNodeRecognizer.updateDatasetName(fileUrl, formats)
  }

  private def preprocessResult(result: DatasetTypeInfo,
                               fileUrl: String,
                               isDirectory: Boolean,
                               isRenamingSupported: Boolean,
                               hadoopFs: FileSystem): (DatasetTypeInfo, String) = {
    def csvInfoWithDorraLinImpl(info: Option[CsvTypeInfo]): Option[CsvTypeInfo] = {
      info match {
        case Some(csv) =>
          val updatedCsv = csv.copy(useDorralinCsvImpl = true)
          Some(updatedCsv)
        case None => None
      }
    }

    // updated fileName according to the detected formats
    val updatedUrl = updateFileName(result.formats, fileUrl, isDirectory)
    val isPlainFormat = result.formats.size == 1
    val isZip = result.formats.contains(FileType.ZIP)
    val isTar = result.formats.contains(FileType.TAR) || result.formats.contains(FileType.TGZ)
    val isArchive = isTar || isZip
    // Renaming is considered only when more than one format was detected and the extended name
    // differs; with a single format it is never required.
    val isRenamingRequired = if (!isPlainFormat) updatedUrl != fileUrl else false
    // Archives, and names that would need renaming when renaming is not allowed, are read with the
    // dorralin CSV implementation instead of being renamed.
    val useDorraLinCsvReader = isArchive || (isRenamingRequired && !isRenamingSupported)

    val newDatasetTypeInfo = if (useDorraLinCsvReader) {
      // using the dorralin csv reader because renaming is not supported
      // or because file is archived
      result.copy(
        formats = result.formats,
        csvInfo = csvInfoWithDorraLinImpl(result.csvInfo))
    } else result
    // Read back from the result, so a csvInfo that already carried the flag also skips renaming.
    val useDorraLinCsv = newDatasetTypeInfo.csvInfo.exists(_.useDorralinCsvImpl)

    // rename the file so that its name matches the detected formats
    val resultUrl = if (!useDorraLinCsv && isRenamingRequired) {
      // A false return from rename aborts detection with DssDetectionFailedException, naming the
      // target URL as the reason.
      if (!hadoopFs.rename(new Path(fileUrl), new Path(updatedUrl))) {
        val reason = s"unable to rename it to $updatedUrl"
        throw new DssDetectionFailedException(s"Detection failed for file $fileUrl: $reason.", fileUrl, reason)
      }
      updatedUrl
    } else fileUrl

    (newDatasetTypeInfo, resultUrl)
  }

  /**
   * DssCommonException subclasses pass through as they are; other non-fatal errors are wrapped,
   * with "null" standing in for a missing message.
   */
  private def recognizeDataset(stream: InputStream, fileUrl: String): DatasetTypeInfo = {
    try {
      datasetRecognizer.detect(stream, fileUrl)
    } catch {
      case e: DssCommonException => throw e
      case NonFatal(e) =>
        val message = Option(e.getMessage).getOrElse("null")
        throw new DssDetectionFailedException(s"Detection failed for file $fileUrl: $message.", fileUrl, message)
    }
  }

  private def createNode(datasetType: DatasetTypeInfo,
                         fileUrl: String,
                         isDirectory: Boolean,
                         isRenamingSupported: Boolean,
                         hadoopFs: FileSystem): GraphNode = {

    // The last detected format is the base one, and it is checked against InputNodeMapping before
    // preprocessResult runs, so an unsupported type fails before any rename.
    val baseFormat = datasetType.formats.last
    if (!InputNodeMapping.contains(baseFormat)) {
      throw new DssUnsupportedDatasetTypeException(s"Invalid base format $baseFormat", baseFormat.toString)
    }

    val (updatedResult, resultUrl) = preprocessResult(datasetType, fileUrl, isDirectory, isRenamingSupported, hadoopFs)

    val properties = resolveNodeProperties(baseFormat, resultUrl, updatedResult.formats, updatedResult.csvInfo,
      updatedResult.xlsxInfo)
    GraphNode(InputNodeMapping(baseFormat), properties)
  }

  /**
   * Sums the lengths of all listed files and triples the total when the first file name contains
   * any listed extension anywhere in it; for example, files of 10 and 20 bytes whose first is
   * "x.parquet" give 90.
   */
  private def estimateSize(statuses: Array[FileStatus]): Long = {
    val fsSize = statuses.map(_.getLen).sum
    val fileName = statuses(0).getPath.getName
    val formats = List(".bzip2", ".zip", ".gz", ".tgz", ".tar.gz", ".tar", ".avro", ".parquet", ".orc")
    val isCompressed = formats.exists(fileName.contains(_))
    val compressionRatio = 3
    if (isCompressed) fsSize * compressionRatio else fsSize
  }

  /**
   * Wraps the stream in the decoders for the detected formats, then counts the files inside.
   */
  private def getNumFiles(stream: InputStream, formats: Queue[FileType.FileType]): Int = {
    val updatedStream = StreamDecorators.applyStreamPipeline(formats, stream)
    StreamDecorators.countFiles(updatedStream)
  }

  override def recognize(fileUrl: String, isRenamingSupported: Boolean): NodeRecognitionResult = {
    val hadoopFs: FileSystem = new Path(fileUrl).getFileSystem(hadoopConfig)

    val statuses = getFileStatuses(fileUrl, hadoopFs)
    // The stream from this first pass is closed before the second pass reopens the file from its
    // start.
    val (isDirectory, datasetInfo) = withFileStream(statuses, hadoopFs) { case (stream, numFiles) =>
      // we have a directory if there is more than one file, or the url names a folder
      val isDir = numFiles > 1 || hadoopFs.isDirectory(new Path(fileUrl))
      val result = recognizeDataset(stream, fileUrl)
      (isDir, result)
    }
    val (estimatedSize, detectedNumOfFiles) = withFileStream(statuses, hadoopFs) { case (stream, numFiles) =>
      val formats = datasetInfo.formats
      val size = estimateSize(statuses)
      // A listing of several files supplies the count directly; otherwise the single file's
      // contents are counted, so an archive reports its entries.
      val numOfFiles = if (numFiles > 1) numFiles else getNumFiles(stream, formats)
      (size, numOfFiles)
    }
    val node = createNode(datasetInfo, fileUrl, isDirectory, isRenamingSupported, hadoopFs)

    // Unlike the estimate, this is the raw on-disk total.
    val actualSize = statuses.map(_.getLen).sum
    val blockSize = statuses.headOption.map(_.getBlockSize)
      .getOrElse(hadoopConfig.getLong("dfs.blocksize", HdfsInputNodeRecognizer.DefaultBlockSize))
    NodeRecognitionResult(node, estimatedSize, actualSize, blockSize, detectedNumOfFiles)
  }
}

object HdfsInputNodeRecognizer {
  private val DefaultBlockSize = 128L * 1024 * 1024

  /**
   * Folds over the formats in reverse, so the last format's extension is appended first; for
   * example, "data" with Queue(GZIP, CSV) becomes "data.csv", then "data.csv.gz". Formats without
   * a case leave the name unchanged.
   */
  private def updateDatasetName(original: String, formats: Queue[FileType.FileType]): String = {
    formats.reverse.foldLeft(original)((fileName: String, format: FileType.FileType) => {
      // append the extension of each detected format that the name does not already carry
      format match {
        case FileType.BZIP2 if !fileName.endsWith(".bzip2") && !fileName.endsWith(".bz2") => fileName + ".bz2"
        case FileType.ZIP if !fileName.endsWith(".zip") => fileName + ".zip"
        case FileType.GZIP if !fileName.endsWith(".gz") && !fileName.endsWith(".gzip") => fileName + ".gz"
        case FileType.TGZ if !fileName.endsWith(".tgz") && !fileName.endsWith(".tar.gz") => fileName + ".tgz"
        case FileType.TAR if !fileName.contains(".tar") => fileName + ".tar"
        case FileType.CSV if !fileName.contains(".csv") => fileName + ".csv"
        case _ => fileName
      }
    })
  }
}
