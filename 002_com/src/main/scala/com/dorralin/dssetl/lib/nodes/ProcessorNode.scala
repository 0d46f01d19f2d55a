package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}

/**
  * A processor node is an ETL node that can process or transform data.
  */
trait ProcessorNode extends Node {
   /**
    * Every processor node reports the shared processors category unless a subclass overrides this
    * again.
    */
   override def categoryName(): String = Constants.processorsCategoryName
  /**
    * Process the data.
    *
    * @param context context available to all nodes.
    * @return A data report that has some basic information about the data processed by this call.
    */
  def process(context: EtlExecutionContext): Option[DataReport]
}
