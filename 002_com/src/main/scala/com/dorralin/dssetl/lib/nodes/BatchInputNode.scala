/*
 * Input nodes that load from the execution context, returning a report or None, in the inputs
 * category.
 */
package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib._

trait BatchInputNode extends InputNode {

  def load(context: EtlExecutionContext): Option[DataReport]
}
