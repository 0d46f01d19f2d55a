/*
 * Tests column-level processor nodes, mostly through ProcessorGraph.run. run takes a node and
 * either one frame or a map of frames by input handle, plus the output handles to read, and
 * returns the frames by handle. One test builds a full project instead, to chain two SQL
 * transformers. rows turns a frame into nested lists so results compare by value. Where collect
 * order isn't the point, results are sorted or compared as sets.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.nodes.inputs.DataFrameInputNode
import com.dorralin.dssetl.lib.nodes.outputs.DataFrameOutputNode
import com.dorralin.dssetl.lib.project.ProjectBuilder
import com.dorralin.dssetl.lib.nodes.processors.ProcessorGraph.run
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class ColumnProcessorsTest {
  private val spark = TestSpark.session
  import spark.implicits._

  /**
   * Each Row becomes a List, so equality compares values in collect order.
   */
  private def rows(df: org.apache.spark.sql.DataFrame): Seq[Seq[Any]] = df.collect().map(_.toSeq.toList).toList

  @Test
  def sanitizeSchemaRenamesColumns(): Unit = {
    val node = new SanitizeSchemaProcessorNode
    node.setStrategy("strict")
    val out = run(node, Seq((1, 2, 3, 4)).toDF("a.b", "c d", "", "x$y")).output
    // Under strict, dots and $ become _, the space becomes #20#, and the empty third name becomes
    // C2.
    assertEquals(Seq("a_b", "c#20#d", "C2", "x_y"), out.columns.toSeq)
    assertEquals(Seq(Seq(1, 2, 3, 4)), rows(out))
  }

  @Test
  def addColumnAndApplySchema(): Unit = {
    val add = new AddColumnProcessorNode
    add.setColumnExpressions(Map("total" -> "a + b").asJava)
    val added = run(add, Seq((1, "2"), (3, "4")).toDF("a", "b")).output
    assertEquals(Seq("a", "b", "total"), added.columns.toSeq)
    // b is a string, so a + b yields doubles: 3.0 and 7.0.
    assertEquals(Seq(3.0, 7.0), added.select("total").as[Double].collect().toSeq)

    val schema = StructType(Seq(StructField("x", LongType), StructField("y", IntegerType)))
    val apply = new ApplySchemaProcessorNode
    apply.setNewSchema(schema.json)
    // Columns are matched by position: a becomes a long x, "2" becomes an integer y, and the extra
    // c is dropped.
    val applied = run(apply, Seq((1, "2", true)).toDF("a", "b", "c")).output
    assertEquals(Seq("x" -> LongType, "y" -> IntegerType), applied.schema.map(f => f.name -> f.dataType))
    assertEquals(Seq(Seq(1L, 2)), rows(applied))

    val names = new ApplySchemaProcessorNode
    names.setNewSchema(schema.json)
    names.setNamesOnly(true)
    val renamed = run(names, Seq((1, "2")).toDF("a", "b")).output
    // With namesOnly, only the names change; the types stay integer and string.
    assertEquals(Seq("x" -> IntegerType, "y" -> StringType), renamed.schema.map(f => f.name -> f.dataType))
  }

  @Test
  def unionReordersInputsByTheFirst(): Unit = {
    val out = run(new UnionProcessorNode, Map(
      "input1" -> Seq((1, "a")).toDF("n", "s"),
      "input2" -> Seq(("b", 2)).toDF("s", "n"),
      "input3" -> Seq((3, "c", 0.5)).toDF("n", "s", "extra")), "output").output
    // Inputs 2 and 3 are reordered by name to the first input's n, s, and input3's extra column is
    // dropped.
    assertEquals(Seq("n", "s"), out.columns.toSeq)
    assertEquals(Set(Seq(1, "a"), Seq(2, "b"), Seq(3, "c")), rows(out).toSet)
  }

  @Test
  def filterNullRecordsSplitsNullAndNaN(): Unit = {
    val node = new FilterNullRecordsProcessorNode
    // The name contains a space and parentheses, so it must be treated as a column name and not
    // parsed as an expression.
    node.setColumnName("amount (EUR)")
    val df = Seq((1, Some(1.0)), (2, None), (3, Some(Double.NaN)), (4, Some(4.0))).toDF("id", "amount (EUR)")
    val result = run(node, df, "output", "discarded")
    assertEquals(Seq(1, 4), result.output.select("id").as[Int].collect().toSeq.sorted)
    // Both null (id 2) and NaN (id 3) go to the discarded handle.
    assertEquals(Seq(2, 3), result("discarded").select("id").as[Int].collect().toSeq.sorted)
  }

  @Test
  def nullParserAndNumericToDouble(): Unit = {
    val parser = new NullParserProcessorNode
    parser.setNullValue("missing")
    val parsed = run(parser, Seq(("a", "missing", 1), ("NULL", "b", 2), ("", "n/a", 3)).toDF("x", "y", "z")).output
    // Besides the chosen "missing", "NULL", "" and "n/a" also become null, while "b" and the
    // integer column stay as they are.
    assertEquals(Seq(Seq("a", null, 1), Seq(null, "b", 2), Seq(null, null, 3)), rows(parsed))

    val df = Seq((1, 2L, BigDecimal("1.5"), 2.5f, "7", 3.0)).toDF("i", "l", "d", "f", "s", "x")
    val doubles = run(new NumericToDoubleProcessorNode, df).output
    // Every numeric column, decimal and float included, becomes double; the string "7" is left a
    // string.
    assertEquals(Seq(DoubleType, DoubleType, DoubleType, DoubleType, StringType, DoubleType), doubles.schema.map(_.dataType))
    assertEquals(Seq(Seq(1.0, 2.0, 1.5, 2.5, "7", 3.0)), rows(doubles))
  }

  @Test
  def convertFieldsParsesEachCode(): Unit = {
    val node = new ConvertFieldsProcessorNode
    // k's code X is not converted, and k keeps its text. t reuses the date code D with a
    // millisecond pattern.
    node.setConversionTypes(Map("n" -> "N", "p" -> "P", "d" -> "D", "c" -> "$", "l" -> "L", "na" -> "NA", "k" -> "X",
      "t" -> "D").asJava)
    // t's one millisecond past the epoch rounds up to a whole second
    node.setConversionInfo(Map("d" -> "yyyy-MM-dd HH:mm:ss", "c" -> "$__,__,", "t" -> "yyyy-MM-dd HH:mm:ss.SSS").asJava)
    // p keeps its original text, and its parsed value is added as p_value at the end; the other
    // columns are replaced in place.
    node.setConvertedNames(Map("p" -> "p_value").asJava)
    val df = Seq(
      ("12", "12.5%", "1970-01-02 00:00:00", "$1.234,5", "5'11\"", " 3 ", "k", "1970-01-01 00:00:00.001"),
      ("x", "y", "z", "w", "6'", "NA", "k", "x")).toDF("n", "p", "d", "c", "l", "na", "k", "t")
    val out = run(node, df).output
    assertEquals(Seq("n", "p", "d", "c", "l", "na", "k", "t", "p_value"), out.columns.toSeq)
    val Array(first, second) = out.collect()
    // n stays the string "12"; one day after the epoch gives 86400.0; "$1.234,5" with its format
    // gives 1234.5; 5'11" gives 71 inches; " 3 " gives 3.0.
    assertEquals(Seq("12", "12.5%", 86400.0, 1234.5, 71.0, 3.0, "k", 1.0, 12.5), first.toSeq)
    // n's non-numeric "x" becomes null.
    assertEquals(null, second.get(0))
    // Unparseable d, c, na ("NA"), t and p_value all become NaN; p's "y" stays text.
    assertTrue(Seq(2, 3, 5, 7, 8).forall(i => second.getDouble(i).isNaN), second.toString)
    // 6' gives 72 inches.
    assertEquals(72.0, second.getDouble(4))
  }

  @Test
  def varTypeTransformConvertsColumns(): Unit = {
    val node = new VarTypeTransformProcessorNode
    node.setTransformations(Array(
      """{"transformType": "NUMERIC", "originalName": "s", "newName": "s_num", "defaultValue": -1.0}""",
      """{"transformType": "CATEGORY_INT", "originalName": "v", "newName": "v_cat"}""",
      """{"transformType": "TEXT", "originalName": "v", "newName": "v_text"}""",
      """{"transformType": "DATE", "originalName": "d", "newName": "year", "originalFormat": "yyyy-MM-dd",
        | "newFormat": "yyyy", "type": "Int", "defaultValue": "1900"}""".stripMargin,
      """{"transformType": "USER", "originalName": "v", "newName": "v2", "userExpr": "v * 2"}"""))
    val df = Seq(("1.5", 3.7, "2020-05-01"), ("abc", Double.NaN, "bad")).toDF("s", "v", "d")
    val out = run(node, df).output.select("s_num", "v_cat", "v_text", "year", "v2")
    val Seq(first, second) = rows(out)
    // "1.5" parses to 1.5, CATEGORY_INT turns 3.7 into "3", TEXT gives "3.7", the date yields the
    // year 2020, and v * 2 gives 7.4.
    assertEquals(Seq(1.5, "3", "3.7", 2020, 7.4), first)
    // "abc" takes the default -1.0, NaN becomes null for both category and text, and the bad date
    // takes the default 1900.
    assertEquals(Seq(-1.0, null, null, 1900), second.take(4))
    // v * 2 on NaN stays NaN.
    assertTrue(second(4).asInstanceOf[Double].isNaN)
  }

  @Test
  def sqlTransformerQueriesItsInputTables(): Unit = {
    val node = new SqlTransformerProcessorNode
    // Each listed name is both an input handle and the SQL table name for the frame given on it.
    node.setInputTables(Array("people", "cities"))
    node.setSql("SELECT p.name, c.city FROM people p JOIN cities c ON p.cid = c.cid")
    val out = run(node, Map(
      "people" -> Seq(("Ana", 1), ("Ben", 2)).toDF("name", "cid"),
      "cities" -> Seq((1, "Oslo"), (2, "Lima")).toDF("cid", "city")), "output").output
    assertEquals(Set(Seq("Ana", "Oslo"), Seq("Ben", "Lima")), rows(out).toSet)
  }

  @Test
  def sqlTransformersInOneProjectEachRegisterTheirInput(): Unit = {
    val first = new SqlTransformerProcessorNode
    // Both nodes query the table input with no names set. Chained, 1 and 2 become 2 and 3, then 20
    // and 30. So the second node reads the first one's output, not the original frame.
    first.setSql("SELECT a + 1 AS a FROM input")
    val second = new SqlTransformerProcessorNode
    second.setSql("SELECT a * 10 AS a FROM input")
    val out = new DataFrameOutputNode
    TestSpark.newContext().run(new ProjectBuilder().addNode("in", new DataFrameInputNode(Seq(1, 2).toDF("a")))
      .addNode("first", first).addNode("second", second).addNode("out", out)
      .addLink("in", "first").addLink("first", "second").addLink("second", "out").buildProject())
    assertEquals(Set(Seq(20), Seq(30)), rows(out.getDataFrame.get).toSet)
  }

  @Test
  def transformerAndJoinerEvaluateExpressions(): Unit = {
    val transformer = new TransformationProcessorNode
    // The expression refers to the frame as input and uses col. Rows with a > 1 remain, with c =
    // 2a + 1, giving 5 and 7.
    transformer.setExpression("""input.withColumn("c", col("a") * 2 + 1).where(input.col("a") > 1)""")
    val transformed = run(transformer, Seq((1, "x"), (2, "y"), (3, "z")).toDF("a", "b")).output
    assertEquals(Seq(Seq(2, "y", 5), Seq(3, "z", 7)), rows(transformed))

    val joiner = new JoinProcessorNode
    // left and right are the input handle names inside the expression.
    joiner.setExpression("""left.join(right, "id", "inner").drop("extra")""")
    val joined = run(joiner, Map(
      "left" -> Seq((1, "a"), (2, "b")).toDF("id", "l"),
      "right" -> Seq((2, "B", 0), (3, "C", 0)).toDF("id", "r", "extra")), "output").output
    assertEquals(Seq(Seq(2, "b", "B")), rows(joined))
  }

  @Test
  def columnAdderConcatenatesRows(): Unit = {
    val node = new ColumnsAdderProcessorNode
    node.setColumns(Array("r"))
    // The right input's partitions differ from the left's, and only its column r is added.
    val right = spark.sparkContext.parallelize(Seq(("a", 0), ("b", 0), ("c", 0), ("d", 0)), 2).toDF("r", "x")
    val out = run(node, Map(
      "left" -> Seq(1, 2, 3, 4).toDF("l").repartition(1),
      "right" -> right), "output").output
    assertEquals(Seq("l", "r"), out.columns.toSeq)
    // Rows are paired by position across differing partitionings: 1 with a through 4 with d, and x
    // is not added.
    assertEquals(Seq(Seq(1, "a"), Seq(2, "b"), Seq(3, "c"), Seq(4, "d")), rows(out))
  }

  @Test
  def indexColumnsAndShuffledSorter(): Unit = {
    val df = (1 to 10).map(i => (i, s"v$i")).toDF("n", "s").repartition(3)
    val index = new AddIndexColumnProcessorNode
    val indexed = run(index, df).output
    // Ten distinct row_id values across three partitions; they are checked for uniqueness only,
    // not for being consecutive.
    assertEquals(10, indexed.select("row_id").distinct().count())

    val consecutive = new AddConsecutiveIndexColumnProcessorNode
    consecutive.setIndexColumnName("idx")
    val numbered = run(consecutive, df).output
    assertEquals(Seq("idx", "n", "s"), numbered.columns.toSeq)
    // idx is placed first and runs 0 to 9 with no gaps.
    assertEquals((0L until 10L).toSeq, numbered.select("idx").as[Long].collect().toSeq.sorted)

    val sorter = new ShuffledSorterProcessorNode
    sorter.setIndexColumnName("n")
    sorter.setNumPartitions(2)
    val sorted = run(sorter, df).output
    // The output has the requested two partitions and keeps all ten values.
    assertEquals(2, sorted.rdd.getNumPartitions)
    assertEquals((1 to 10).toSeq, sorted.select("n").as[Int].collect().toSeq.sorted)
    // Input ordered by s ("v1", "v10", "v2", ...) still gives the same collect order as before, so
    // the output order depends on n alone.
    val again = run(sorter, df.orderBy("s")).output.select("n").as[Int].collect().toSeq
    assertEquals(sorted.select("n").as[Int].collect().toSeq, again)
  }
}
