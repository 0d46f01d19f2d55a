/*
 * Planning matches a scan of a HadoopFsRelation that has the adjustedPartitions option and puts
 * AdjustedFileScanExec in its place, then puts the filters and projections back on top. At
 * execution, the JSON ranges become FilePartitions over one file, read by the format's own reader
 * function.
 */
package org.apache.spark.sql.execution.datasources

import com.dorralin.dssetl.lib.spark.csv.multiline.PartitionRange
import com.dorralin.dssetl.lib.spark.csv.multiline.PartitionRangesProtocol._
import org.apache.spark.paths.SparkPath
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Strategy
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.{And, Attribute}
import org.apache.spark.sql.catalyst.planning.PhysicalOperation
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.execution.{FilterExec, LeafExecNode, ProjectExec, SparkPlan}
import org.apache.spark.sql.types.StructType
import spray.json._

/**
 * Plans file scans whose reader options carry adjusted partitions: one file partition per byte
 * range of the option's JSON, read through the relation's own file format. Other plans are left to
 * Spark.
 */
object FileSourceOverrideStrategy extends Strategy {
  val AdjustedPartitionsOption = "adjustedPartitions"

  override def apply(plan: LogicalPlan): Seq[SparkPlan] = plan match {
    // PhysicalOperation strips the projections and filters that sit above the relation, so they
    // must be applied again here. Returning Nil lets Spark's other strategies plan the query.
    case PhysicalOperation(projects, filters, relation @ LogicalRelation(fsRelation: HadoopFsRelation, _, _, _))
        if fsRelation.options.contains(AdjustedPartitionsOption) =>
      val scan = AdjustedFileScanExec(relation.output, fsRelation)
      // All filters are joined with And into one FilterExec, so [a > 1, b = 2] becomes And(a > 1,
      // b = 2). With no filters the scan feeds the projection directly. The reader receives no
      // filters (Nil below), so every row is checked here.
      val filtered = filters.reduceOption(And).map(FilterExec(_, scan)).getOrElse(scan)
      ProjectExec(projects, filtered) :: Nil
    case _ => Nil
  }
}

/**
 * Reads the relation's single file in the given byte ranges, one task per range.
 */
case class AdjustedFileScanExec(output: Seq[Attribute], @transient relation: HadoopFsRelation) extends LeafExecNode {

  override protected def doExecute(): RDD[InternalRow] = {
    val session = relation.sparkSession
    val ranges = relation.options(FileSourceOverrideStrategy.AdjustedPartitionsOption)
      .parseJson.convertTo[Array[PartitionRange]].sortBy(_.index)
    // Only the first input file is read, and every range is a byte offset into it.
    val file = SparkPath.fromUrlString(relation.location.inputFiles.head)
    val partitions = ranges.zipWithIndex.map { case (range, i) =>
      // A range [1000, 2500) becomes a file slice starting at 1000 with length 1500, with no
      // partition values.
      FilePartition(i, Array(PartitionedFile(InternalRow.empty, file, range.start, range.end - range.start)))
    }
    val readFile = relation.fileFormat.buildReaderWithPartitionValues(session, relation.dataSchema,
      relation.partitionSchema, relation.dataSchema, Nil, relation.options,
      session.sessionState.newHadoopConfWithOptions(relation.options))
    // The rows are data columns followed by partition columns, the layout that
    // buildReaderWithPartitionValues produces.
    new FileScanRDD(session, readFile, partitions, StructType(relation.dataSchema ++ relation.partitionSchema))
  }
}
