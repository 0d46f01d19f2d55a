/*
 * Checks that processor nodes fail with specific exceptions, both for bad or conflicting
 * parameters and for data that doesn't suit them. Each case builds a node and passes it to fails,
 * which runs it against one shared 20-row frame and asserts the exception's class. partitioner and
 * splitter build a valid base setup that a case then breaks with one change.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.exceptions._
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.processors.ProcessorGraph.run
import com.dorralin.dssetl.lib.utils.partitioner.{DssProblemTypeException, DssSmartDownsampleRatioException}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ProcessorErrorsTest {
  private val spark = TestSpark.session
  import spark.implicits._

  /**
   * Twenty rows: y is 1 for ids 0 to 4 and 0 otherwise (5 against 15), s takes the seven values c0
   * to c6, and v is id * 0.5, so it has 20 distinct values.
   */
  private val df = (0 until 20).map(i => (i, if (i < 5) 1 else 0, s"c${i % 7}", i * 0.5)).toDF("id", "y", "s", "v")

  /**
   * Returns the typed exception so a case can read its fields, as with field_names below.
   */
  private def fails[T <: Throwable](expected: Class[T], node: Node): T =
    assertThrows(expected, () => run(node, df))

  /**
   * Stratified on y with two equal folds; configure runs last, so it can override any of these
   * settings.
   */
  private def partitioner(configure: PartitionerProcessorNode => Unit): PartitionerProcessorNode = {
    val node = new PartitionerProcessorNode
    node.setPartitioningType("STRATIFIED")
    node.setPartitioningTarget("y")
    node.setPartitioningColumnName("fold")
    node.setRowIndexColumnName("id")
    node.setPartitioningFractions(Array(0.5, 0.5))
    configure(node)
    node
  }

  private def splitter(target: String, classColumn: String, rate: Double): TargetSplitterProcessorNode = {
    val node = new TargetSplitterProcessorNode
    node.setTargetColumnName(target)
    node.setSampleWeightColumnName("w")
    node.setTargetClassColumnName(classColumn)
    node.setSmartDownsampleRate(rate)
    node
  }

  @Test
  def nodesRejectTheirParameters(): Unit = {
    val sorter = new ShuffledSorterProcessorNode
    sorter.setNumPartitions(801)
    fails(classOf[DssInvalidNumericParameterException], sorter)
    // Neither output size set counts as a missing parameter; setting both rows and bytes
    // conflicts.
    fails(classOf[DssMissingNodeParameterException], new ReservoirSamplerProcessorNode)
    val both = new ReservoirSamplerProcessorNode
    both.setOutputSizeRows(5L)
    both.setOutputSizeBytes(100L)
    fails(classOf[DssMutuallyExclusiveParametersException], both)

    val transformer = new TransformationProcessorNode
    // An unclosed parenthesis is a syntax error, while an empty expression parses but returns no
    // DataFrame.
    transformer.setExpression("input.select(")
    fails(classOf[DssExpressionSyntaxErrorException], transformer)
    val nothing = new TransformationProcessorNode
    nothing.setExpression("")
    fails(classOf[DssExpressionUnexpectedReturnedTypeException], nothing)

    val varType = new VarTypeTransformProcessorNode
    varType.setTransformations(Array("""{"transformType": "NUMBER", "originalName": "v", "newName": "w"}"""))
    fails(classOf[DssInvalidJsonStringException], varType)

    // A null fractions array counts as missing.
    fails(classOf[DssMissingNodeParameterException], partitioner(_.setPartitioningFractions(null)))
    fails(classOf[DssMutuallyExclusiveParametersException], partitioner { p =>
      p.setPartitioningType("RANDOM")
      p.setSmartDownsampleRate(0.5)
    })
    fails(classOf[UnsupportedOperationException], partitioner(_.setPartitioningType("USER")))
    // The hint conflicts with the data, since y holds only 0 and 1.
    fails(classOf[DssProblemTypeException], partitioner(_.setProblemTypeHint("multiclass_classification")))

    // The target and the class column may not share a name, and a downsample rate of 0.0 is
    // refused.
    fails(classOf[DssMutuallyExclusiveParametersException], splitter("y", "y", 0.5))
    fails(classOf[DssSmartDownsampleRatioException], splitter("y", "cls", 0.0))
  }

  @Test
  def nodesRejectTheirData(): Unit = {
    val select = new SelectColumnsProcessorNode
    select.setColumns(Array("id", "nope", "none"))
    val unknown = fails(classOf[DssUnknownSchemaFieldNamesException], select)
    // Every unknown name is reported, in the order requested and joined by ", "; the known "id" is
    // left out.
    assertEquals("nope, none", unknown.field_names)

    val smart = new SmartSamplerProcessorNode
    smart.setTargetColumnName("v")
    smart.setOutputSizeBytes(100L)
    smart.setFallbackToRandom(false)
    // With fallback off, the continuous v is refused as a target, and so is s, with seven classes
    // among 20 rows.
    fails(classOf[DssNotValidColumnException], smart)
    smart.setTargetColumnName("s")
    fails(classOf[DssHighCardinalityColumnException], smart)

    // v has 20 distinct values, so the splitter finds no problem type it accepts.
    fails(classOf[DssProblemTypeException], splitter("v", "cls", 0.5))
  }
}
