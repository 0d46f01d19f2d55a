/*
 * Tests the two model-scoring processor nodes by running each through ProcessorGraph.run on a
 * two-row frame. The codegen case scores with model id "7" and expects only the included column
 * plus the prediction column. The external case fits a Spark ML pipeline and writes it with Java
 * serialization. It then checks that the node reproduces the pipeline's own predictions, first
 * from the plain file and then from a tar.bz2 archive in DR mode, which also carries
 * METADATA.json.
 */
package com.dorralin.dssetl.lib.nodes.processors

import java.io.ObjectOutputStream
import java.nio.file.Files

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.nodes.processors.ProcessorGraph.run
import com.dorralin.dssetl.lib.store.{ModelMetadata, ModelMetadataJsonProtocol}
import org.apache.spark.ml.Pipeline
import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.ml.feature.VectorAssembler
import org.apache.spark.ml.linalg.Vector
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

class ModelProcessorsTest {
  private val spark = TestSpark.session
  import spark.implicits._

  @Test
  def codegenModelScoresWithTheGeneratedClass(): Unit = {
    val node = new CodegenModelProcessorNode
    node.setModelId("7")
    node.setIncludedColumns(Array("id"))
    node.setColumnName("prediction")
    // Row 2 has a null color, and y is a string ("2.0", "4"); the expected predictions 2.0 and 4.0
    // equal y read as a number.
    val df = Seq((1, "red", 1, "2.0"), (2, null, 3, "4")).toDF("id", "color", "x", "y")
    val out = run(node, df).output
    assertEquals(Seq("id", "prediction"), out.columns.toSeq)
    assertEquals(Seq((1, 2.0), (2, 4.0)), out.as[(Int, Double)].collect().toSeq)
  }

  @Test
  def externalModelAppliesASavedModel(): Unit = {
    val train = Seq((0.0, 0.1, 0.0), (0.2, 0.0, 0.0), (0.9, 1.0, 1.0), (1.0, 0.8, 1.0), (0.1, 0.3, 0.0), (0.8, 0.9, 1.0))
      .toDF("a", "b", "label")
    val model = new Pipeline().setStages(Array(new VectorAssembler().setInputCols(Array("a", "b")).setOutputCol("features"),
      new LogisticRegression())).fit(train)
    val df = Seq((0.05, 0.1), (0.95, 0.9)).toDF("a", "b")
    // The expected values come from the fitted pipeline itself, so later comparisons don't depend
    // on the learned coefficients; the next line only pins the two rows to classes 0 and 1.
    val expected = model.transform(df).select("prediction", "probability").as[(Double, Vector)].collect().toSeq
    assertEquals(Seq(0.0, 1.0), expected.map(_._1))
    val dir = TestSpark.tempDir("external-model")
    // The serialized file sits in a "model" subdirectory so the archive below can hold it under
    // ./model.
    val plain = Files.createDirectory(dir.resolve("model")).resolve("model.ser")
    val stream = new ObjectOutputStream(Files.newOutputStream(plain))
    stream.writeObject(model)
    stream.close()
    val node = new ExternalModelProcessorNode
    node.setModelPath(plain.toString)
    val out = run(node, df).output
    assertEquals(expected.map(_._1), out.select("prediction").as[Double].collect().toSeq)

    // a DR model: a .tar.bz2 holding the model (its first file) and METADATA.json, named from "./"
    import ModelMetadataJsonProtocol._
    Files.write(dir.resolve("METADATA.json"), ModelMetadata(target = "label", userId = "u", filename = "model.ser",
      projectId = "p", modelId = "m", targetType = "Binary").toJson.compactPrint.getBytes("UTF-8"))
    val archive = dir.resolve("model.tar.bz2").toString
    // tar runs as an external process and must exit with 0; -C makes the entries relative, as
    // "./model" and "./METADATA.json".
    assertEquals(0, new ProcessBuilder("tar", "-cjf", archive, "-C", dir.toString, "./model", "./METADATA.json")
      .inheritIO().start().waitFor())
    val drNode = new ExternalModelProcessorNode
    drNode.setModelPath(archive)
    drNode.setIsDRModel(true)
    val scored = run(drNode, df).output.select("prediction_label", "prediction").as[(Double, Double)].collect().toSeq
    // In DR mode prediction_label holds the class and prediction holds probability(1), the
    // pipeline's probability for class 1.
    assertEquals(expected.map { case (label, probability) => (label, probability(1)) }, scored)
  }
}
