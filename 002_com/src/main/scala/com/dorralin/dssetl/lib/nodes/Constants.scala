/*
 * Shared names for default input and output handles, unnamed nodes and the node categories.
 */
package com.dorralin.dssetl.lib.nodes

object Constants {
  val DefaultInputName = "input"
  val DefaultOutputName = "output"

  val UnnamedNodeName = "unnamed"

  val analyzersCategoryName = "analyzers"
  val inputsCategoryName = "inputs"
  val outputsCategoryName = "outputs"
  val processorsCategoryName = "processors"
  val testCategoryName = "test"

  /**
   * Each category name appears once, in the order analyzers, inputs, outputs, processors, test.
   */
  val allCategoryNames: List[String] = List(analyzersCategoryName, inputsCategoryName,
      outputsCategoryName, processorsCategoryName, testCategoryName)
}
