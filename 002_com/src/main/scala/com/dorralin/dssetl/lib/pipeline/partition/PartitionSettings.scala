/*
 * A mutable bean holding settings for partitioning and target-splitting steps. @BeanProperty gives
 * each var a Java-style getter and setter alongside the Scala accessor. Several defaults are taken
 * from constants on PartitionerProcessorNode, TargetSplitterProcessorNode, Partitioner and
 * ProblemType. The setters do no validation.
 */
package com.dorralin.dssetl.lib.pipeline.partition

import scala.beans.BeanProperty

import com.dorralin.dssetl.lib.nodes.processors.{ PartitionerProcessorNode, TargetSplitterProcessorNode }
import com.dorralin.dssetl.lib.utils.ProblemType
import com.dorralin.dssetl.lib.utils.partitioner.Partitioner

class PartitionSettings {

  /**
   * Starts null, like the other uninitialised String and List fields, so readers must handle null
   * until a setter runs.
   */
  @BeanProperty
  var target: String = _

  @BeanProperty
  var partitioningType: String = _

  /**
   * Column-name defaults come from the node constants, so the settings and the nodes agree unless
   * overridden.
   */
  @BeanProperty
  var partitioningColumnName: String = PartitionerProcessorNode.DefaultEtlPartitionId

  /**
   * Fractions are null by default.
   */
  @BeanProperty
  var partitioningFractions: java.util.List[Double] = _

  /**
   * The default seed is Partitioner.DefaultSeed rather than a fixed local number.
   */
  @BeanProperty
  var partitioningSeed: Long = Partitioner.DefaultSeed

  @BeanProperty
  var partitioningOutputColumns: java.util.List[String] = _

  /**
   * Starts as an empty ArrayList, so it is non-null unless a setter replaces it with null.
   */
  @BeanProperty
  var partitionPreservedColumns: java.util.List[String] = new java.util.ArrayList[String]()

  @BeanProperty
  var nullValue: String = _

  @BeanProperty
  var columnNames: java.util.List[String] = new java.util.ArrayList()

  @BeanProperty
  var convertedNames: java.util.Map[String, String] = new java.util.HashMap[String, String]()

  @BeanProperty
  var conversionTypes: java.util.Map[String, String] = new java.util.HashMap[String, String]()

  @BeanProperty
  var conversionInfo: java.util.Map[String, String] = new java.util.HashMap[String, String]()

  @BeanProperty
  var rowIndexColumnName: String = Partitioner.DefaultRowIndexColumnName

  @BeanProperty
  var targetClassColumnName: String = TargetSplitterProcessorNode.DefaultTargetClassColumnName

  @BeanProperty
  var sampleWeightColumnName: String = TargetSplitterProcessorNode.DefaultSampleWeightColumnName

  /**
   * Defaults to 1.0, and the generated setter accepts any Double without a range check.
   */
  @BeanProperty
  var smartDownsampleRate: Double = 1.0

  /**
   * Unlike the other maps, this map stays null until it is set.
   */
  @BeanProperty
  var columnExpressions: java.util.Map[String, String] = _

  @BeanProperty
  var maxClassCardinality: Long = ProblemType.DefaultMaxClassCardinality
}
