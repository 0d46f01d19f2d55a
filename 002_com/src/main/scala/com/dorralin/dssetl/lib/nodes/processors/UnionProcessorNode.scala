/*
 * Merges the rows of several connected inputs into the single default output. setupDescriptor
 * declares ports "input1" and "input2" as required and "input3" to "input200" as optional. process
 * rebuilds the same names, keeps only the connected ones and unions them in port-number order.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.{ NodeDescriptor, NodeDescriptorHelper }
import org.apache.spark.sql.functions

@SerialVersionUID(1L)
class UnionProcessorNode extends Node with ProcessorNode {

  override def getSparkActions: Int = 0 // does not contribute to Spark Actions

  override def exposedName: String = UnionProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val descriptorHelper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)
    descriptorHelper.addInput(UnionProcessorNode.InputBaseName + "1")
    descriptorHelper.addInput(UnionProcessorNode.InputBaseName + "2")

    // Optional ports begin at 3 because the first two are already declared as required.
    for (i <- 3 to UnionProcessorNode.MaxSupportedInputs) {
      descriptorHelper.addOptionalInput(UnionProcessorNode.InputBaseName + i)
    }

    descriptorHelper.addOutput(Constants.DefaultOutputName)
    descriptorHelper.createDescriptor()
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val collection = context.dataCollection
    // These names must match the ones built in setupDescriptor, e.g. "input1" to "input200".
    val allInputs = (1 to UnionProcessorNode.MaxSupportedInputs).map(n => UnionProcessorNode.InputBaseName + n)
    val connectedInputs = allInputs.filter(inputName => inputExists(inputName))

    // every input is projected onto the columns of the first connected input
    val allColumns = getInputData(connectedInputs.head, collection).columns.map(colName => functions.col(colName))

    // Spark's union matches columns by position, so each input is first selected by the first
    // input's column names. For example, an input with (b, a) is reordered to (a, b), and its
    // extra columns are dropped.
    val unionedInputs = connectedInputs
      .map(inputName => getInputData(inputName, collection).select(allColumns: _*))
      .reduce((d1, d2) => d1.union(d2))

    setDefaultOutputData(unionedInputs, collection)

    // No DataReport is produced for this node.
    None
  }

}

object UnionProcessorNode {
  val NodeName: String = "union"
  val InputBaseName: String = "input"
  val MaxSupportedInputs: Int = 200
}
