package com.dorralin.dssetl.lib.utils.partitioner

import com.dorralin.dssetl.lib.EtlExecutionContext
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.catalyst.catalog.ExternalCatalogUtils._

object MergeUtils {

  /**
   * Matches the 8-4-4-4-12 layout of UUID.randomUUID.toString, which is how FileMerger names each
   * merged file.
   */
  val MergedCsvFileRegex: String = "[a-zA-Z0-9]{8}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{12}"

  /**
    * Initialize FileMerger
    *
    * @param context    ETL context
    * @param basePath   base directory
    * @param hasHeader  data has header?
    * @return           FileMerger
    */
  def getMerger(context: EtlExecutionContext, basePath: String, hasHeader: Boolean): FileMerger = {
    // Falls back to the local file system when Spark's Hadoop configuration has no fs.defaultFS.
    // Only this string is passed on, so FileMerger can rebuild its configuration after
    // serialization.
    val defaultFS = Option(context.sparkContext.hadoopConfiguration.get("fs.defaultFS")) match {
      case Some(value) => value
      case _ => "file:///"
    }

    new FileMerger(defaultFS, basePath, hasHeader)
  }

  /**
    * Delete source data directories after merge is done
    *
    * @param srcFS      Source file system
    * @param partitions List of partitions
    * @param baseDir    Base directory
    */
  def deletePartitionDirs(srcFS: FileSystem, partitions: Array[PartitionParams], baseDir: String): Unit = {
    val base = new Path(baseDir)

    /*
    only the first directory in the partition hierarchy needs to be deleted
    e.g. part=AA and part=BB have one parent dir named partitioncol=part
    it is enough to delete that
     */
    partitions.map(params => {
      // Only the first partition column is kept. For example, columns Seq(a, b) give base/a=x, so
      // every nested partition under it is removed in one recursive delete.
      generatePartitionPath(params.spec, Seq(params.columns.head), base)
    }).foreach(firstPartitionDir => {
      srcFS.delete(firstPartitionDir, true)
    })
  }

  /*
   * Merges Spark output files in the base directory into one file.
   * Is called after output is already written.
   */
  def merge(context: EtlExecutionContext, basePath: String, hasHeader: Boolean): MergedFile = {
    getMerger(context, basePath, hasHeader).merge()
  }

}
