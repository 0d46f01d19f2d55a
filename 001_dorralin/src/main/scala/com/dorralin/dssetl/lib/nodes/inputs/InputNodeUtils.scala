package com.dorralin.dssetl.lib.nodes.inputs

import java.util.UUID

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.logging.DssLogging
import org.apache.hadoop.fs.{Path => HdfsPath}
import org.apache.spark.sql.{AnalysisException, DataFrame}
import org.apache.spark.SparkException

object InputNodeUtils extends DssLogging {

  val DefaultTempFileDir = "/tmp/dss_etl_dataset_cache"

  /**
   * A random UUID keeps separate dumps apart.
   */
  def createTempFilePath(): HdfsPath = new HdfsPath(DefaultTempFileDir + '/' + UUID.randomUUID().toString)

  /**
   * Attempts to dump a DataFrame to HDFS temp fs.
   * Will not fail, but will return the original DataFrame if there are issues
   * @return new DataFrame if successful, or original
   */
  def tryDumpToHdfs(context: EtlExecutionContext, df: DataFrame): DataFrame = {
    try {
      val tempPath = createTempFilePath()
      df.write.parquet(tempPath.toString)
      // Deleted only when the file system closes, because the returned DataFrame reads these
      // parquet files lazily.
      context.getFileSystem(tempPath.toString).deleteOnExit(tempPath)
      context.getSqlContext.read.parquet(tempPath.toString)
    } catch {
      // Only Spark and analysis errors fall back to the original DataFrame; other exceptions still
      // propagate.
      case ex@(_: SparkException | _: AnalysisException) =>
        logError(s"${ex.toString}")
        // dump to temp storage failed ... try carrying on.
        df
    }
  }
}
