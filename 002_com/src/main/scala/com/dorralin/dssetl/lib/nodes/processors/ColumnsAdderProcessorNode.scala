/*
 * Appends chosen columns of a second dataset to each row of a first one, matching rows purely by
 * position. The descriptor declares left and right inputs, the default output and a required
 * columns list of at least one name. process reads both inputs from the context's data collection,
 * builds the combined frame and stores it as the default output.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.{Constants, Node, ProcessorNode}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.types.StructType

object ColumnsAdderProcessorNode extends Serializable {
  val NodeName = "columnAdder"

  /**
   * Shared by setupDescriptor and process, so the inputs that are declared and the inputs that are
   * read stay in step.
   */
  val LeftData = "left"
  val RightData = "right"
}

@SerialVersionUID(1L)
class ColumnsAdderProcessorNode extends Node with ProcessorNode with Serializable {
  import ColumnsAdderProcessorNode._

  var columns: Array[String] = Array()

  override def exposedName: String = ColumnsAdderProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)

    helper.addInput(LeftData)
    helper.addInput(RightData)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringArrayParameter("columns", minItems = Some(1))

    helper.createDescriptor
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val dataL = getInputData(LeftData, context.dataCollection)
    // Only the named columns of the right input are added.
    val dataR = getInputData(RightData, context.dataCollection).select(columns.map(col): _*)
    val sc = context.getSqlContext
    // pair rows of both inputs by position and concatenate their values; the position is each
    // row's index, so the inputs may be partitioned differently
    val concatenatedRows = dataL.rdd.zipWithIndex.map(_.swap).join(dataR.rdd.zipWithIndex.map(_.swap))
      .sortByKey().values.map { case (l, r) => Row.fromSeq(l.toSeq ++ r.toSeq) }
    // Field order mirrors the row concatenation, left fields first and then right ones. The join
    // keeps only indexes found in both inputs, so 5 left rows and 3 right rows give 3 output rows,
    // sorted back into index order.
    val schema = StructType(dataL.schema.fields ++ dataR.schema.fields)
    setDefaultOutputData(sc.createDataFrame(concatenatedRows, schema), context.dataCollection)
    None
  }

  override def getSparkActions: Int = 0

  def getColumns: Array[String] = columns
  def setColumns(x: Array[String]): Unit = {columns = x}
}
