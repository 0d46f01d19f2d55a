package com.dorralin.dssetl.lib.utils

import java.io.{BufferedWriter, File, FileWriter}
import java.nio.file.Files

import scala.sys.process._

/**
  * Set of helpers that involve Scala Processes invocations
  */
//scalastyle:off
object ProcessUtils {

  case class ProcessResult(isSuccess: Boolean, outMessage: String = "", errorMessage: String = "") {
    def isFail: Boolean = !isSuccess
  }

  private def isValidDirectory(path: String): Boolean = {
    // Rejects empty paths, the root, any path containing "..", and anything that is not an
    // existing directory.
    path.nonEmpty & path != "/" & new File(path).isDirectory & !path.contains("..")
  }

  private def normalizePath(path: String): String = {
    // normalize path, trim URI if present and any leading/trailing whitespaces
    path.replaceAll("^.+://", "").replaceAll("^\\s+", "").replaceAll("\\s+$", "")
  }

  /**
    * Classpath location of the shell script that merges partition files.
    * This code is intended for Unix-like systems only.
    */
  val RESOURCE_MERGER_SCRIPT: String = "/bin/process_partition.sh"

  /**
    * Copies the merger script from the resources into an executable temporary file.
    */
  private def extractScriptToTempFile(): File = {
    val source = getClass.getResource(RESOURCE_MERGER_SCRIPT)
    val stream = source.openStream()
    val content = try scala.io.Source.fromInputStream(stream).mkString finally stream.close()
    // createTempFile has already created the file, so the executable bit set next survives the
    // write.
    val tempScriptFile = new File(Files.createTempFile("process_partition-", ".sh").toAbsolutePath.toString)
    tempScriptFile.setExecutable(true)
    val bw = new BufferedWriter(new FileWriter(tempScriptFile))
    bw.write(content)
    bw.close()
    tempScriptFile
  }

  /**
    * Process files from the same directory with external script.
    *
    * @example {{{
    * ProcessUtils.mergePartition("/export/bigquery/partitions/", hasHeader=true)
    * }}}
    * @example {{{
    * ProcessUtils.mergePartition("/export/bigquery/partitions/", hasHeader=false)
    * }}}
    *
    * @param path      path to a directory with data exported by partitions
    * @param hasHeader true if resulting data should include header (note that header requires extra operation)
    * @return [[ProcessResult]] object
    */
  def mergePartition(path: String, hasHeader: Boolean): ProcessResult = {
    val outDir = normalizePath(path)
    if (isValidDirectory(outDir)) {
      // using stringBuffers as process logger collects either stdOut or stdErr messages in external thread
      val outMessage = new StringBuffer()
      val errorMessage = new StringBuffer()
      val logger = ProcessLogger((msg: String) => outMessage.append(msg), (msg: String) => errorMessage.append(msg))
      val tempScriptFile = extractScriptToTempFile()
      // The script gets the directory and "1" or "0" for the header. Only nonzero exit codes are
      // kept, so an empty failedExitCodes means success.
      val failedExitCodes: Seq[Int] = Seq(Seq(tempScriptFile.getAbsolutePath, outDir, if (hasHeader) "1" else "0")).
        map(cmd => cmd.!(logger)).
        filter(rc => rc != 0)
      // The ! call blocks until the script exits, so the file is no longer in use here.
      tempScriptFile.delete()
      ProcessResult(failedExitCodes.isEmpty, outMessage.toString, errorMessage.toString)
    } else ProcessResult(isSuccess = false, errorMessage = s"Invalid path provided: $path")
  }

  /**
    * Process files in all subdirectories.
    *
    * @param path      path to the root directory with data
    * @param hasHeader true if resulting data should include header (note that header requires extra operation)
    * @return [[ProcessResult]] that aggregates all result messages from all processes and reports all or nothing state.
    */
  def mergePartitions(path: String, hasHeader: Boolean): ProcessResult = {
    val rootPath = normalizePath(path)
    // Only immediate subdirectories are merged, never files in the root itself.
    val results = FileUtils.getListOfSubDirectories(rootPath)
      .map(dir => mergePartition(dir.getAbsolutePath, hasHeader))
    val allSucceeded = results.forall(r => r.isSuccess)
    val newLine = System.lineSeparator()
    // Messages are joined with line separators, one segment per subdirectory. isSuccess here comes
    // from r1 only. A root with no subdirectories merges nothing and succeeds.
    val merged = results.reduceOption((r1, r2) =>
      ProcessResult(r1.isSuccess, r1.outMessage + newLine + r2.outMessage,
        r1.errorMessage + newLine + r2.errorMessage)).getOrElse(ProcessResult(isSuccess = true))
    // Replaced so that any single failure fails the whole result.
    merged.copy(isSuccess = allSucceeded)
  }

}
