/*
 * Computes adjusted byte ranges for the partitions of a file-backed DataFrame and returns them as
 * JSON. The companion collects the planned file partitions and picks an escape byte, and the class
 * reads the file as binary batches and runs a state machine over them against each split end.
 */
package com.dorralin.dssetl.lib.spark.csv.multiline

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.spark.csv.multiline.fsm.FSM
import spray.json._
import org.apache.spark.sql.execution.datasources.FilePartition
import com.dorralin.dssetl.lib.spark.csv.multiline.PartitionRangesProtocol._
import org.apache.spark.sql.DataFrame
import org.apache.spark.SparkContextImplicits._

/**
 * context is transient, so a deserialized copy lacks it and getAdjustedPartitionRanges must run
 * where it was built.
 */
class MultilineUtils(@transient context: EtlExecutionContext, settings: MultilineAdjustSettings) extends Serializable {

  def getAdjustedPartitionRanges(dataPath: String, partitions: Array[FilePartition]): Option[Array[PartitionRange]] = {
    val rdd = context.sparkContext.unevenBinaryRecords(dataPath, settings.binaryBatchSize, partitions)
    // One end offset per file slice, start plus length, so a slice at 0 with length 128 gives 128.
    val splitEnds = partitions.flatMap(x => x.files.map(f => f.start + f.length))
    val ranges = FSM(settings).processParallel(rdd, splitEnds)
    Some(ranges)
  }
}

object MultilineUtils {
  def apply(context: EtlExecutionContext, settings: MultilineAdjustSettings): MultilineUtils =
    new MultilineUtils(context, settings)

  def getAdjustedPartitionsJson(context: EtlExecutionContext,
                                df: DataFrame,
                                escape: String,
                                inputPath: String): Option[String] = {
    val partitions: Array[FilePartition] = df.rdd.partitions
      .collect {
        // Partitions of any other type are dropped.
        case fp: FilePartition => fp
      }

    val settings: MultilineAdjustSettings = MultilineAdjustSettings()
    // The first character of escape becomes the byte, and a null escape falls back to the default.
    settings.setEscape(
      Option(escape) map (_.head.toByte) getOrElse settings.defaultDorraLinEscape.toByte
    )

    MultilineUtils(context, settings)
      .getAdjustedPartitionRanges(inputPath, partitions)
      .map(_.toJson.toString())
  }
}
