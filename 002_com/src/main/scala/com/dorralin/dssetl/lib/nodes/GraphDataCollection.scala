/*
 * Stores the DataFrame each node output produces, keyed by an IOLink of node name and handle, so
 * later nodes can fetch it with getInput.
 */
package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib.exceptions.DssInputDatasetNotFoundException

import org.apache.spark.sql.{DataFrame, Dataset, Row}
import scala.collection.mutable

class GraphDataCollection {
  private val datasets: mutable.Map[IOLink, DataFrame] = mutable.Map.empty

  private def getDatasets: mutable.Map[IOLink, DataFrame] = datasets

  def setOutput(link: IOLink, df: Dataset[Row]): Unit = {
    // Setting a link twice replaces the earlier DataFrame.
    getDatasets.put(link, df)
  }

  def getInput(link: IOLink): DataFrame = {
    // An unset link throws, with only the node name attached.
    getDatasets.getOrElse(
      link,
      throw new DssInputDatasetNotFoundException("Failed to find the input dataset", link.nodeName))
  }
}
