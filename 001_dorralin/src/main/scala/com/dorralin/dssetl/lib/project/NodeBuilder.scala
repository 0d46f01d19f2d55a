/*
 * Creates a Node by reflection from a catalog entry and fills its bean properties from accumulated
 * options. option and options gather name/value pairs into one map, where a later value for the
 * same name replaces an earlier one. buildNode then instantiates the class the catalog maps to the
 * category and type. It calls each bean setter whose display name matches an option. Options that
 * match no property raise DssUnexpectedNodeParametersException, which lists them. fromInputFile
 * seeds a builder for an input node recognized from a Hadoop path.
 */
package com.dorralin.dssetl.lib.project

import java.beans.Introspector

import scala.collection.mutable

import com.dorralin.dssetl.common.detectors.HdfsInputNodeRecognizer
import com.dorralin.dssetl.lib.config.{NodeCatalogLoader, NodeCategory}
import com.dorralin.dssetl.lib.exceptions.DssUnexpectedNodeParametersException
import com.dorralin.dssetl.lib.nodes.Node

import org.apache.hadoop.conf.Configuration

/** Creates a node with properties from [category][type] of NodeCatalog
  */
class NodeBuilder(category: String, nodeTypeName: String) {
  def this(nodeCategory: NodeCategory, nodeTypeName: String) = this(nodeCategory.name, nodeTypeName)

  private val catalog = NodeCatalogLoader.Catalog
  private var nodeOptions = mutable.Map[String, Any]()
  // scalastyle:off
  private def createNode: Node = {
    val cls = Class.forName(catalog.getCategoryMappings(category)(nodeTypeName))
    // Requires a public no-argument constructor on the catalogued class.
    val node: Node = cls.newInstance().asInstanceOf[Node]
    val propertyDescriptors = Introspector.getBeanInfo(cls).getPropertyDescriptors

    // Works on a copy, so removing matched names leaves the builder's options intact and buildNode
    // can be called again.
    val map = mutable.Map[String, Any]() ++ this.nodeOptions.mapValues(identity)

    for (p <- propertyDescriptors) {
      val displayName = p.getDisplayName
      if (map.contains(displayName)) {
        // The value is passed unconverted, so it must already fit the setter's parameter type or
        // the reflective call fails.
        p.getWriteMethod.invoke(node, map(displayName).asInstanceOf[AnyRef])
        node.setParameterProvided(displayName)
        map.remove(displayName)
      }
    }
    // Whatever is left matched no property; for example, options {strategy, foo} on a node with
    // only strategy leave "foo".
    if (map.nonEmpty) {
      val s = map.keySet.mkString(", ")
      throw new DssUnexpectedNodeParametersException(s"Invalid parameters for node ${node.getNodeName}: [$s]",
        node.getNodeName, s)
    }
    node
  }
  // scalastyle:on
  final def option(name: String, value: Any): this.type = {
    nodeOptions.put(name, value)
    this
  }

  final def options(opts: Seq[(String, Any)]): this.type = {
    nodeOptions ++= opts
    this
  }

  final def options(opts: scala.collection.Map[String, Any]): this.type = {
    nodeOptions ++= opts
    this
  }

  final def buildNode(): Node = {
    createNode
  }
}

object NodeBuilder {
  def apply(nodeCategory: String, nodeTypeName: String): NodeBuilder = new NodeBuilder(nodeCategory, nodeTypeName)

  def apply(nodeCategory: NodeCategory, nodeTypeName: String): NodeBuilder = new NodeBuilder(nodeCategory, nodeTypeName)

  def fromInputFile(path: String, hadoopConfig: Configuration): NodeBuilder = {
    // The recognized node's type and properties become the builder's type and starting options,
    // and more can still be added.
    val node = new HdfsInputNodeRecognizer(hadoopConfig).recognize(path, isRenamingSupported = false).node
    new NodeBuilder(NodeCategory.Inputs, node.`type`).options(node.properties)
  }
}
