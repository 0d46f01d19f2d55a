/*
 * Loads a Java-serialized Spark ML Transformer from a file-system path and applies it to the
 * node's default input DataFrame. When isDRModel is set, the file is read as a bzip2-compressed
 * tar archive. The stream is then advanced to the entry named after "#" in modelPath, or to the
 * first file entry, before deserialization reads from it. For such archive models, process also
 * reads METADATA.json, and unless its target type is "Regression" the prediction column is
 * replaced by the second element of the probability vector. modelPath and isDRModel must be set
 * before process runs.
 */
package com.dorralin.dssetl.lib.nodes.processors

import java.io.{InputStream, ObjectInputStream, ObjectStreamClass}

import com.dorralin.dssetl.common.exceptions.{DssFileNotFoundException, DssInvalidPathException}
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node, ProcessorNode}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.store.{ModelMetadata, ModelMetadataJsonProtocol}
import org.apache.commons.compress.archivers.tar.{TarArchiveEntry, TarArchiveInputStream}
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import org.apache.hadoop.fs.{FSDataInputStream, Path}
import org.apache.spark.ml.Transformer
import org.apache.spark.ml.linalg.Vector
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.udf

import scala.annotation.tailrec
import scala.io.Source
import spray.json._

object ExternalModelProcessorNode {
  private val nodeName: String = "externalModel"
  def NodeName: String = nodeName

  /**
   * Skips entries while predicate holds and returns the first entry that fails it, leaving the tar
   * stream positioned at that entry's data; at end of archive it calls onEOF and returns null only
   * if onEOF does not throw.
   */
  @tailrec
  private def getNextEntryWhile(
    tarStream: TarArchiveInputStream,
    predicate: TarArchiveEntry => Boolean,
    onEOF: () => Unit): TarArchiveEntry = {
    val nextTarEntry = tarStream.getNextTarEntry

    if (nextTarEntry == null) {
      onEOF()
      nextTarEntry
    } else if (predicate(nextTarEntry)) {
      getNextEntryWhile(tarStream, predicate, onEOF)
    } else nextTarEntry
  }

  /**
   * Only one leading "./" is removed, so "././a" becomes "./a".
   */
  private def normalizeArchivePath(path: String): String =
  // ./METADATA.json and METADATA.json are the same
    if (path.startsWith("./")) path.substring(2)
    else path
}

class ExternalModelProcessorNode extends Node with ProcessorNode {
  import ExternalModelProcessorNode._

  /**
   * Everything after the first "#" names an archive entry, e.g. "m.tar.bz2#dir/model.bin".
   */
  var modelPath: String = _
  var isDRModel: Boolean = false

  override def exposedName: String = NodeName
  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("modelPath")
    helper.addBooleanParameter("isDRModel")
    helper.createDescriptor()
  }

  private def getFirstModelEntry(tarStream: TarArchiveInputStream): TarArchiveEntry = {
    // Find first file entry
    getNextEntryWhile(
      tarStream,
      entry => entry.isDirectory,
      () => throw new DssInvalidPathException("Failed to find files in the specified archive", modelPath))
  }

  /**
   * Entries are read in archive order, so the match is found only after all preceding entries are
   * skipped; names are compared after normalizeArchivePath on both sides.
   */
  private def getModelEntryByName(tarStream: TarArchiveInputStream, name: String): TarArchiveEntry = {
    val normalizedName = normalizeArchivePath(name)

    val entry = getNextEntryWhile(
      tarStream,
      entry => normalizeArchivePath(entry.getName) != normalizedName,
      () => throw new DssFileNotFoundException("Model file in archive was not found", modelPath)
    )

    if (entry.isDirectory) {
      throw new DssFileNotFoundException("The specified path is a directory, no file were found", modelPath)
    }
    entry
  }

  private def openModelFile(path: String, context: EtlExecutionContext): FSDataInputStream = {
    // A limit of 2 keeps just the text before the first "#", so "a/m.tar#x#y" opens "a/m.tar".
    val pathOnly = path.split("#", 2).head
    context.getFileSystem(pathOnly).open(new Path(pathOnly))
  }

  private def getModelStream(context: EtlExecutionContext): InputStream = {
    val path = modelPath.split("#", 2)
    val stream = openModelFile(modelPath, context)
    if (isDRModel) {
      val archFileStream = getArchFileStream(stream)
      // The located entry is discarded; returning archFileStream works because reads from a
      // TarArchiveInputStream yield the current entry's bytes.
      if (path.length == 1) {
        getFirstModelEntry(archFileStream)
      } else {
        getModelEntryByName(archFileStream, path(1))
      }
      archFileStream
    } else {
      stream
    }
  }

  private def loadTransformer(context: EtlExecutionContext): Transformer = {
    val stream = new ObjectInputStream(getModelStream(context)) {
      // Classes are looked up first through this node's class loader, falling back to the default
      // resolution when not found there.
      override def resolveClass(desc: ObjectStreamClass): Class[_] = {
        try {
          Class.forName(desc.getName, false, getClass.getClassLoader)
        } catch {
          case ex: ClassNotFoundException => super.resolveClass(desc)
        }
      }
    }
    try {
      // A non-Transformer object fails the cast with ClassCastException; the stream is closed
      // either way.
      stream.readObject().asInstanceOf[Transformer]
    } finally {
      stream.close()
    }
  }

  def getArchFileStream(baseStream: FSDataInputStream): TarArchiveInputStream =
    new TarArchiveInputStream(new BZip2CompressorInputStream(baseStream))

  private def getMetaFileStream(baseStream: FSDataInputStream, name: String): InputStream = {
    val archFileStream = getArchFileStream(baseStream)

    // Scans a freshly opened archive from its start; a match leaves the stream positioned at that
    // entry's contents.
    Iterator.continually(archFileStream.getNextEntry)
      .takeWhile(_ != null)
      .find(entry => normalizeArchivePath(entry.getName) == normalizeArchivePath(name)) match {
        case Some(entry: TarArchiveEntry) => archFileStream
        case _ => throw new DssInvalidPathException("no METADATA.json file in the path", modelPath)
    }
  }

  def loadMetadata(context: EtlExecutionContext): ModelMetadata = {
    import ModelMetadataJsonProtocol._
    // Opens modelPath again, separately from the model stream, so the archive is decompressed a
    // second time.
    val stream = getMetaFileStream(openModelFile(modelPath, context), "METADATA.json")
    try {
      Source.fromInputStream(stream).getLines.mkString("\n").parseJson.convertTo[ModelMetadata]
    } finally {
      stream.close()
    }
  }

  private def getProbabilityUDF = {
    udf {
      // A Double passes through unchanged; a Vector yields index 1, e.g. [0.3, 0.7] gives 0.7.
      value: Any => value match {
        case x: Double => x
        case v: Vector => v.apply(1)
        case _ => throw new UnsupportedOperationException(s"type ${value.getClass} not supported")
      }
    }
  }

  def getProbability(df: DataFrame): DataFrame = {
    // The model's original prediction is kept as prediction_label; the input must contain a
    // probability column.
    df.withColumnRenamed("prediction", "prediction_label")
      .withColumn("prediction", this.getProbabilityUDF(df.col("probability")))
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)

    val transformer = loadTransformer(context)
    // Because && short-circuits, targetType and thus the metadata file are read only when
    // isDRModel is true.
    lazy val targetType = loadMetadata(context).targetType
    lazy val defaultTransform = transformer.transform(defaultInputData)

    setDefaultOutputData(
      if (isDRModel && targetType != "Regression")
        getProbability(defaultTransform)
      else
        defaultTransform, context.dataCollection)

    // This node produces no data report.
    None
  }

  def getIsDRModel: Boolean = isDRModel
  def getModelPath: String = modelPath
  def setIsDRModel(x: Boolean): Unit = isDRModel = x
  def setModelPath(x: String): Unit = modelPath = x
}
