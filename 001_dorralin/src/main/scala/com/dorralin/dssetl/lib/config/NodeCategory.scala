/*
 * Fixed set of four node categories, each carrying its lowercase name.
 */
package com.dorralin.dssetl.lib.config

sealed abstract class NodeCategory(val name: String)

object NodeCategory {
  case object Inputs extends NodeCategory("inputs")
  case object Outputs extends NodeCategory("outputs")
  case object Processors extends NodeCategory("processors")
  case object Analyzers extends NodeCategory("analyzers")
}
