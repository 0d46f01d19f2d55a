package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node, OutputNode}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.nodes.FileOutputNode
import com.dorralin.dssetl.lib.utils.partitioner.MergeUtils

object CsvFileOutputNode {
  val NodeName = "csv"
}

/**
  * Node for writing csv files.
  *
  * Modes for 'saveMode'
  * * 'overwrite' - If the target file exists its contents will be replaced with the new value
  * * 'append' - Add to the end of the file. Will error on binary columns
  * * 'ignore' - If the target file exits, do not modify it
  * * 'error' - If the target file exists an exception will be thrown
  *
  * Spark options for writing [[http://spark.apache.org/docs/latest/sql-programming-guide.html#manually-specifying-options]]
  * Complied [[org.apache.spark.sql.DataFrameWriter.csv(java.lang.String) javadoc]]
  *
  */
@SerialVersionUID(1L)
class CsvFileOutputNode extends Node with BaseCsvFileOutputNode with FileOutputNode with OutputNode {

  import com.dorralin.dssetl.lib.nodes.outputs.CsvFileOutputNode.NodeName

  /**
    * @return integer number of spark actions this node will perform
    */
  override def getSparkActions: Int = 1 + { if (mergeOutputFiles) 1 + 1 else 0 }

  /**
    * @return node name to be used as an identifier in the DSS and for ordering in the execution flow
    */
  override def exposedName: String = NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper: NodeDescriptorHelper = createNodeDescriptorHelper()
    helper.addInput(Constants.DefaultInputName)
    declareOutputCsvFileParameters(helper)
    // Optional, so when the parameter is absent the var keeps its default of false.
    helper.addBooleanParameter("mergeOutputFiles" , required = false)
    helper.createDescriptor()
  }

  /**
   * Defaults to false, which means no merge, no report, and getSparkActions returning 1. Enabling
   * it raises that count to 3.
   */
  var mergeOutputFiles: Boolean = false

  /**
   * The write runs first because merging works on the files it produces. A report is returned only
   * when merging; otherwise the result is None.
   */
  override def doStore(context: EtlExecutionContext): Option[DataReport] = {
    doFormatAndWrite(getDefaultInputData(context.dataCollection).write, CsvFormat)
    if(mergeOutputFiles){
      val mergedFile = MergeUtils.merge(context, outputFile, header)
      // Rows are counted on the merged file, not the input, so the count reflects what was
      // written.
      val rowCount = calculateRowCount(context, mergedFile.path)
      Some(
        DataReport(
          getNodeName,
          exposedName,
          Map(
            "path"-> mergedFile.path,
            "bytes"-> mergedFile.bytes,
            "checksum"-> mergedFile.checksum,
            "rows"-> rowCount
          )
        )
      )
    }
    else{
      None
    }
  }
  /**
   * Bean-style accessors for the var, matching the other parameter setters.
   */
  def getMergeOutputFiles(): Boolean = mergeOutputFiles
  def setMergeOutputFiles(value: Boolean): Unit = mergeOutputFiles = value
}
