/*
 * Runs a user-supplied expression string against one input DataFrame and writes the resulting
 * DataFrame as the node's default output. The descriptor declares one default input, one default
 * output and one string parameter named expression. customValidate checks the expression before
 * process runs. During process, the input is bound under the default input name, and a
 * column-lookup script is bound as both "col" and "$".
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.expression.{ExpDataFrame, ExpressionExecutor}
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node}
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}

object TransformationProcessorNode extends Serializable {
  val NodeName: String = "transformer"
}

@SerialVersionUID(1L)
class TransformationProcessorNode extends Node with ProcessorNode with Serializable {

  // START: NODE CONFIGURATION
  var expression: String = _
  // END: NODE CONFIGURATION

  override def getSparkActions: Int = 0

  override def exposedName: String = TransformationProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("expression")
    helper.createDescriptor
  }

  def getExpression: String = expression

    def setExpression(x: String): Unit = {
    expression = x
  }

  override def customValidate(): Unit = {
    // Base-class checks run before the expression itself is parsed.
    super.customValidate()
    // A malformed expression is rejected at validation, not when process runs.
    new ExpressionExecutor().validate(getExpression)
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    // The input is read from the context's data collection under the default input name.
    val inputData = getInputData(Constants.DefaultInputName, context.dataCollection)
    val expressionExecutor = new ExpressionExecutor()
    // PREPARE CONTEXT
    val col = expressionExecutor.createScript("input.col(a)", "a")

    // The expression must evaluate to an ExpDataFrame. Its wrapped DataFrame becomes the node's
    // default output.
    val outputDataFrame = expressionExecutor
      .execute[ExpDataFrame](
        this.getExpression,
        Map(
          Constants.DefaultInputName -> ExpDataFrame(df = inputData),
          "col" -> col,
          "$" -> col))
      .getDF

    setDefaultOutputData(outputDataFrame, context.dataCollection)

    // No DataReport is returned; the result exists only in the data collection written above.
    None
  }
}
