/*
 * Reports a dataset's row count and a description of its schema, without returning any rows.
 * analyze reads the default input from the context's data collection and counts it. It then builds
 * a map whose schema entry lists each field in schema order, with its nullability, type name and
 * position.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.AnalyzerNode
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema._
import org.apache.spark.sql.Dataset

class DatasetMetadataAnalyzerNode extends Node with AnalyzerNode {

  override def getSparkActions: Int = 1

  override def exposedName: String = DatasetMetadataAnalyzerNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    implicit val helper: NodeDescriptorHelper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)

    helper.addInput(DefaultInputName)
    helper.createDescriptor()
  }

  override def analyze(context: EtlExecutionContext): DataReport = {
    val input: Dataset[_] = getDefaultInputData(context.dataCollection)

    // count() is the single Spark action declared by getSparkActions.
    val rowsNumber = input.count()
    val results = Map(
      "rows" -> rowsNumber,
      "schema" -> scala.collection.immutable.ListMap(
        // a ListMap keeps the fields in schema order
        input.schema.zipWithIndex.map{case(field, i) =>
          // For example, a second field age of LongType gives age -> Map(nullable -> "false", type
          // -> "long", id -> 1); nullable is stored as a string and id as an Int, which the sort
          // below reads back.
          field.name -> Map(
            "nullable" -> field.nullable.toString,
            "type" -> field.dataType.typeName,
            "id" -> i
          )
        }.sortBy(x => x._2("id").asInstanceOf[Int]): _*
      )
    )

    DataReport(getNodeName, DatasetMetadataAnalyzerNode.NodeName, results)
  }

}

object DatasetMetadataAnalyzerNode {
  val NodeName = "datasetMetadata"

}
