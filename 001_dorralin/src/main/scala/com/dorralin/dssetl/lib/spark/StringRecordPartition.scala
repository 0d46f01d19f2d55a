/*
 * A Spark partition holding one input file path and its index.
 */
package com.dorralin.dssetl.lib.spark

import org.apache.spark.Partition

class StringRecordPartition(val path: String, idx: Int) extends Partition {
  /**
   * The index is the path's position in the RDD's path list.
   */
  override def index: Int = idx
}
