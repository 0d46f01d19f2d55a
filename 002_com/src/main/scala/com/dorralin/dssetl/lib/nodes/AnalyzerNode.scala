/*
 * Analyzer nodes build a DataReport from the execution context and default to the analyzers
 * category.
 */
package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib._

trait AnalyzerNode {
  def categoryName(): String = Constants.analyzersCategoryName

  def analyze(context: EtlExecutionContext): DataReport
}
