/*
 * Holds one edge of a pipeline graph as four mutable bean properties: source node, target node and
 * a handle on each. validate rejects the link if any of the four is unset.
 */
package com.dorralin.dssetl.lib.config

import scala.beans.BeanProperty
import com.dorralin.dssetl.lib.exceptions._

/**
  * Link is a config link (edge) of a graph representing a pipeline.
  */
class Link(
  @BeanProperty var from: String = "",
  @BeanProperty var to: String = "",
  @BeanProperty var fromHandle: String = "",
  @BeanProperty var toHandle: String = ""
) {

  /**
   * The no-argument constructor lets reflection-based tools create a Link and then fill it through
   * the setters.
   */
  def this() = this("", "", "", "")

  private def nameOrNull(name: String): String = Option(name).getOrElse("null")

  /**
   * A null field prints as "null", e.g. "from: a.out, to: null.in".
   */
  override def toString: String = "from: %s.%s, to: %s.%s".format(
    nameOrNull(from), nameOrNull(fromHandle), nameOrNull(to), nameOrNull(toHandle)
  )

  def validate(): Unit = {
    // Null and "" both count as undefined. Nodes are checked before handles, so a link missing
    // both reports the node error.
    Seq(from, to).foreach { nodeName =>
      if (Option(nodeName).getOrElse("").isEmpty) {
        throw new DssInvalidNodeInLinkException(
          "Link has undefined node: %s".format(this.toString),
          nodeName
        )
      }
    }
    Seq(fromHandle, toHandle).foreach { handleName =>
      if (Option(handleName).getOrElse("").isEmpty) {
        throw new DssInvalidNodeHandleNameException(
          "Link has undefined handle name: %s".format(this.toString),
          handleName,
          "unspecified"
        )
      }
    }
  }
}
