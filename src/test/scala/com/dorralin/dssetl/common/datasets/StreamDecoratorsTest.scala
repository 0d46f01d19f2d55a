package com.dorralin.dssetl.common.datasets

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.zip.GZIPOutputStream

import com.dorralin.dssetl.common.utils.BaseMultiFileInputStream.BasicOnSwitchStreamCallback
import org.apache.commons.compress.archivers.zip.{ZipArchiveEntry, ZipArchiveOutputStream}
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.apache.commons.io.IOUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class StreamDecoratorsTest {
  import StreamDecoratorsTest._

  @Test
  def archivesAreReadAsOneStreamOfTheirDataFiles(): Unit = {
    // A zip inside gzip, listed outermost first; the directory and the special files are skipped.
    val zipped = zip(Seq("a.csv" -> "1\n", "dir/" -> "", "_SUCCESS" -> "", ".hidden" -> "x", "dir/b.csv" -> "2\n"))
    val switched = new BasicOnSwitchStreamCallback
    val stream = StreamDecorators.applyStreamPipeline(StreamDecorators.pipelineFromString("gzip, zip"),
      new ByteArrayInputStream(gzip(zipped)), switched)
    assertEquals("1\n2\n", IOUtils.toString(stream, UTF_8))
    assertTrue(switched.read)
    assertEquals(2, StreamDecorators.countFiles(StreamDecorators.applyStreamPipeline(
      StreamDecorators.pipelineFromString("gzip,zip"), new ByteArrayInputStream(gzip(zipped)))))

    // An empty file between two others ends nothing.
    val tarred = tar(Seq("a.csv" -> "1\n", "empty.csv" -> "", "b.csv" -> "2\n"))
    assertEquals("1\n2\n", IOUtils.toString(StreamDecorators.applyStreamPipeline(
      StreamDecorators.pipelineFromString("tgz"), new ByteArrayInputStream(gzip(tarred))), UTF_8))
    // Two bzip2 streams one after the other, as parallel compressors write them
    assertEquals("1\n2\n", IOUtils.toString(StreamDecorators.applyStreamPipeline(
      StreamDecorators.pipelineFromString("bzip2"), new ByteArrayInputStream(bzip2("1\n") ++ bzip2("2\n"))), UTF_8))
    // No pipeline leaves the stream as it is.
    val plain = new ByteArrayInputStream(Array[Byte](1))
    assertSame(plain, StreamDecorators.applyStreamPipeline(StreamDecorators.pipelineFromString(" "), plain))
  }
}

object StreamDecoratorsTest {
  def zip(files: Seq[(String, String)]): Array[Byte] = {
    val bytes = new ByteArrayOutputStream()
    val out = new ZipArchiveOutputStream(bytes)
    files.foreach { case (name, text) =>
      out.putArchiveEntry(new ZipArchiveEntry(name))
      out.write(text.getBytes(UTF_8))
      out.closeArchiveEntry()
    }
    out.close()
    bytes.toByteArray
  }

  // A plain ustar archive, written by hand: commons-compress 1.26 needs a newer commons-lang3 than
  // Spark's to build a TarArchiveEntry from a name (reading one needs nothing more).
  def tar(files: Seq[(String, String)]): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    files.foreach { case (name, text) =>
      val data = text.getBytes(UTF_8)
      val header = new Array[Byte](512)
      def put(off: Int, s: String): Unit = System.arraycopy(s.getBytes(UTF_8), 0, header, off, s.length)
      put(0, name); put(100, "0000644"); put(108, "0000000"); put(116, "0000000")
      put(124, "%011o".format(data.length)); put(136, "00000000000"); put(156, "0"); put(257, "ustar"); put(263, "00")
      put(148, "        ")
      put(148, "%06o\u0000 ".format(header.map(_ & 0xff).sum))
      out.write(header); out.write(data); out.write(new Array[Byte]((512 - data.length % 512) % 512))
    }
    out.write(new Array[Byte](1024))
    out.toByteArray
  }

  def bzip2(text: String): Array[Byte] = {
    val bytes = new ByteArrayOutputStream()
    val out = new BZip2CompressorOutputStream(bytes)
    out.write(text.getBytes(UTF_8))
    out.close()
    bytes.toByteArray
  }

  def gzip(data: Array[Byte]): Array[Byte] = {
    val bytes = new ByteArrayOutputStream()
    val out = new GZIPOutputStream(bytes)
    out.write(data)
    out.close()
    bytes.toByteArray
  }
}
