package com.dorralin.dssetl.common.utils

import java.util.regex.Pattern

import org.apache.hadoop.fs.{Path, PathFilter}

/**
 * Patterns must match the whole name, since matches is used rather than find.
 */
class RejectedAcceptedListNameFilter(
    rejectedListPatterns: Seq[Pattern],
    acceptedListPatterns: Seq[Pattern]
) extends PathFilter {
  override def accept(path: Path): Boolean = accept(path.getName)

  def accept(fileName: String): Boolean = {
    // The accepted list wins over the rejected list: _metadata matches the underscore rejection
    // rule but still passes. A name matching neither list passes too.
    isAccepted(fileName) || !isRejected(fileName)
  }

  def isAccepted(fileName: String): Boolean = {
    acceptedListPatterns.exists(_.matcher(fileName).matches)
  }

  def isRejected(fileName: String): Boolean = {
    rejectedListPatterns.exists(_.matcher(fileName).matches)
  }
}

object RejectedAcceptedListNameFilter {

  val DefaultAcceptedFiles = Seq(
    Pattern.compile("(.*\\/)?_metadata"), // .parquet metadata
    Pattern.compile("(.*\\/)?_common_metadata"), // .parquet metadata
    Pattern.compile(
      "^(?!.*\\._.*)(.*\\/)?(\\.[^\\.]+){2,}(?<!\\.crc)$"
    ), // files with double extension, e.g. filename.csv.zip
    Pattern.compile(
      "^(?!.*\\._.*)(.*\\/)?_.*(\\.[^\\.]+){1,}(?<!\\.crc)$"
    ) // Spark output files
  )

  val DefaultRejectedFiles = Seq(
    Pattern.compile(".*[/]\\._[^\\./]+$"), // Mac's AppleDouble files
    Pattern.compile("^(.*\\/)?_.*"), // Special files in general, e.g. _SUCCESS
    Pattern.compile(
      "^(.*\\/)?\\..*"
    ), // Special UNIX files (hidden files and etc.)
    Pattern.compile(".*\\.crc$") // Hadoop checksum files
  )

  val defaultFilter =
    new RejectedAcceptedListNameFilter(DefaultRejectedFiles, DefaultAcceptedFiles)

}
