/*
 * Ignores its input data and blocks the calling thread for a configured number of seconds, then
 * returns a DataReport with no metrics. The Scala-style and bean-style accessors share the one
 * sleepDuration field, which starts at 1. The optional "sleepTime" parameter in the descriptor
 * corresponds to that field.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.AnalyzerNode
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import scala.concurrent.duration._
import scala.language.postfixOps

class SleepAnalyzerNode extends Node with AnalyzerNode {
  /**
   * The value is in seconds. The field starts at 1.
   */
  private var sleepDuration: Long = 1
  def sleepTime: Long = sleepDuration
  def sleepTime_=(x: Long): Unit = { sleepDuration = x }

  override def getSparkActions: Int = 1

  override def exposedName: String = SleepAnalyzerNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addIntegerParameter("sleepTime", required = false)
    helper.createDescriptor()
  }

  override def analyze(context: EtlExecutionContext): DataReport = {
    // The postfix `second` turns the Long into a FiniteDuration and then into milliseconds, so 3
    // becomes 3000 ms. A negative value makes Thread.sleep throw IllegalArgumentException.
    Thread.sleep((sleepTime second).toMillis)
    // The metric map is empty because the node only delays.
    DataReport(getNodeName, exposedName, Map())
  }

  // bean-style getters and setters
  def getSleepTime: Long = sleepTime
  def setSleepTime(x: Long): Unit = { sleepTime = x }
}

/**
  * companion object for SleepAnalyzerNode
  * carries node name
  */
object SleepAnalyzerNode {
  private val nodeName: String = "sleep"

  def NodeName: String = nodeName
}
