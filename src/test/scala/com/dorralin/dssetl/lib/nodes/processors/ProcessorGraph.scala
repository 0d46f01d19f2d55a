/*
 * Builds a small project around one node, runs it in a new test context and returns both what each
 * sink captured, keyed by output handle, and the reports the run produced.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.inputs.DataFrameInputNode
import com.dorralin.dssetl.lib.nodes.outputs.DataFrameOutputNode
import com.dorralin.dssetl.lib.project.ProjectBuilder
import org.apache.spark.sql.DataFrame

import scala.collection.JavaConverters._

/**
 * Runs one node in a graph: each input handle is fed by a DataFrameInputNode and each named output
 * handle goes to a DataFrameOutputNode.
 */
object ProcessorGraph {
  /**
   * Both accessors look up the map, so a handle that wasn't requested throws
   * NoSuchElementException.
   */
  case class Result(outputs: Map[String, DataFrame], reports: Seq[DataReport]) {
    def apply(handle: String): DataFrame = outputs(handle)
    def output: DataFrame = outputs("output")
  }

  def run(node: Node, inputs: Map[String, DataFrame], outputs: String*): Result = {
    val builder = new ProjectBuilder().addNode("node", node)
    inputs.foreach { case (handle, df) =>
      // Each input node is named in_<handle> and linked from its "output" handle into the node's
      // handle of that name.
      builder.addNode(s"in_$handle", new DataFrameInputNode(df)).addLink(s"in_$handle", "node", "output", handle)
    }
    val sinks = outputs.map { handle =>
      val sink = new DataFrameOutputNode
      builder.addNode(s"out_$handle", sink).addLink("node", s"out_$handle", handle, "input")
      handle -> sink
    }
    val reports = TestSpark.newContext().run(builder.buildProject()).asScala
    // .get presumes every sink received a frame during the run; an empty Option would throw here.
    Result(sinks.map { case (handle, sink) => handle -> sink.getDataFrame.get }.toMap, reports)
  }

  def run(node: Node, input: DataFrame, outputs: String*): Result =
    // The single-input form feeds handle "input" and asks for "output" alone when no handles are
    // given.
    run(node, Map("input" -> input), (if (outputs.isEmpty) Seq("output") else outputs): _*)
}
