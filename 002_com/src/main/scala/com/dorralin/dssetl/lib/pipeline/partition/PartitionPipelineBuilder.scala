/*
 * Collects the settings for a PartitionPipeline in an immutable case class and copies them onto a
 * new pipeline when built. Each set method returns a copy with one or two fields filled in. Java
 * maps and lists from callers are turned into Scala values here, then turned back into Java
 * collections in buildInternal. The type parameter P is a phantom marker from Component: both
 * factories return Component.Empty, no setter changes P, and the implicit evidence on build and
 * the with methods checks P against Empty at compile time.
 */
package com.dorralin.dssetl.lib.pipeline.partition

import java.util

import com.dorralin.dssetl.lib.pipeline.partition.PartitionPipelineBuilder.Component
import com.dorralin.dssetl.lib.project.ProjectSettings

import scala.collection.JavaConverters._

/** Generate [[PartitionPipeline]]
  *
  *@see [[Component]] for component detail
  *      [[PartitionPipeline]]
  */
case class PartitionPipelineBuilder[P <: PartitionPipelineBuilder.Component] private(
  inputPath: Option[String] = None,
  inputOptions: Option[Map[String, Object]] = None,
  edaInputPath: Option[String] = None,
  edaInputOptions: Option[Map[String, Object]] = None,
  edaOutputPath: Option[String] = None,
  edaOutputOptions: Option[Map[String, Object]] = None,
  filteredNullsOutputPath: Option[String] = None,
  filteredNullsOutputOptions: Option[Map[String, Object]] = None,
  outputPath: Option[String] = None,
  outputOptions: Option[Map[String, Object]] = None,
  transformationExpression: Option[String] = None,
  transformations: Option[Array[String]] = None,
  partitionSettings: Option[PartitionSettings] = None,
  projectSettings: Option[ProjectSettings] = Option(new ProjectSettings())
) {

  /**
   * Option turns a null path into None, so build then never calls setInputPath. toMap makes an
   * immutable Scala Map, so later changes to the caller's Java map are not seen by the builder.
   */
  def setInput(
    inputPath: String,
    options: util.Map[String, Object] = new util.HashMap[String, Object]()
  ): PartitionPipelineBuilder[P] = {
    this.copy(
      inputPath = Option(inputPath),
      inputOptions = Option(options.asScala.toMap)
    )
  }

  def setEdaInput(
    edaInputPath: String,
    options: util.Map[String, Object] = new util.HashMap[String, Object]()
  ): PartitionPipelineBuilder[P] = {
    this.copy(
      edaInputPath = Option(edaInputPath),
      edaInputOptions = Option(options.asScala.toMap)
    )
  }

  def setEdaOutput(
    edaOutputPath: String,
    options: util.Map[String, Object] = new util.HashMap[String, Object]()
  ): PartitionPipelineBuilder[P] = {
    this.copy(
      edaOutputPath = Option(edaOutputPath),
      edaOutputOptions = Option(options.asScala.toMap)
    )
  }

  /**
   * A path left unset stays None and is skipped in buildInternal instead of being passed on as
   * null.
   */
  def setFilteredNullsOutput(
    filteredNullsOutputPath: String,
    options: util.Map[String, Object] = new util.HashMap[String, Object]()
  ): PartitionPipelineBuilder[P] = {
    this.copy(
      filteredNullsOutputPath = Option(filteredNullsOutputPath),
      filteredNullsOutputOptions = Option(options.asScala.toMap)
    )
  }

  def setOutput(
    outputPath: String,
    options: util.Map[String, Object] = new util.HashMap[String, Object]()
  ): PartitionPipelineBuilder[P] = {
    this.copy(
      outputPath = Option(outputPath),
      outputOptions = Option(options.asScala.toMap)
    )
  }

  def setPartitionSettings(
    partitionSettings: PartitionSettings
  ): PartitionPipelineBuilder[P] = {
    // A null argument is stored as None, so buildInternal skips setPartitionSettings.
    this.copy(partitionSettings = Option(partitionSettings))
  }

  def setProjectSettings(
    projectSettings: ProjectSettings
  ): PartitionPipelineBuilder[P] = {
    // Replaces the default new ProjectSettings(). A null argument stores None, so build then
    // leaves the pipeline's project settings untouched.
    this.copy(projectSettings = Option(projectSettings))
  }

  /**
   * The evidence Component.Empty <:< P compiles only when P is Empty or a supertype of it, as for
   * a builder from apply(). setTransformation does the same work without this check.
   */
  def withTransformation(
    expression: String
  )(implicit ev: Component.Empty <:< P): PartitionPipelineBuilder[P] = setTransformation(expression)

  def setTransformation(expression: String): PartitionPipelineBuilder[P] = {

    this.copy(transformationExpression = Option(expression))
  }

  def withVarTypeTransformation(
    transformations: util.List[String]
  )(implicit ev: Component.Empty <:< P): PartitionPipelineBuilder[P] = setVarTypeTransformation(transformations)

  /**
   * The list goes into an Array here and back into a Java List in buildInternal, so order and
   * duplicates are kept.
   */
  def setVarTypeTransformation(
    transformations: util.List[String]
  ): PartitionPipelineBuilder[P] = {
    this.copy(transformations = Option(transformations.asScala.toArray))
  }

  /**
   * Needs P <:< Component.Empty, which holds for builders from apply() or create() because every
   * setter keeps P. buildPipeline gives the same result with no compile-time check.
   */
  def build()(
    implicit ev: P <:< Component.Empty
  ): PartitionPipeline = buildInternal()

  def buildPipeline(): PartitionPipeline = buildInternal()

  /**
   * Each call makes a separate pipeline from the same immutable state. A setter runs only for each
   * defined field, so undefined fields keep the pipeline's own defaults.
   */
  private def buildInternal(): PartitionPipeline = {
    val pipeline = new PartitionPipeline()

    inputPath.foreach(pipeline.setInputPath)
    inputOptions.foreach(m => pipeline.setInputOptions(m.asJava))
    edaInputPath.foreach(pipeline.setEdaInputPath)
    edaInputOptions.foreach(m => pipeline.setEdaInputOptions(m.asJava))
    edaOutputPath.foreach(pipeline.setEdaOutputPath)
    edaOutputOptions.foreach(m => pipeline.setEdaOutputOptions(m.asJava))
    filteredNullsOutputPath.foreach(pipeline.setFilteredNullsOutputPath)
    filteredNullsOutputOptions.foreach(m => pipeline.setFilteredNullsOutputOptions(m.asJava))
    outputPath.foreach(pipeline.setOutputPath)
    outputOptions.foreach(m => pipeline.setOutputOptions(m.asJava))
    transformationExpression.foreach(pipeline.setTransformationExpression)
    transformations.foreach(t => pipeline.setTransformations(t.toList.asJava))
    partitionSettings.foreach(pipeline.setPartitionSettings)
    projectSettings.foreach(pipeline.setProjectSettings)

    pipeline
  }
}

object PartitionPipelineBuilder {
  /**
   * apply and create are identical. Each starts with every field None except projectSettings.
   */
  def apply(): PartitionPipelineBuilder[Component.Empty] = new PartitionPipelineBuilder()

  def create(): PartitionPipelineBuilder[Component.Empty] = new PartitionPipelineBuilder()

  /**
    * Marker types used as the builder's type parameter.
    */
  sealed trait Component

  /**
   * These traits are sealed and never instantiated. In this builder, only Empty appears in the
   * evidence checks.
   */
  object Component {
    sealed trait Empty extends Component

    sealed trait Input extends Component

    sealed trait EdaInput extends Component

    sealed trait EdaOutput extends Component

    sealed trait DiscardedNaOutput extends Component

    sealed trait Output extends Component

    sealed trait Transformation extends Component

    sealed trait PartitionParameters extends Component

  }

}
