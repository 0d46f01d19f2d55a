/*
 * Tests each analyzer node by feeding a small in-memory DataFrame through a project and checking
 * the JSON its report carries. The companion's run links a DataFrameInputNode to the analyzer and
 * requires exactly one report back. json serializes that report, checks the node name and returns
 * only its data field. Each test then compares the fields it cares about, with a tolerance
 * wherever a floating-point mean is checked.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.exceptions.DssInvalidNumericParameterException
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.inputs.DataFrameInputNode
import com.dorralin.dssetl.lib.project.ProjectBuilder
import org.apache.spark.sql.DataFrame
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

class AnalyzersTest {
  import AnalyzersTest._

  /**
   * The shared test session supplies the implicits that toDF needs.
   */
  private val spark = TestSpark.session
  import spark.implicits._

  @Test
  def datasetMetadataGivesRowsAndSchema(): Unit = {
    // Only name holds a null, so only it is expected as nullable; id and score come from primitive
    // Scala types, which Spark marks non-nullable. Each schema entry also carries the column's
    // position as id.
    val data = json(run(Seq((1, "x", 2.5), (2, null, 3.5)).toDF("id", "name", "score"), new DatasetMetadataAnalyzerNode)).asJsObject
    assertEquals(JsNumber(2), data.fields("rows"))
    val schema = data.fields("schema").asJsObject.fields
    assertEquals(Map(
      "id" -> JsObject("nullable" -> JsString("false"), "type" -> JsString("integer"), "id" -> JsNumber(0)),
      "name" -> JsObject("nullable" -> JsString("true"), "type" -> JsString("string"), "id" -> JsNumber(1)),
      "score" -> JsObject("nullable" -> JsString("false"), "type" -> JsString("double"), "id" -> JsNumber(2))), schema)
  }

  @Test
  def averageTextRowSizeIsTheMeanDelimitedLength(): Unit = {
    val node = new AverageTextRowSizeAnalyzerNode
    node.setDelimiter("||")
    // "1||ab" is 5 characters, "22||abcd" 8, "3||" (null) 3: mean 16 / 3
    val data = json(run(Seq((1, "ab"), (22, "abcd"), (3, null)).toDF("a", "b"), node)).asJsObject
    // The expected mean is compared with a tolerance, since 16/3 has no exact double form.
    assertEquals(16.0 / 3, data.fields("rowSize").asInstanceOf[JsNumber].value.toDouble, 1e-9)
  }

  @Test
  def dataFrameToReportWritesEveryRow(): Unit = {
    // Short and byte columns both come out as plain JSON numbers, and the null string as JsNull.
    val df = Seq((1, "x", 3.toShort, 4.toByte), (2, null, 5.toShort, 6.toByte)).toDF("a", "b", "c", "d")
    assertEquals(JsArray(
      JsObject("a" -> JsNumber(1), "b" -> JsString("x"), "c" -> JsNumber(3), "d" -> JsNumber(4)),
      JsObject("a" -> JsNumber(2), "b" -> JsNull, "c" -> JsNumber(5), "d" -> JsNumber(6))),
      json(run(df, new DataFrameToReportAnalyzerNode)))
    // Date and timestamp values are expected as strings, the timestamp with a trailing .0
    // fraction, and DECIMAL(4, 2) 1.50 as the number 1.5.
    val typed = spark.sql("SELECT DATE'2024-02-29' d, TIMESTAMP'2024-01-02 03:04:05' t, CAST(1.50 AS DECIMAL(4, 2)) n")
    assertEquals(JsArray(JsObject("d" -> JsString("2024-02-29"), "t" -> JsString("2024-01-02 03:04:05.0"),
      "n" -> JsNumber(1.5))), json(run(typed, new DataFrameToReportAnalyzerNode)))
  }

  @Test
  def edaGivesStatisticsPerColumn(): Unit = {
    // java.lang.Integer lets n hold a null. Three of the four values are present (count 3,
    // missingCount 1), with min 1, max 8 and mean (1 + 3 + 8) / 3 = 4.
    val df = Seq[(java.lang.Integer, String)]((1, "a"), (3, "b"), (null, "a"), (8, "a")).toDF("n", "s")
    val columns = json(run(df, new EdaAnalyzerNode)).asInstanceOf[JsArray].elements.map(_.asJsObject.fields)
    assertEquals(Seq(JsString("n"), JsString("s")), columns.map(_("columnName")))
    assertEquals(Seq(JsNumber(0), JsNumber(1)), columns.map(_("columnIndex")))
    val n = columns(0)("columnStats").asJsObject.fields
    val basic = n("basicStats").asJsObject.fields
    assertEquals(JsNumber(3), basic("count"))
    assertEquals(JsNumber(1), basic("missingCount"))
    assertEquals(JsNumber(1.0), basic("min"))
    assertEquals(JsNumber(8.0), basic("max"))
    assertEquals(4.0, basic("mean").asInstanceOf[JsNumber].value.toDouble, 1e-9)
    assertEquals(JsBoolean(true), basic("isNumeric"))
    // Only 1, 3 and 8 are counted as distinct; the null does not add a distinct item.
    assertEquals(JsNumber(3), n("distinctItems").asJsObject.fields("numberOfDistinct"))
    // The numeric column gets no valueCounts, while the string column s below does.
    assertFalse(n("frequentItems").asJsObject.fields.contains("valueCounts"))
    val s = columns(1)("columnStats").asJsObject.fields
    assertEquals(JsBoolean(false), s("basicStats").asJsObject.fields("isNumeric"))
    assertEquals(JsNumber(2), s("distinctItems").asJsObject.fields("numberOfDistinct"))
    val frequent = s("frequentItems").asJsObject.fields
    // a occurs three times and b once, so a comes first in topItems.
    assertEquals(JsArray(JsString("a"), JsString("b")), frequent("topItems"))
    assertEquals(JsObject("a" -> JsNumber(3), "b" -> JsNumber(1)), frequent("valueCounts"))
  }

  @Test
  def problemTypeDetectorNamesTheProblem(): Unit = {
    // The default limit of 100 is the most classes allowed; the last check lowers it to force a
    // failure.
    def detect(df: DataFrame, limit: Long = 100): Map[String, JsValue] = {
      val node = new ProblemTypeDetectorAnalyzerNode
      node.setTargetColumnName("y")
      node.setMaxClassCardinality(limit)
      json(run(df, node)).asJsObject.fields
    }
    // An integer target with 0 three times and 1 twice is binary: 0 is the majority with count 3,
    // and 1 the minority with count 2.
    assertEquals(Map("problem_type" -> JsString("binary_classification"), "majority_class" -> JsNumber(0),
      "majority_count" -> JsNumber(3), "minority_class" -> JsNumber(1), "minority_count" -> JsNumber(2)),
      detect(Seq(0, 1, 0, 1, 0).toDF("y")))
    // Six string values with five distinct ones report the total and the class cardinality instead
    // of majority and minority.
    assertEquals(Map("problem_type" -> JsString("multiclass_classification"), "total_count" -> JsNumber(6),
      "class_cardinality" -> JsNumber(5)),
      detect(Seq("a", "b", "c", "d", "e", "a").toDF("y")))
    // a missing value is one more class, as it is for numbers
    assertEquals(Map("problem_type" -> JsString("multiclass_classification"), "total_count" -> JsNumber(4),
      "class_cardinality" -> JsNumber(3)),
      detect(Seq("a", null, "b", "a").toDF("y")))
    // "NaN" reads as a number with no whole-number form; it stays a class of its own
    assertEquals(Map("problem_type" -> JsString("multiclass_classification"), "total_count" -> JsNumber(3),
      "class_cardinality" -> JsNumber(3)),
      detect(Seq("NaN", "a", "b").toDF("y")))
    // Five doubles with one zero report plain regression and only a total count. Six doubles with
    // four zeros are zero-inflated, with majority 0.0 at 4 against 2.
    assertEquals(Map("problem_type" -> JsString("non_zero_inflated_regression"), "total_count" -> JsNumber(5)),
      detect(Seq(1.5, -2.25, 3.0, 0.0, 7.75).toDF("y")))
    assertEquals(Map("problem_type" -> JsString("zero_inflated_regression"), "majority_class" -> JsNumber(0.0),
      "majority_count" -> JsNumber(4), "minority_count" -> JsNumber(2)),
      detect(Seq(0.0, 1.5, 0.0, 0.0, 2.5, 0.0).toDF("y")))
    // Two classes exceed a limit of 1, and the exception's value is the string "1".
    assertEquals("1",
      assertThrows(classOf[DssInvalidNumericParameterException], () => detect(Seq(0, 1).toDF("y"), limit = 1)).value)
  }

  @Test
  def sleepWaitsAndReportsNothing(): Unit = {
    val node = new SleepAnalyzerNode
    node.setSleepTime(1)
    val start = System.nanoTime()
    val report = run(Seq(1).toDF("a"), node)
    // A sleep time of 1 must hold the run back at least one second, measured here in nanoseconds.
    assertTrue(System.nanoTime() - start >= 1000000000L)
    assertEquals(JsObject(), json(report))
  }
}

object AnalyzersTest {
  /**
   * Each call gets a new context from newContext, and the size check fails the test unless the
   * project yields exactly one report.
   */
  def run(df: DataFrame, analyzer: Node): DataReport = {
    val project = new ProjectBuilder()
      .addNode("in", new DataFrameInputNode(df))
      .addNode("analyzer", analyzer)
      .addLink("in", "analyzer")
      .buildProject()
    val reports = TestSpark.newContext().run(project)
    assertEquals(1, reports.size)
    reports.get(0)
  }

  /** The report's data as EtlCliRunner writes it into report.json. */
  def json(report: DataReport): JsValue = {
    // Round-tripping the report through its JSON string means tests check what is written, not the
    // in-memory object.
    val written = report.toJsonString().parseJson.asJsObject.fields
    assertEquals(JsString("analyzer"), written("nodeName"))
    written("data")
  }
}
