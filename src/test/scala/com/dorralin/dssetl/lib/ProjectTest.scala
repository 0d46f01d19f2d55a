package com.dorralin.dssetl.lib

import java.lang.management.ManagementFactory
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path, Paths}

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.config.NodeCatalogLoader
import com.dorralin.dssetl.lib.exceptions._
import com.dorralin.dssetl.lib.nodes.inputs.DataFrameInputNode
import com.dorralin.dssetl.lib.nodes.outputs.DataFrameOutputNode
import com.dorralin.dssetl.lib.nodes.processors.SelectColumnsProcessorNode
import com.dorralin.dssetl.lib.project.{NodeBuilder, Project, ProjectBuilder}
import org.apache.commons.cli.MissingOptionException
import org.apache.commons.codec.digest.DigestUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import scala.collection.JavaConverters._

class ProjectTest {
  import ProjectTest._

  @Test
  def cliRunsTheExampleProject(): Unit = {
    val dir = TestSpark.tempDir("cli")
    val yaml = Files.copy(Paths.get("examples/project.yml"), dir.resolve("project.yml"))
    val output = dir.resolve("out")
    val opens = ManagementFactory.getRuntimeMXBean.getInputArguments.asScala.filter(_.startsWith("--add-opens"))
    val command = Seq(Paths.get(System.getProperty("java.home"), "bin", "java").toString) ++ opens ++
      Seq("-Dspark.master=local[2]", "-Dspark.ui.enabled=false", "-cp", System.getProperty("java.class.path"),
        "com.dorralin.dssetl.lib.EtlCliRunner", yaml.toString,
        "-inputPath", Paths.get("examples/data.csv").toAbsolutePath.toString, "-outputPath", output.toString)
    val process = new ProcessBuilder(command: _*).redirectErrorStream(true)
      .redirectOutput(dir.resolve("run.log").toFile).start()

    assertEquals(0, process.waitFor(), new String(Files.readAllBytes(dir.resolve("run.log")), UTF_8))
    val written = Files.list(output).iterator().asScala.filter(_.toString.endsWith(".csv"))
      .flatMap(p => Files.readAllLines(p).asScala).toList
    assertEquals(List("id,name,age", "1,Ana,34", "2,Ben,28", "3,Chloe,41", "4,Dev,25"), written)
    val data = report(dir).head.fields("data").asJsObject
    assertEquals(JsNumber(4), data.fields("rows"))
    assertEquals(Set("id", "name", "age"), data.fields("schema").asJsObject.fields.keySet)
    assertEquals(JsString("integer"), data.fields("schema").asJsObject.fields("age").asJsObject.fields("type"))
  }

  @Test
  def cliChecksItsOptions(): Unit = {
    val dir = TestSpark.tempDir("cli-options")
    val yaml = write(dir, "columns.yml",
      s"""arguments:
         |  inputPath: String
         |  keep: StringList
         |nodes:
         |  in: !!com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNode
         |    inputPath: !arg inputPath
         |  columns: !!com.dorralin.dssetl.lib.nodes.processors.SelectColumnsProcessorNode
         |    columns: !arg keep
         |  metadata: !!com.dorralin.dssetl.lib.nodes.analyzers.DatasetMetadataAnalyzerNode {}
         |links:
         |  - {from: in, fromHandle: output, to: columns, toHandle: input}
         |  - {from: columns, fromHandle: output, to: metadata, toHandle: input}
         |""".stripMargin)
    val input = Paths.get("examples/data.csv").toAbsolutePath.toString

    EtlCliRunner.execute(Array(yaml, "-inputPath", input, "-keep", "name, city"), TestSpark.sparkContext)
    assertEquals(Set("name", "city"), report(dir).head.fields("data").asJsObject.fields("schema").asJsObject.fields.keySet)

    val unknown = assertThrows(classOf[RuntimeException],
      () => EtlCliRunner.execute(Array(yaml, "-inputPath", input, "-keep", "id", "-other", "x"), TestSpark.sparkContext))
    assertEquals("Supported options are: inputPath, keep", unknown.getMessage)
    assertThrows(classOf[MissingOptionException],
      () => EtlCliRunner.execute(Array(yaml, "-inputPath", input), TestSpark.sparkContext))
  }

  @Test
  def validateYamlCountsActionsAndRaisesTheProjectsErrors(): Unit = {
    assertEquals(4, Project.validateYaml(project(
      """  in: !!com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNode
        |    inputPath: /data.csv
        |  metadata: !!com.dorralin.dssetl.lib.nodes.analyzers.DatasetMetadataAnalyzerNode {}
        |  out: !!com.dorralin.dssetl.lib.nodes.outputs.ParquetFileOutputNode
        |    outputFile: /out
        |""".stripMargin,
      "{from: in, fromHandle: output, to: metadata, toHandle: input}",
      "{from: in, fromHandle: output, to: out, toHandle: input}")))

    val inputOnly = "  in: !!com.dorralin.dssetl.lib.nodes.inputs.SleepInputNode {}\n"
    val metadata = "  metadata: !!com.dorralin.dssetl.lib.nodes.analyzers.DatasetMetadataAnalyzerNode {}\n"
    // Without a links section the project's own checks speak, not a NullPointerException.
    assertThrows(classOf[DssInvalidNumOfNodeHandlesException], () => Project.validateYaml("nodes:\n" + inputOnly))
    assertThrows(classOf[DssUnknownNodeTypeException], () => Project.validateYaml(project(inputOnly + metadata,
      "{from: nowhere, fromHandle: output, to: metadata, toHandle: input}")))
    assertThrows(classOf[DssInvalidNodeInLinkException], () => Project.validateYaml(project(inputOnly + metadata,
      "{from: '', fromHandle: output, to: metadata, toHandle: input}")))
    assertThrows(classOf[DssInvalidNodeHandleNameException], () => Project.validateYaml(project(inputOnly + metadata,
      "{from: in, fromHandle: output, to: metadata, toHandle: ''}")))
    val missing = assertThrows(classOf[DssMissingNodeParameterException], () => Project.validateYaml(project(
      "  in: !!com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNode {}\n" + metadata,
      "{from: in, fromHandle: output, to: metadata, toHandle: input}")))
    assertTrue(missing.getMessage.contains("inputPath"), missing.getMessage)
    Seq("LimitSamplerProcessorNode {}" -> "outputSizeRows", "SmartSamplerProcessorNode {targetColumnName: y}" -> "outputSizeBytes")
      .foreach { case (sampler, parameter) =>
        assertEquals(parameter, assertThrows(classOf[DssMissingNodeParameterException], () => Project.validateYaml(project(
          inputOnly + s"  sampler: !!com.dorralin.dssetl.lib.nodes.processors.$sampler\n",
          "{from: in, fromHandle: output, to: sampler, toHandle: input}"))).parameterName)
      }
    assertThrows(classOf[org.yaml.snakeyaml.error.YAMLException], () => Project.validateYaml(project(
      "  in: !!com.dorralin.dssetl.lib.nodes.inputs.SleepInputNode\n    noSuchKey: 1\n" + metadata,
      "{from: in, fromHandle: output, to: metadata, toHandle: input}")))
  }

  @Test
  def projectBuiltInCodeRunsWithDataFrames(): Unit = {
    val spark = TestSpark.session
    import spark.implicits._
    val select = new SelectColumnsProcessorNode
    select.setColumns(Array("b"))
    val output = new DataFrameOutputNode
    val project = new ProjectBuilder()
      .addNode("in", new DataFrameInputNode(Seq((1, "x"), (2, "y")).toDF("a", "b")))
      .addNode("select", select)
      .addNode("out", output)
      .addLink("in", "select")
      .addLink("select", "out")
      .buildProject()

    TestSpark.newContext().run(project)
    assertEquals(Seq("x", "y"), output.getDataFrame.get.as[String].collect().toSeq.sorted)
  }

  @Test
  def nodeBuilderSetsRegisteredNodesProperties(): Unit = {
    val node = NodeBuilder("processors", "selectColumns").option("columns", Array("a", "b")).buildNode()
    assertArrayEquals(Array[AnyRef]("a", "b"), node.asInstanceOf[SelectColumnsProcessorNode].getColumns.toArray[AnyRef])
    assertTrue(node.isParameterProvided("columns"))
    assertThrows(classOf[DssUnexpectedNodeParametersException],
      () => NodeBuilder("processors", "selectColumns").option("rows", 1).buildNode())
  }

  @Test
  def catalogDescribesTheRegisteredNodes(): Unit = {
    val catalog = NodeCatalogLoader.Catalog
    assertEquals("com.dorralin.dssetl.lib.nodes.outputs.CsvFileOutputNode", catalog.getCategoryMappings("outputs")("csv"))
    assertEquals(List("outputFile"), catalog.getOutputLocationNames("parquet"))
    val nodes = catalog.getCatalogText.parseJson.asJsObject.fields("nodes").asJsObject.fields
    assertEquals(48, nodes.size)
    assertEquals(JsString("selectColumns"), nodes("SelectColumnsProcessorNode").asJsObject.fields("exposedName"))
    assertEquals(DigestUtils.sha256Hex(catalog.getCatalogText), catalog.getVersion)
  }
}

object ProjectTest {
  def write(dir: Path, name: String, text: String): String =
    Files.write(dir.resolve(name), text.getBytes(UTF_8)).toString

  def report(dir: Path): Vector[JsObject] =
    new String(Files.readAllBytes(dir.resolve("report.json")), UTF_8).parseJson.asInstanceOf[JsArray].elements.map(_.asJsObject)

  def project(nodes: String, links: String*): String =
    "nodes:\n" + nodes + "links:\n" + links.map(l => s"  - $l\n").mkString
}
