package com.dorralin.dssetl.lib.utils.partitioner

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.security.DigestOutputStream
import java.security.MessageDigest
import java.util.UUID

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileStatus
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.hadoop.io.IOUtils
import org.apache.spark.sql.catalyst.catalog.ExternalCatalogUtils

import scala.collection.mutable.ListBuffer
import scala.util.Failure
import scala.util.Success
import scala.util.Try
import scala.util.matching.Regex

/**
  * File merger is responsible for merging small files into a bigger single file.
  * The source files may follow a partition hierarchy created by Spark.
  * For example, we have a source data set partitioned by column Col. Unique values in that column are A,B,C,D
  * This column has a low cardinality, so the source data directory gets 4 nested subdirectories for each
  * unique value
  * /tmp/source/
  * /tmp/source/Col=A
  * /tmp/source/Col=B
  * /tmp/source/Col=C
  * /tmp/source/Col=D
  * Moreover, each of partitions has multiple files
  * ls /tmp/source/Col=A/
  * _SUCCESS
  * part-72dfed0b-48b0-4513-9a6f-eb26da3ca11c.csv
  * part-88e3a4d6-af8f-4b3f-950d-595692b88785.csv
  * part-d1df45c5-f52d-42e3-9972-1bd1f9436622.csv
  *
  * Each merge produces one merged file and places it in the base directory.
  * The merged file is named by a unique ID (uuid) to make sure the file does not exist yet
  *
  * @param defaultFS  Default file system
  * @param baseDir    Base directory to merge files
  * @param hasHeader  Whether the data files start with a header line
  */
class FileMerger(defaultFS: String, baseDir: String, hasHeader: Boolean) extends java.io.Serializable {
  /**
   * Not serialized; getConf rebuilds it lazily on whichever JVM runs the merge.
   */
  @transient var hadoopConf: Configuration = _
  /**
   * Only Spark part files ending in .csv are merged, so _SUCCESS and other files are neither
   * copied nor deleted one by one.
   */
  val sourceDataPattern: Regex = """^part-.*\.csv$""".r

  def getConf: Configuration = {
    // Option also covers the null left after deserialization.
    if (Option(hadoopConf).isEmpty) {
      hadoopConf = new Configuration()
      hadoopConf.set("fs.defaultFS", defaultFS)
      // This buffer size is also used by IOUtils.copyBytes in handleSourceDir.
      hadoopConf.setInt("io.file.buffer.size", 10 * 1024 * 1024) // 10Mb buffer size
    }
    hadoopConf
  }

  /**
    * Get file system from base path
    *
    * @return file system
    *
    */
  def getFileSystem(path: String): FileSystem = {
    new Path(path).getFileSystem(getConf)
  }

  /**
    * Method to merge files in partition.
    *
    * @param partitionParams partition parameters
    * @return result of merge operation
    */
  def merge(partitionParams: PartitionParams): MergedFile = {
    merge(Option(partitionParams))
  }

  /**
    * Merge files to big ones.
    * If partition parameters were provided, merges partitioned files
    *
    * @param partitionParams optional partition parameters
    * @return result of merge operation
    */
  def merge(partitionParams: Option[PartitionParams] = None): MergedFile = {
    val base = new Path(baseDir)
    // Temporary file name to produce
    val tempFile = new Path(base, UUID.randomUUID.toString)
    // Source directory to merge
    val srcDir = partitionParams match {
      case None =>
        // Not partitioned, copy from base directory
        base
      case Some(params) =>
        // Partitioned, copy from partition directory
        ExternalCatalogUtils.generatePartitionPath(params.spec, params.columns, base)
    }
    val fs: FileSystem = getFileSystem(baseDir)
    val fileHash = copyMerge(fs, srcDir, tempFile)
    val fileLength = fs.getFileStatus(tempFile).getLen
    MergedFile(tempFile.toString, fileHash, fileLength)
  }

  /**
   * The strings must match exactly: a merged file written directly into the source directory means
   * that directory must be kept.
   */
  def isMergeToSourceDir(srcDir: Path, dstFile: Path): Boolean = {
    dstFile.getParent.toString == srcDir.toString
  }

  /*
    Handles header reading when data has header.
    Reads the header and shifts position by header length
    Returns number of bytes to shift stream, so files can be read, no seek otherwise.
   */
  def handleHeaderSeek(srcFS: FileSystem, path: Path): Long = {
    val header: Option[String] = if (hasHeader) {
      val stream = srcFS.open(path)
      // ISO-8859-1 reads each byte as one character, so the header's length is its encoded length.
      val reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.ISO_8859_1))
      val header = reader.readLine()
      reader.close()
      stream.close()
      // readLine gives null for an empty file, which yields None and a seek of 0.
      Option(header)
    } else {
      None
    }
    header match {
      // For example, a header "a,b,c" with a "\n" separator gives 6. This equals the byte offset
      // only for lines that end in this JVM's separator.
      case Some(value) => value.length + System.lineSeparator().length
      case _ => 0
    }
  }

  /*
   * Copy merge files to produced tempFile
   * Returns hash sum of merged file
   */
  def copyMerge(fs: FileSystem, srcDir: Path, dstFile: Path): String = {
    // Refuses rather than overwrites, even though a UUID name rarely collides.
    if (fs.exists(dstFile)) {
      throw DssMergeFilesException(s"Target $dstFile already exists")
    }

    if (!fs.isDirectory(srcDir)) {
      throw DssMergeFilesException("Can not merge files, as source " +
        s"${srcDir.toString} is not directory")
    }

    handleSourceDir(fs, srcDir, dstFile)
  }

  /*
   * Handles copy merge of source data dir.
   * Deletes source data directory after copy merge is done
   * Returns hash sum of a merged file
   */
  def handleSourceDir(fs: FileSystem, srcDir: Path, dstFile: Path): String = {
    // Store full file statuses. Need it to delete files after merge (if merge to the same dir)
    val fileBuffer = ListBuffer[FileStatus]()
    var isFirstFile = true
    var seek: Long = 0
    // The hash is taken over the bytes as they are written, so the merged file never needs a
    // second read.
    val mergedOutputStream = new DigestOutputStream(fs.create(dstFile), MessageDigest.getInstance("SHA-256"))
    Try {
      fs.listStatus(srcDir)
        .filter(fileStatus => sourceDataPattern.findFirstIn(fileStatus.getPath.getName).nonEmpty)
        .sortBy(_.getPath.getName) // Merge files in alphabetical order
        .collect {
          case file if file.isFile =>
            // The first file is copied whole, keeping its header. Later files skip the header
            // length measured on the first file, so all files must share the same header.
            val inputStream = if (isFirstFile) {
              seek = handleHeaderSeek(fs, file.getPath)
              isFirstFile = false
              fs.open(file.getPath)
            } else {
              val tmpStream = fs.open(file.getPath)
              tmpStream.seek(seek)
              tmpStream
            }

            Try {
              // false leaves both streams open, so the output can take the next file; the input is
              // closed just below, or before the error.
              IOUtils.copyBytes(inputStream, mergedOutputStream, getConf, false)
            }
            .getOrElse { inputStream.close(); throw DssMergeFilesException(s"Failed to copy ${file.getPath.getName} to ${dstFile.getName}") }
            inputStream.close()
            fileBuffer.append(file)
        }
    }
    .getOrElse { mergedOutputStream.close(); throw DssMergeFilesException(s"Failed to merge ${srcDir.getName} to ${dstFile.getName}") }

    // Closing before the delete ensures the merged data is complete before any source goes away.
    mergedOutputStream.close()
    if (!handleClearSource(fs, srcDir, dstFile, fileBuffer)) {
      throw DssMergeFilesException(s"Failed to delete source files after merge of ${srcDir.getName} to ${dstFile.getName}")
    }

    // The SHA-256 digest prints as 64 lowercase hex characters.
    mergedOutputStream.getMessageDigest.digest().map("%02x".format(_)).mkString
  }

  /*
   * Handles deletion of source files after copy merge is done.
   * Deletes the merged source files, or the whole source directory
   */
  def handleClearSource(srcFS: FileSystem, srcDir: Path, dstFile: Path, fileBuffer: ListBuffer[FileStatus]): Boolean = {
    if (isMergeToSourceDir(srcDir, dstFile)) {
      // map runs every delete before forall checks the results, so one failed delete does not stop
      // the rest.
      fileBuffer.map(status => {
        Try {
          srcFS.delete(status.getPath, false)
        } match {
          case Success(value) => value
          case Failure(e) => throw DssMergeFilesException(s"Can not delete source files after merge: ${e.getMessage}")
        }
      }).forall(result => result)
    } else {
      // This recursive delete also removes files the pattern skipped.
      srcFS.delete(srcDir, true)
    }
  }
}
