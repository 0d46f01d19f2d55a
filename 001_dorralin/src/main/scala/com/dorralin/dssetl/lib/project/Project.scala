/*
 * Loads, saves and checks pipeline definitions written in YAML. The companion object builds a
 * fresh SnakeYAML instance per call and fills a Project bean's nodes map, links array and settings
 * through its bean setters. After filling, setupGraph must run: it checks the links, builds a
 * directed acyclic graph, wires inputs and outputs, validates nodes and sums their Spark actions.
 * validateYaml chains loading with setupGraph and returns that sum.
 */
package com.dorralin.dssetl.lib.project

import org.jgrapht.graph.DirectedAcyclicGraph
import scala.collection.JavaConverters._
import java.io.InputStream

import org.yaml.snakeyaml.{LoaderOptions, Yaml}
import org.yaml.snakeyaml.inspector.TagInspector
import org.yaml.snakeyaml.introspector.BeanAccess
import com.dorralin.dssetl.lib.config.{Link, YamlConstructor, YamlRepresenter}

import scala.beans.BeanProperty
import com.dorralin.dssetl.lib.exceptions.{
  DssEmptyNodesSectionException,
  DssUnknownNodeTypeException
}
import com.dorralin.dssetl.lib.nodes.{AnalyzerNode, BatchInputNode, Node, OutputNode, ProcessorNode}

object Project {

  /**
   * The inspector lets a document use global tags only for classes under the nodes package or the
   * Project class itself; args are handed to the YamlConstructor.
   */
  private def createYaml(args: Map[String, Any]): Yaml = {
    val inspector = new TagInspector {
      def isGlobalTagAllowed(tag: org.yaml.snakeyaml.nodes.Tag): Boolean = {
        tag.getClassName.startsWith("com.dorralin.dssetl.lib.nodes") ||
        tag.getClassName.equals(classOf[Project].getName)
      }
    }

    val options: LoaderOptions = new LoaderOptions()
    options.setTagInspector(inspector)

    val yaml = new Yaml(new YamlConstructor(args, options), new YamlRepresenter())
    yaml.setBeanAccess(BeanAccess.PROPERTY)

    yaml
  }

  def toYaml(project: Project, args: Map[String, Any]): String = createYaml(args).dump(project)

  def fromYaml(input: String, args: Map[String, Any]): Project =
    createYaml(args).loadAs(input, classOf[Project])

  def fromYaml(stream: InputStream, args: Map[String, Any]): Project =
    createYaml(args).loadAs(stream, classOf[Project])

  def validateYaml(stream: InputStream, args: Map[String, Any]): Int = {
    val project = fromYaml(stream, args)
    project.setupGraph()
    project.getActions()
  }

  def validateYaml(stream: InputStream): Int = validateYaml(stream, Map.empty[String, Any])

  def validateYaml(yaml: String, args: Map[String, Any]): Int = {
    val project = fromYaml(yaml, args)
    project.setupGraph()
    project.getActions()
  }

  def validateYaml(yaml: String): Int = validateYaml(yaml, Map.empty[String, Any])
}

class Project {

  @BeanProperty var settings: ProjectSettings = new ProjectSettings

  @BeanProperty var arguments: java.util.Map[String, Any] = new java.util.HashMap[String, Any]
  @BeanProperty var nodes: java.util.Map[String, Node] = new java.util.HashMap[String, Node]
  @BeanProperty var links: Array[Link] = Array.empty

  /**
   * Filled only by setupGraph; JGraphT rejects any edge that would close a cycle.
   */
  private val graph = new DirectedAcyclicGraph[Node, Link](classOf[Link])

  private var graphInitialized = false
  def isGraphInitialized: Boolean = graphInitialized
  private def setGraphInitialized(value: Boolean): Unit = graphInitialized = value

  def getGraph(): DirectedAcyclicGraph[Node, Link] = graph

  private def validateStructure(): Unit = {
    if (nodes.isEmpty) throw new DssEmptyNodesSectionException("No nodes")

    links.foreach(validateLink)
  }

  private def validateNodes(): Unit = {
    nodes.asScala foreach { case (name, node) => validateNode(node) }
  }

  private def validateNode(node: Node): Unit = node.validate()

  private def validateLink(link: Link): Unit = {
    link.validate()

    Array(link.from, link.to).foreach({ nodeName =>
      if (!nodes.containsKey(nodeName))
        throw new DssUnknownNodeTypeException(s"$nodeName is not listed in nodes", nodeName)
    })
  }

  private var actionCount: Int = 0

  private def setActionCount(value: Int): Unit = actionCount = value

  def getActions(): Int = actionCount

  private def calculateActions(): Unit = {
    // For example, three nodes reporting 1, 0 and 2 Spark actions give a count of 3; before
    // setupGraph the count stays 0.
    setActionCount(
      graph.iterator().asScala.foldLeft(0)((acc, n) => acc + n.getSparkActions)
    )
  }

  /**
   * Order matters: structure checks run first so every link end resolves to a node for addEdge,
   * and names come from map keys before vertices are added. Node validation runs after buildIO, so
   * nodes are checked with inputs attached. The flag is set only if every step finishes.
   */
  def setupGraph(): Unit = {

    validateStructure()

    nodes.asScala foreach { case (name, node) => node.setNodeName(name) }

    nodes.values.asScala.foreach({ node => graph.addVertex(node) })

    links.foreach({ link =>
      graph.addEdge(nodes.get(link.getFrom), nodes.get(link.getTo), link)
    })

    buildIO()

    validateNodes()

    calculateActions()

    setGraphInitialized(true)
  }

  /**
   * For each incoming link, the source gets an output named by the from handle unless it already
   * has one, so links A.out to B and A.out to C add out to A once.
   */
  private def buildNodeIO(node: Node): Unit = {
    graph.incomingEdgesOf(node).asScala foreach { edge =>
      val edgeSource = graph.getEdgeSource(edge)

      if (!edgeSource.outputExists(edge.getFromHandle)) {
        edgeSource.addOutput(edge.getFromHandle)
      }

      node.addInput(edge.getToHandle, edgeSource, edge.getFromHandle)
    }
  }

  /**
   * The iterator walks nodes in topological order; batch input nodes have nothing to wire, and an
   * unmatched node type aborts setup.
   */
  private def buildIO(): Unit = {
    graph.iterator().asScala.foreach({ node =>
      node match {
        case _: BatchInputNode        => // input node, nothing to build
        case n: OutputNode            => buildNodeIO(n)
        case n: ProcessorNode         => buildNodeIO(n)
        case n: AnalyzerNode          => buildNodeIO(n)
        case n =>
          throw new DssUnknownNodeTypeException(
            "Unknown node type building graph",
            n.getClass.getSimpleName
          )
      }
    })
  }
}
