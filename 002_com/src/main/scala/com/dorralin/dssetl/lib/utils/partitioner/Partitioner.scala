/*
 * Sends a DataFrame to a stratified or random partitioner based on a partitioning type name,
 * turning the fractions array into a map keyed by index. The optional problem type hint and weight
 * column are set beforehand through the chainable with-methods. Only the stratified path uses
 * them, and only that path receives the downsample rate.
 */
package com.dorralin.dssetl.lib.utils.partitioner

import com.dorralin.dssetl.lib.EtlExecutionContext
import org.apache.spark.sql.{DataFrame, SparkSession}

class Partitioner(etlExecutionContext: EtlExecutionContext, partitionColumnName : String, seed: Long) {

  implicit val spark: SparkSession = etlExecutionContext.getSparkSession

  /**
   * Both stay None unless a with-method sets them, and the random path never reads them.
   */
  var problemTypeHint: Option[String] = None
  var weightColumnName: Option[String] = None

  def partitionDataFrame(df: DataFrame, target: String, rowIndexColumnName: String,
                         partitioningType: String, fractions: Array[Double], smartDownsampleRate: Double = 1.0)
  : DataFrame = {
    val partitioningTypeOpt = PartitioningType.valueOf(partitioningType)
    partitioningTypeOpt match {
      case Some(PartitioningType.STRATIFIED) => {
        // Keys are partition indices, so fractions Array(0.8, 0.2) become Map(0 -> 0.8, 1 -> 0.2).
        val partitionMap = fractions.zipWithIndex.map(_.swap).toMap
        val partitioner = StratifiedPartitioner(partitionColumnName, seed)
        problemTypeHint match {
          case Some(hint) => partitioner.withProblemTypeHint(hint)
          case None => ()
        }
        weightColumnName match {
          case Some(weight) => partitioner.withWeightColumnName(weight)
          case None => ()
        }
        partitioner.partitionDataFrame(df, target, rowIndexColumnName, partitionMap, smartDownsampleRate)
      }
      case Some(PartitioningType.RANDOM) => {
        val partitionMap = fractions.zipWithIndex.map(_.swap).toMap
        RandomPartitioner(partitionColumnName, seed)
          .partitionDataFrame(df, target, rowIndexColumnName, partitionMap)
      }
      // USER parses as a known type but is refused here, so callers get a distinct message.
      case Some(PartitioningType.USER) => throw new IllegalArgumentException("no support for USER partitioning as for now")
      // This case is also reached when the name does not parse, because the Option is then None.
      case _ => throw new IllegalArgumentException(s"Unknown partitioning method: $partitioningTypeOpt")
    }
  }

  /**
   * Returns this so calls can chain before partitionDataFrame, and a later call replaces the
   * earlier value.
   */
  def withProblemTypeHint(problemTypeHint: String): this.type = {
    this.problemTypeHint = Some(problemTypeHint)
    this
  }

  def withWeightColumnName(weightColumnName: String): this.type = {
    this.weightColumnName = Some(weightColumnName)
    this
  }

}

object Partitioner {
  val DefaultSeed: Long = 123
  val DefaultRowIndexColumnName = "dr_row_idx"
  val DefaultFoldReduceKey = ""

  def apply(etlExecutionContext: EtlExecutionContext, partitionColumnName: String, seed : Long) : Partitioner =
    new Partitioner(etlExecutionContext, partitionColumnName, seed)
}
