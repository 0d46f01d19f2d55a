/*
 * Lists the direct entries of one directory, keeping only plain files or only subdirectories,
 * without descending further.
 */
package com.dorralin.dssetl.lib.utils

import java.io.File

/**
  * Various file helpers.
  */
object FileUtils {

  def getListOfFiles(directoryName: String): Array[File] = {
    new File(directoryName).listFiles.filter(_.isFile)
  }

  def getListOfSubDirectories(directoryName: String): Array[File] = {
    (new File(directoryName)).listFiles.filter(_.isDirectory)
  }
}
