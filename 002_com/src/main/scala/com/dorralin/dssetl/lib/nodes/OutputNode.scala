package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}

/**
  * An output node ends a branch of the graph and stores its input data.
  */
trait OutputNode extends Node {
  override def categoryName(): String = Constants.outputsCategoryName

  /**
    * Store the data.
    *
    * @param context context available to all nodes.
    * @return A data report about the stored data, if the node produces one.
    */
  def store(context: EtlExecutionContext): Option[DataReport]
}
