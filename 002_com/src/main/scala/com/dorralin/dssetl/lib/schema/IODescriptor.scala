/*
 * Lists the required and optional handle names allowed on one side of a node, and checks a node
 * against them. Construction rejects any repeated name. validate checks the handle count, then
 * that each required name is present, then that no handle is unknown, and throws at the first
 * failure.
 */
package com.dorralin.dssetl.lib.schema

import com.dorralin.dssetl.lib.exceptions.{DssInvalidNodeHandleNameException, DssInvalidNumOfNodeHandlesException, DssMissingNodeHandleException}
import com.dorralin.dssetl.lib.nodes.Node

class IODescriptor(val names: Seq[String], val optionalNames: Seq[String]) {

  private val requiredCount: Int = names.size
  private val totalCount: Int = requiredCount + optionalNames.size
  /**
   * Merging both lists into a set drops repeats, so names a,b with optional a give 2 unique
   * against 3 total, and construction throws.
   */
  private val uniqueCount: Int = (names.toSet ++ optionalNames).size

  if (uniqueCount != totalCount) {
    throw new DssInvalidNumOfNodeHandlesException(
      "Descriptor can't contain duplicated names", "missing", "missing", uniqueCount.toString, requiredCount.toString, totalCount.toString
    )
  }

  /**
   * Builds a descriptor with required names only, so validate accepts exactly names.size handles.
   */
  def this(names: List[String]) {
    this(names, List[String]())
  }

  def validate(node: Node, isInput: Boolean): Unit = {
    val (count, handleType, nodeHandles) = isInput match {
      case true => (node.numInputs, "inputs", node.getInputs)
      case false => (node.numOutputs, "outputs", node.getOutputs)
    }

    // The bounds are inclusive: with 2 required and 1 optional name, 2 or 3 handles pass and 1 or
    // 4 throw.
    if (count < requiredCount || count > totalCount) {
      throw new DssInvalidNumOfNodeHandlesException(
        "Node %s has wrong number (%d) of  %s handles".format(node.getNodeName, count, handleType),
        node.getNodeName, handleType, count.toString, requiredCount.toString, totalCount.toString
      )
    }

    // Check that all names in descriptor present in node
    names.find(handle => !nodeHandles.contains(handle)).foreach(handle =>
      throw new DssMissingNodeHandleException(
        "Node %s missing %s in %s".format(node.getNodeName, handle, handleType),
        node.getNodeName, handle
      )
    )

    // Check all node handles valid against descriptor
    nodeHandles.find(n => !(names.contains(n) || optionalNames.contains(n))).foreach(handle =>
      throw new DssInvalidNodeHandleNameException(s"Invalid handle $handle", handle, node.getNodeName)
    )
  }
}
