/*
 * Exposes per-category lookup maps from the shared catalog; each is computed on first read, and
 * the first read of any of them loads the registry.
 */
package com.dorralin.dssetl.lib.config

import com.dorralin.dssetl.lib.nodes.Constants._

object NodeMappings {
  private lazy val Catalog = NodeCatalogLoader.Catalog

  /**
   * Maps each output node's exposedName to its output location names.
   */
  lazy val OutputNodeOutputMappings = Catalog.getOutputLocationNames

  lazy val InputNodeMappings = Catalog.getCategoryMappings(inputsCategoryName)

  lazy val OutputNodeMappings = Catalog.getCategoryMappings(outputsCategoryName)

  lazy val ProcessorNodeMappings = Catalog.getCategoryMappings(processorsCategoryName)

  lazy val AnalyzerNodeMappings = Catalog.getCategoryMappings(analyzersCategoryName)
}
