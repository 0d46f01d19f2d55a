/*
 * Joins the "left" and "right" inputs by running a user-supplied expression through
 * ExpressionExecutor. Each input is bound under its input name as an ExpDataFrame that also
 * carries the broadcast threshold. The DataFrame inside the resulting ExpDataFrame becomes the
 * default output. customValidate checks the expression with the same executor class before process
 * executes it.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.expression.{ExpressionExecutor, ExpDataFrame}
import com.dorralin.dssetl.lib.nodes.Constants.DefaultOutputName
import com.dorralin.dssetl.lib.nodes._
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}

object JoinProcessorNode {
  val NodeName: String = "joiner"
  val LeftData: String = "left"
  val RightData: String = "right"
  /**
   * This is 100 × 1024 × 1024 = 104,857,600 bytes, the threshold each input carries unless the
   * setter changes it.
   */
  val DefaultJoinBroadcastThreshold: Long = 100L*1024*1024
}

@SerialVersionUID(1L)
class JoinProcessorNode extends Node with ProcessorNode with Serializable {

  override def categoryName: String = super.categoryName

  override def getSparkActions: Int = 1

  override def exposedName = JoinProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(JoinProcessorNode.LeftData)
    helper.addInput(JoinProcessorNode.RightData)
    helper.addOutput(DefaultOutputName)
    helper.addStringParameter("expression")
    helper.addIntegerParameter("joinBroadcastThresholdBytes", false)
    helper.createDescriptor()
  }

  var expression: String = _
  /**
   * Holds the 100 MiB default until setJoinBroadcastThresholdBytes is called.
   */
  var joinBroadcastThresholdBytes: Long = JoinProcessorNode.DefaultJoinBroadcastThreshold

  def getExpression: String = expression
  def getJoinBroadcastThresholdBytes: Long = joinBroadcastThresholdBytes

  def setExpression(value: String): Unit = expression = value
  def setJoinBroadcastThresholdBytes(value: Long): Unit = joinBroadcastThresholdBytes = value

  override def customValidate(): Unit = {
    super.customValidate()
    new ExpressionExecutor().validate(getExpression)
  }

  override def process(context: EtlExecutionContext): Option[lib.DataReport] = {

    val left = getInputData(JoinProcessorNode.LeftData, context.dataCollection)
    val right = getInputData(JoinProcessorNode.RightData, context.dataCollection)
    val expString = getExpression

    // The binding keys equal the input names, so the expression refers to the data as left and
    // right. The threshold is a Long, so the Option is always defined, and both inputs are wrapped
    // with the same configured threshold.
    setDefaultOutputData(
      new ExpressionExecutor().execute[ExpDataFrame](
        expString, Map(
          JoinProcessorNode.LeftData -> Option(getJoinBroadcastThresholdBytes).map(bt => ExpDataFrame(left, bt)).getOrElse(ExpDataFrame(left)),
          JoinProcessorNode.RightData -> Option(getJoinBroadcastThresholdBytes).map(bt => ExpDataFrame(right, bt)).getOrElse(ExpDataFrame(right))
        )).getDF, context.dataCollection)

    None
  }

}
