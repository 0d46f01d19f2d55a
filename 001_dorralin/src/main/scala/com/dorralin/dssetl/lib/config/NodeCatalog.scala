/*
 * Builds a registry of pipeline nodes from a list of class names that YAML loading fills in. Each
 * name is instantiated by reflection into a map sorted by short name. That map is grouped by
 * category, rendered to JSON and hashed into a version string. All of these are lazy, so the names
 * must be set before any of them is first read.
 */
package com.dorralin.dssetl.lib.config

import com.dorralin.dssetl.lib.nodes.Constants.outputsCategoryName
import com.dorralin.dssetl.lib.nodes.Node
import org.apache.commons.codec.digest.DigestUtils

import scala.collection.immutable.TreeMap
import spray.json._

class NodeCatalog {
  /**
   * Holds fully qualified class names, and stays empty until a setter runs.
   */
  private var nodeNameArray: Array[String] = Array.empty[String]
  def nodeNames: Array[String] = nodeNameArray

  def nodeNames_=(x: Array[String]): Unit = {
    nodeNameArray = x
  }

  /**
   * Computed on first access and then fixed, so assigning nodeNames afterwards changes neither
   * nodes nor anything derived from it.
   */
  lazy val nodes: TreeMap[String, Node] = buildNodeMap

  lazy val categoryMapping: Map[String, Seq[Node]] = buildCategoryMap

  private def nodesInCategory(category: String): Seq[Node] = categoryMapping.getOrElse(category, Seq.empty)

  private def buildNodeMap: TreeMap[String, Node] = {

    // When two classes share a shortName, the map keeps only the later one.
    TreeMap(nodeNames.map(name => {
      val node = this.createNode(name)
      node.shortName -> node
    }): _*)
  }

  private def buildCategoryMap = nodes.toSeq.map(_._2).groupBy(_.categoryName)

  def getCategoryNodes(categoryName: String): List[String] = {
    // An unknown category yields an empty list rather than failing.
    nodesInCategory(categoryName).map(_.getClass.getName).toList
  }

  def getCategoryMappings(categoryName: String): Map[String, String] = {
    // If two nodes share an exposedName, toMap keeps the later one.
    nodesInCategory(categoryName).map(x => x.exposedName -> x.getClass.getName).toMap
  }

  def getOutputLocationNames: Map[String, List[String]] = {
    nodesInCategory(outputsCategoryName).map(x => x.exposedName -> x.descriptor.outputLocationNames).toMap
  }

  def isRegistered(name: String): Boolean = {
    // Checks the raw class names, not the short names used as map keys.
    nodeNames.contains(name)
  }

  /**
    * Note: Having a case where Class.forName doesn't load is a serious issue.
    * @param name class name
    * @return Node representing the class
    */
  def createNode(name: String): Node = {
    // Needs a public no-argument constructor; a missing class or one that is not a Node throws
    // here.
    Class.forName(name).newInstance.asInstanceOf[Node]
  }

  private lazy val version = computeVersionHash
  private lazy val catalogText = buildCatalogText

  def getVersion: String = version

  def getCatalogText: String = catalogText

  private def buildCatalogText = {
    val map: Predef.Map[String, JsValue] = nodes.mapValues(_.asJsonObject)
    val jsObject = JsObject(Map("nodes" -> JsObject(map)))
    jsObject.prettyPrint
  }

  private def computeVersionHash: String = {
    // Hashing the full pretty-printed text means any change in a node's JSON yields a different
    // version.
    DigestUtils.sha256Hex(catalogText)
  }

  // Bean getter used by snakeyaml's property access
  def getNodeNames: Array[String] = nodeNames
  // Bean setter used by snakeyaml's property access
  def setNodeNames(x: Array[String]): Unit = { nodeNames = x }

}
