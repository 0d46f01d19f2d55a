package com.dorralin.dssetl.lib.nodes.outputs

import scala.beans.BeanProperty

import org.apache.spark.sql._
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.{StringType, StructField, StructType}

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.exceptions.DssInvalidChoiceException
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.utils.partitioner.{MergedResult, MergeUtils, PartitionParams}
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils.ensureUniqueColName

@SerialVersionUID(1L)
class PartitionedCsvFileOutputNode extends Node with BaseCsvFileOutputNode {
  /**
    * Columns to partition the output by. Columns that are also listed in partitionPreservedColumns
    * are partitioned through virtual copies, so the source column stays in the written files.
    */
  @BeanProperty var partitionColumns: Array[String] = _
  /**
    *   Subset of partition columns, they are kept in the saved files.
    */
  @BeanProperty var partitionPreservedColumns: Array[String] = Array.empty

  override def getSparkActions: Int = 4

  override def exposedName: String = PartitionedCsvFileOutputNode.NodeName

  override def setupDescriptor(): NodeDescriptor = {
    val helper = createNodeDescriptorHelper
    helper.addInput(name = Constants.DefaultInputName)
    declareOutputCsvFileParameters(helper)
    helper.addStringArrayParameter("partitionColumns", minItems = Some(1))
    helper.addStringArrayParameter("partitionPreservedColumns", false)
    helper.createDescriptor()
  }

  override def customValidate(): Unit = {
    super.customValidate
    if (isParameterProvided("partitionPreservedColumns")) {
      // The check fails when any preserved column is missing from partitionColumns.
      if (partitionPreservedColumns.intersect(partitionColumns).length != partitionPreservedColumns.length) {
        throw new DssInvalidChoiceException(
          s"""Parameter partitionPreservedColumns [${partitionPreservedColumns.diff(partitionColumns).mkString(",")}]
             |should be subset of partitionColumns [${partitionColumns.mkString(",")}]
          """.stripMargin, getNodeName, partitionPreservedColumns.diff(partitionColumns).mkString(","),
          "partitionPreservedColumns")
      }
    }
  }

  override protected def doStore(context: EtlExecutionContext): Option[DataReport] = {
    val dataFrame: DataFrame = getDefaultInputData(context.dataCollection)

    /* writing source DF to partitioned csv files, virtual columns are used */
    val (partitioningColumns, virtualToSourceColumnsMapping) = writePartitions(dataFrame)

    // Must run after writePartitions, because it reads the output location.
    val rowCountsPerPartition = calculateRowCountsPerPartition(partitioningColumns, context, dataFrame)

    /* merging each partition, source columns are used */
    val mergedPartitions = mergePartitions(rowCountsPerPartition, virtualToSourceColumnsMapping, context)
      .map(mr=>Map(
        "path" -> mr.path,
        "rows" -> calculateRowCount(context, mr.path),
        "bytes" -> mr.bytes,
        "checksum" -> mr.checksum,
        "partitions" -> mr.partitions
      ))

    Some(DataReport(getNodeName, exposedName, mergedPartitions))
  }

  private def writePartitions(dataFrame: DataFrame): Tuple2[Array[String], Map[String, String]] = {
    /* creating virtual partitioning columns for writing DF to the disk partitioned by them,
       since we want to preserve some/all partitioning columns in final merged files */
    val sourceToVirtualColumnsMapping: Map[String, String] = partitionPreservedColumns
      .intersect(partitionColumns)
      .map(col=>(col, ensureUniqueColName(s"${col}_virtual", dataFrame)))
      .toMap

    // Preserved columns are swapped for their virtual names. For example, with partitionColumns
    // [a, b] and preserved [b], this gives [a, <unique name from b_virtual>].
    val partitioningColumns: Array[String] = partitionColumns
      .map(col=>sourceToVirtualColumnsMapping.getOrElse(col, col))

    // to return
    val virtualToSourceColumnsMapping = partitioningColumns.zip(partitionColumns).toMap

    // Each preserved column is appended under its virtual name. partitionBy drops the partitioning
    // columns from the file contents, so the original column still gets written.
    doFormatAndWrite(
      dataFrame
        .select(dataFrame.columns.map(colName => col(colName)) ++ sourceToVirtualColumnsMapping.map(elem=>col(elem._1).as(elem._2)) : _*)
        .write.partitionBy(partitioningColumns:_*),
      CsvFormat)

    (partitioningColumns, virtualToSourceColumnsMapping)
  }

  private def mergePartitions(partitions: Array[PartitionParams],
                              virtualToSource: Map[String, String],
                              context: EtlExecutionContext): List[MergedResult] = {

    val merger = MergeUtils.getMerger(context, outputFile, header)

    val mergedPartitions =
      // One slice per output partition, so each merge runs as its own task. The merger is captured
      // in the closure and is shipped to executors.
      context.sparkContext.parallelize(partitions, partitions.length).mapPartitions(iter =>
          iter.map(partitionParams => {
              val mergedFile = merger.merge(partitionParams)
              MergedResult(
                mergedFile.path,
                mergedFile.checksum,
                mergedFile.bytes,
                partitionParams.rows,
                partitionParams.specWithSourceColumns(virtualToSource)
              )
          })
      ).collect().toList

    // Runs only after collect, so every merge has finished before the partition directories are
    // removed.
    MergeUtils.deletePartitionDirs(context.getFileSystem(outputFile), partitions, outputFile)

    mergedPartitions
  }

  private def calculateRowCountsPerPartition(partitionByColumns: Array[String],
                                             context: EtlExecutionContext,
                                             df: DataFrame): Array[PartitionParams] = {
    val rowColName = ensureUniqueColName("count", df)
    // Reads back the files just written. Partition directories are found as columns named after
    // the partitioning columns, so grouping by them counts the rows of each directory. Every
    // column is read as a string, so partition values keep their folder names (01 stays 01).
    context.getSqlContext.sparkSession.read.format(CsvFormat).options(csvOptions)
      .schema(StructType((df.columns.filterNot(partitionByColumns.contains) ++ partitionByColumns).map(StructField(_, StringType))))
      .csv(outputFile)
      .groupBy(partitionByColumns.map(colName=>col(colName)): _*)
        .agg(count(lit(1)).alias(rowColName))
      .collect()
      .map(row=>
        PartitionParams(
          partitionByColumns.map(col=>(col, row(row.fieldIndex(col)).toString)).toMap,
          partitionByColumns,
          row.getAs[Long](rowColName)
        )
      )
  }

}

object PartitionedCsvFileOutputNode extends Serializable {
  val NodeName: String = "partitioned-csv"
}
