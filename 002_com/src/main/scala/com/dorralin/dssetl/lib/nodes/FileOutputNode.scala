package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}

/**
  * An output node that writes files. The write runs as the project user, like the inputs' reads.
  */
trait FileOutputNode extends OutputNode {
  protected def doStore(context: EtlExecutionContext): Option[DataReport]

  override def store(context: EtlExecutionContext): Option[DataReport] = context.getUserInfo.doAs(doStore(context))
}
