package com.dorralin.dssetl.common.datasets

import java.io.InputStream
import java.util.zip.GZIPInputStream

import com.dorralin.dssetl.common.datasets.FileType.FileType
import com.dorralin.dssetl.common.utils.BaseMultiFileInputStream.OnSwitchStreamCallback
import com.dorralin.dssetl.common.utils.{BaseMultiFileInputStream, RejectedAcceptedListNameFilter}
import org.apache.commons.compress.archivers.{ArchiveEntry, ArchiveInputStream}
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream

import scala.collection.immutable.Queue

/**
  * Object holding functions that could be applied to input stream according to the file type
  */
object StreamDecorators {

  private val fileFilter = RejectedAcceptedListNameFilter.defaultFilter

  private def isEntryApplicable(name: String, isDirectory: Boolean): Boolean = {
    !isDirectory && fileFilter.accept(name)
  }

  class MultiFileArchiveInputStream(base: ArchiveInputStream[_ <: ArchiveEntry],
                                    onSwitchStreamCallback: Option[OnSwitchStreamCallback]
                                   ) extends BaseMultiFileInputStream(onSwitchStreamCallback) {

    private var hasEntries = true

    final def jumpToNextEntry: ArchiveEntry = {

      // get next applicable entry (non-folder and matching pattern)
      // in case of non-applicable entry try next one
      // in case of no more entries - return null
      var entry: ArchiveEntry = null
      do {
        // Directories and names rejected by the filter are skipped. A null entry means the archive
        // has no more entries.
        entry = base.getNextEntry
      } while (entry != null && !isEntryApplicable(entry.getName, entry.isDirectory))

      hasEntries = entry != null
      entry
    }

    /**
     * False once the archive has no entry left.
     */
    override protected def hasStreams: Boolean = hasEntries

    override protected def nextStream: InputStream = {
      jumpToNextEntry
      // Returns the archive stream itself; after getNextEntry it reads only the bytes of the entry
      // just reached.
      base
    }

    /**
     * Every stream handed out is the same base archive stream, so closing it on a switch would
     * close the whole archive.
     */
    override protected val closePrevious: Boolean = false
  }

  private def decorateStream(decorator: InputStream => InputStream)(original: InputStream): InputStream =
    decorator(original)

  /**
   * Counting walks every remaining entry, so the archive is left exhausted afterwards. Any stream
   * that is not a multi-file archive counts as one file.
   */
  def countFiles(stream: InputStream): Int = {
    stream match {
      case multi: MultiFileArchiveInputStream => {
        var counter = 0
        while (multi.jumpToNextEntry != null) {
          counter += 1
        }
        counter
      }
      case _ => 1
    }
  }

  private def zipDecorator(onSwitchStreamCallback: Option[OnSwitchStreamCallback])(stream: InputStream): InputStream =
    new MultiFileArchiveInputStream(new ZipArchiveInputStream(stream), onSwitchStreamCallback)

  private def tarDecorator(onSwitchStreamCallback: Option[OnSwitchStreamCallback])(stream: InputStream): InputStream = {
    // Forwards only close and the read calls, so mark, reset, skip and available fall back to the
    // InputStream defaults. markSupported reports false to match.
    val noMarkStream = new InputStream() {
      override def markSupported() = false

      override def close(): Unit = stream.close()

      override def read(): Int = stream.read()

      override def read(b: Array[Byte]): Int = stream.read(b)

      override def read(b: Array[Byte], off: Int, len: Int): Int = stream.read(b, off, len)
    }
    new MultiFileArchiveInputStream(new TarArchiveInputStream(noMarkStream), onSwitchStreamCallback)
  }

  private def streamDecoratorMappings(onSwitchStreamCallback: Option[OnSwitchStreamCallback]):
      PartialFunction[FileType, InputStream => InputStream] = {
    case FileType.GZIP => decorateStream(new GZIPInputStream(_))
    case FileType.ZIP => decorateStream(zipDecorator(onSwitchStreamCallback))
    // With true, reading continues through concatenated bzip2 streams, as parallel compressors
    // write them.
    case FileType.BZIP2 => decorateStream(new BZip2CompressorInputStream(_, true))
    case FileType.TAR => decorateStream(tarDecorator(onSwitchStreamCallback))
    // Gzip is decoded first, then the result is read as tar.
    case FileType.TGZ => decorateStream(s => tarDecorator(onSwitchStreamCallback)(new GZIPInputStream(s)))
  }

  private def applyStreamPipeline(pipeline: Queue[FileType],
                                  stream: InputStream,
                                  onSwitchStreamCallback: Option[OnSwitchStreamCallback]): InputStream = {

    val mappings = streamDecoratorMappings(onSwitchStreamCallback)
    // Types with no mapping are dropped silently. An empty result returns the original stream
    // unchanged.
    val decorators = pipeline.collect(mappings)
    // The first type in the queue wraps the raw stream and the last one ends up outermost.
    decorators.foldLeft(stream){(stream, dec) => dec(stream)}
  }

  val SupportedStreamDecorators = Set(FileType.GZIP, FileType.ZIP, FileType.BZIP2, FileType.TAR, FileType.TGZ)

  /**
    * Creates chained stream according to the order of decorating functions
    *
    * @param pipeline queue of file types, outermost first, as detection lists them
    *                 (e.g. queue for file "file.zip.gzip" should be: {GZIP, ZIP}
    * @param stream   original stream to decorate
    * @return if any matching function has been found, decorated stream
    *         with all matching function applied else original stream
    */
  def applyStreamPipeline(pipeline: Queue[FileType], stream: InputStream): InputStream =
    applyStreamPipeline(pipeline, stream, onSwitchStreamCallback = None)

  /**
    * Creates chained stream according to the order of decorating functions
    *
    * @param pipeline queue of file types, outermost first, as detection lists them
    *                 (e.g. queue for file "file.zip.gzip" should be: {GZIP, ZIP}
    * @param stream   original stream to decorate
    * @param onSwitchStreamCallback callback to be called on every stream switch
    * @return if any matching function has been found, decorated stream
    *         with all matching function applied else original stream
    */
  def applyStreamPipeline(pipeline: Queue[FileType],
                          stream: InputStream,
                          onSwitchStreamCallback: OnSwitchStreamCallback): InputStream =
    applyStreamPipeline(pipeline, stream, onSwitchStreamCallback = Some(onSwitchStreamCallback))

  def pipelineFromSeq(pipeline: Seq[String]): Queue[FileType] =
    Queue(pipeline.map(p => FormatMapping.fromTypeName(p.trim)): _*)

  def pipelineFromString(pipeline: String): Queue[FileType] =
    // A blank string yields an empty queue, so no type lookup is done for an empty name.
    if (pipeline.trim.nonEmpty) pipelineFromSeq(pipeline.split(",")) else Queue.empty

}
