/*
 * Defines a batch input node that emits an empty DataFrame as its default output and then blocks
 * the calling thread for sleepTime seconds. The frame has one nullable string column named field.
 * The delay comes from the optional integer parameter sleepTime, which stays 1 when never set. The
 * output is stored before the sleep starts, so the frame is already in the data collection while
 * the thread waits.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.{BatchInputNode, Node}
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StringType
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType

import scala.beans.BeanProperty
import com.dorralin.dssetl.lib.nodes.Constants.DefaultOutputName
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import scala.concurrent.duration._

class SleepInputNode extends Node with BatchInputNode with Serializable {
  /**
   * Number of seconds to block. It is a Long, while the descriptor declares it as an integer
   * parameter.
   */
  @BeanProperty var sleepTime:Long = 1

  override def getSparkActions:Int = 1
  override def exposedName: String = SleepInputNode.NodeName

  override def setupDescriptor(): NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, this.categoryName)
    helper.addOutput(DefaultOutputName)
    helper.addIntegerParameter("sleepTime", required = false)
    helper.createDescriptor()
  }

  // Outputs an empty single-column frame, then blocks for sleepTime seconds
  override def load(context: EtlExecutionContext): Option[DataReport] = {
    val schema = StructType(Seq(StructField("field", StringType)))
    setDefaultOutputData(
      context.getSqlContext.createDataFrame(
        context.sparkContext.emptyRDD[Row], schema
      ),
      context.dataCollection
    )
    // sleepTime.second builds a FiniteDuration, so 3 becomes 3000 ms. A value of 0 returns at
    // once, and a negative value makes Thread.sleep throw IllegalArgumentException.
    Thread.sleep(sleepTime.second.toMillis)
    None
  }
}

object SleepInputNode extends Serializable {
  val NodeName = "sleep"
}
