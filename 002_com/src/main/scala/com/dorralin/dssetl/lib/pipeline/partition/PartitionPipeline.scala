/*
 * Holds the mutable, bean-style settings for partitioning a data source. There are paths, each
 * with an options map, for the input, EDA input, filtered-nulls output, EDA output and main
 * output, plus transformations and partition and project settings. The companion's implicit
 * conversion lets an instance be used wherever a Project is expected.
 */
package com.dorralin.dssetl.lib.pipeline.partition

import com.dorralin.dssetl.lib.project.Project
import com.dorralin.dssetl.lib.project.ProjectSettings

import scala.beans.BeanProperty

/**
  * This class contains configuration settings used for partitioning a data source.
  */
class PartitionPipeline {

  /**
   * Path fields and the other non-map fields start as null until set; the option maps start empty.
   */
  @BeanProperty
  var inputPath: String = _

  @BeanProperty
  var inputOptions: java.util.Map[String, Object] = new java.util.HashMap[String, Object]()

  @BeanProperty
  var edaInputPath: String = _

  @BeanProperty
  var edaInputOptions: java.util.Map[String, Object] = new java.util.HashMap[String, Object]()

  @BeanProperty
  var filteredNullsOutputPath: String = _

  @BeanProperty
  var filteredNullsOutputOptions: java.util.Map[String, Object] = new java.util.HashMap[String, Object]()

  @BeanProperty
  var edaOutputPath: String = _

  @BeanProperty
  var edaOutputOptions: java.util.Map[String, Object] = new java.util.HashMap[String, Object]()

  @BeanProperty
  var outputPath: String = _

  @BeanProperty
  var outputOptions: java.util.Map[String, Object] = new java.util.HashMap[String, Object]()

  @BeanProperty
  var transformationExpression: String = _

  /**
   * Unlike the option maps, this list has no default instance and starts as null.
   */
  @BeanProperty
  var transformations: java.util.List[String] = _

  @BeanProperty
  var partitionSettings: PartitionSettings = _

  @BeanProperty
  var projectSettings: ProjectSettings = _

}

object PartitionPipeline {

  /**
   * Each time the conversion applies, a new converter builds a fresh Project from the pipeline's
   * current values.
   */
  implicit def pipelineToProject(pipeline: PartitionPipeline): Project = {
    new PartitionPipelineConverter().createPartitionProject(pipeline)
  }
}
