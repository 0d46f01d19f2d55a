/*
 * Base for input nodes, which report the inputs category unless they override it.
 */
package com.dorralin.dssetl.lib.nodes

trait InputNode {
  def categoryName(): String = Constants.inputsCategoryName
}
