/*
 * Joins several Hadoop files into one InputStream, opening each lazily when the base class asks
 * for the next stream. Files are read in array order, and each opened stream is wrapped by the
 * decorator pipeline. The file iterator is the only state, so the files are walked once.
 */
package com.dorralin.dssetl.common.utils

import java.io.InputStream

import com.dorralin.dssetl.common.datasets.FileType.FileType
import com.dorralin.dssetl.common.datasets.StreamDecorators
import com.dorralin.dssetl.common.datasets.StreamDecorators.pipelineFromString
import com.dorralin.dssetl.common.utils.BaseMultiFileInputStream.OnSwitchStreamCallback
import org.apache.hadoop.fs.{FileStatus, FileSystem}

import scala.collection.immutable.Queue

/**
  * Creates a joined input stream of all the files/streams passed.
  *
 * @param onSwitchStreamCallback callback to execute when switching streams.
  */
class MultipartInputStream(
    fs: FileSystem,
    files: Array[FileStatus],
    pipeline: Queue[FileType] = Queue.empty,
    onSwitchStreamCallback: Option[OnSwitchStreamCallback]
) extends BaseMultiFileInputStream(onSwitchStreamCallback) {

  def this(fs: FileSystem, files: Array[FileStatus], formats: String) = {
    this(fs, files, pipelineFromString(formats), None)
  }

  /**
   * Single-pass cursor; the array order, e.g. listFiles' sorting, is the read order.
   */
  private val currentFileIterator = files.iterator

  override protected def hasStreams: Boolean = currentFileIterator.hasNext

  /**
   * Call only after hasStreams returns true, since next() on an exhausted iterator throws
   * NoSuchElementException.
   */
  override protected def nextStream: InputStream = {
    val nextFile = currentFileIterator.next()
    val stream = fs.open(nextFile.getPath)
    StreamDecorators.applyStreamPipeline(pipeline, stream)
  }
}
