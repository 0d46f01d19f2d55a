/*
 * Expands a possibly globbed path into a sorted array of plain files, using the default name
 * filter both for the glob and for each directory listing. listFiles globs, hands the matches to
 * recursiveList to flatten directories, then sorts the result. Any IOException becomes a
 * DssInvalidPathException carrying the original path string.
 */
package com.dorralin.dssetl.common.utils

import java.io.IOException

import com.dorralin.dssetl.common.exceptions.DssInvalidPathException
import org.apache.hadoop.fs.{FileStatus, FileSystem, Path}

object HdfsUtils {

  private val pathFilter = RejectedAcceptedListNameFilter.defaultFilter

  private def recursiveList(
      hadoopFs: FileSystem,
      input: Array[FileStatus],
      depth: Int): Array[FileStatus] = {
    input.flatMap { status =>
      if (status.isDirectory) {
        // depth counts the directory levels still allowed; from listFiles' 3, a matched directory
        // and two levels below it are expanded, and a directory three levels below a match throws.
        if (depth > 0) {
          val nestedFiles = hadoopFs.listStatus(status.getPath, pathFilter)
          recursiveList(hadoopFs, nestedFiles, depth - 1)
        } else
          throw new DssInvalidPathException(
            "Not a file " + status.getPath.toString,
            status.getPath.toString
          )
      } else {
        Array(status)
      }
    }
  }

  def listFiles(hadoopFs: FileSystem, path: String): Array[FileStatus] = {
    try {
      val hdfsPath = new Path(path)

      val globFiles =
        // globStatus may return null instead of an array, so a path that matches nothing yields an
        // empty result rather than failing.
        Option(hadoopFs.globStatus(hdfsPath, pathFilter)).getOrElse(Array.empty[FileStatus])
      // Explicitly accepted files come first; otherwise order by full path
      recursiveList(hadoopFs, globFiles, 3).sortWith((first, second) => {
        val firstPath = first.getPath
        val secondPath = second.getPath
        val isFirstAccepted = pathFilter.isAccepted(firstPath.getName)
        val isSecondAccepted = pathFilter.isAccepted(secondPath.getName)
        // Files matched by an accepted-list pattern, such as _metadata, sort before all others;
        // within each group the order is lexicographic by full path.
        if (isFirstAccepted && isSecondAccepted || !isFirstAccepted && !isSecondAccepted) {
          firstPath.toString.compareTo(secondPath.toString) < 0
        } else {
          isFirstAccepted
        }
      })
    } catch {
      // Only I/O failures are rewrapped here.
      case e: IOException =>
        throw new DssInvalidPathException("Invalid path " + path, path)
    }
  }
}
