package com.dorralin.dssetl.lib.spark

import org.apache.hadoop.fs.FileStatus
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.execution.datasources.FileFormat
import org.apache.spark.sql.types.{DataType, StructType}

/**
 * A file format whose schema comes from an InferTypeRelation over the same options.
 */
trait BaseFileSource extends FileFormat {

  protected def getRelation(sparkSession: SparkSession, options: Map[String, String]): InferTypeRelation

  /**
   * A missing or null option is None.
   */
  def getProperty(parameters: Map[String, String], name: String): Option[String] =
    parameters.get(name).flatMap(Option(_))

  /**
   * The customSchema option holds a StructType as JSON; an empty one is None.
   */
  def getCustomSchema(parameters: Map[String, String]): Option[StructType] =
    getProperty(parameters, "customSchema").filter(_.trim.nonEmpty).map(DataType.fromJson(_).asInstanceOf[StructType])

  /**
   * Spark does not hand "path" to inferSchema, so the relation reads the files it passes.
   */
  override def inferSchema(sparkSession: SparkSession,
                           options: Map[String, String],
                           files: Seq[FileStatus]): Option[StructType] = {
    val paths = files.map(_.getPath.toString).distinct
    if (paths.isEmpty) {
      None
    } else {
      val path = if (paths.size == 1) paths.head else {
        // Several files are globbed under their common folder, since a Path cannot hold a URI in
        // braces.
        val common = paths.reduce((a, b) => a.zip(b).takeWhile(p => p._1 == p._2).map(_._1).mkString)
        val folder = common.substring(0, common.lastIndexOf('/') + 1)
        paths.map(_.substring(folder.length)).mkString(folder + "{", ",", "}")
      }
      Some(getRelation(sparkSession, options + ("path" -> path)).schema)
    }
  }
}
