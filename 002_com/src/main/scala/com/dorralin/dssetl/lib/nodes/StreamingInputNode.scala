/*
 * Streaming inputs start with a callback that receives the node itself, and stop later.
 */
package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib.EtlExecutionContext

trait StreamingInputNode extends InputNode {
   def start(context: EtlExecutionContext, callback: StreamingInputNode => Unit): Unit
   def stop: Unit
 }
