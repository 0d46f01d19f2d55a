/*
 * Wraps RowShuffledSorter as a pipeline processor node. process reads the default input and passes
 * it, with the index column name, seed and partition count, to RowShuffledSorter.addShuffledSort.
 * The result is stored as the default output. The three settings start from the Partitioner and
 * RowShuffledSorter defaults and are changed through the setters before process runs. The
 * descriptor exposes them as optional parameters, with one input and one output.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node}
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.utils.partitioner.{Partitioner, RowShuffledSorter}

object ShuffledSorterProcessorNode {
  private val nodeName = "shuffledSorter"

  def NodeName: String = nodeName
}

@SerialVersionUID(1L)
class ShuffledSorterProcessorNode extends Node with ProcessorNode {
  // initialized by default values
  var indexColumnName: String = Partitioner.DefaultRowIndexColumnName
  var sortingSeed: Long = Partitioner.DefaultSeed
  var numPartitions: Long = RowShuffledSorter.DefaultPartitions

  override def exposedName: String = ShuffledSorterProcessorNode.NodeName

  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addIntegerParameter("sortingSeed", required = false)
    helper.addStringParameter("indexColumnName", required = false)
    // Only numPartitions carries bounds, from RowShuffledSorter.MinPartitions to MaxPartitions;
    // the seed and index column name have no declared range.
    helper.addIntegerParameter("numPartitions", required = false, Option(RowShuffledSorter.MinPartitions),
      Option(RowShuffledSorter.MaxPartitions))
    helper.createDescriptor
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val inputData = getDefaultInputData(context.dataCollection)
    val outputData = RowShuffledSorter.addShuffledSort(inputData, indexColumnName, sortingSeed, numPartitions)
    setDefaultOutputData(outputData, context.dataCollection)
    // This node produces no data report, only the output DataFrame.
    None
  }

  def getIndexColumnName: String = indexColumnName

  def getNumPartitions: Long = numPartitions

  def getSortingSeed: Long = sortingSeed

  def setIndexColumnName(x: String): Unit = {
    indexColumnName = x
  }

  def setNumPartitions(x: Long): Unit = {
    numPartitions = x
  }

  def setSortingSeed(x: Long): Unit = {
    sortingSeed = x
  }
}
