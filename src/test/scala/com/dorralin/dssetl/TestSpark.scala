/*
 * Creates the Spark context and session lazily, on first use, and every later test in the JVM
 * reuses them. newContext wraps both for the ETL code.
 */
package com.dorralin.dssetl

import java.nio.file.{Files, Path}

import com.dorralin.dssetl.lib.{EtlExecutionContext, EtlSparkContext}
import org.apache.spark.SparkConf
import org.apache.spark.sql.SparkSession

/**
 * The one local Spark session that every test shares.
 */
object TestSpark {
  /**
   * Two local threads, no UI and four shuffle partitions keep the test jobs small.
   */
  lazy val sparkContext: EtlSparkContext = new EtlSparkContext(new SparkConf()
    .setMaster("local[2]")
    .setAppName("dssetl-test")
    .set("spark.ui.enabled", "false")
    .set("spark.sql.shuffle.partitions", "4"))

  lazy val session: SparkSession = SparkSession.builder().config(sparkContext.getConf).getOrCreate()

  def newContext(): EtlExecutionContext = new EtlExecutionContext(sparkContext, session)

  def tempDir(prefix: String): Path = Files.createTempDirectory(prefix)
}
