package com.dorralin.dssetl.lib.utils.dataset

import org.apache.spark.sql.Dataset
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.encoders.RowEncoder
import org.apache.spark.sql.internal.SQLConf
import org.apache.spark.sql.types.Metadata
import org.apache.spark.sql.types.StructField

object DatasetUtils {

  /**
    * Provides default number of records per partition used to sample dataset to determine its characteristics.
    */
  final val MinRecordsPerPartition = 10

  /**
    * Determines the text length of a [[org.apache.spark.sql.Row]].
    *
    * @param delimiter Delimiter placed between [[org.apache.spark.sql.Row]] values
    * @param row Dataframe row
    * @return Number of characters
    */
  private def rowTextLength(delimiter: String, row: Row): Int = {
    // Delimiters sit only between values, so a 3-value row with "," adds 2. Null values count as 0
    // characters.
    var length = delimiter.length * (row.length - 1)
    for (index <- 0 until row.length) {
      length += (if (row.isNullAt(index)) 0 else row(index).toString.length)
    }

    length
  }

  /**
    * Limits number of records in a Dataframe by limiting the number of records per partition.
    * This operation avoids data shuffling, unlike [[org.apache.spark.sql.Dataset.limit]].
    */
  def limitByPartition(df: Dataset[Row], numOfRows: Long): Dataset[Row] = {
    // Rounded up so partitions together cover numOfRows: 100 rows over 8 partitions keeps 13 each,
    // up to 104 rows. Uneven partitions can also give fewer than numOfRows.
    val rowsPerPartition = Math.ceil(numOfRows.toDouble / df.rdd.getNumPartitions).toInt

    implicit val encoder = org.apache.spark.sql.Encoders.row(df.schema)
    df.mapPartitions(partition => partition.take(rowsPerPartition))
  }

  /**
    * Calculates an average size of the first numOfRows records in a dataframe.
    *
    * @param numOfRows  The number of records to sample
    * @param delimiter  Delimiter placed between [[org.apache.spark.sql.Row]] values
    * @param df  The input dataframe
    * @return The average row size in characters
    *
    *         First N rows are taken from each partition as a balance between performance and potentially biased sample
    *         caused by data not being distributed uniformly across partitions. Note that the output is affected
    *         by partition size and a number of partitions. For instance, short data partitions would lead to sample
    *         being biased towards the beginning of partitions.
    */
  def firstRowsMeanSize(df: Dataset[Row], delimiter: String, numOfRows: Long): Double = {
    val rdd = df.rdd
    // Each partition samples at least MinRecordsPerPartition rows: 100 rows over 20 partitions
    // gives ceil(5) = 5, raised to 10.
    val max = Math.max(Math.ceil(numOfRows.toDouble / rdd.getNumPartitions).toInt, MinRecordsPerPartition)
    val calculator: Row => Int = rowTextLength(delimiter, _)
    rdd.mapPartitions(it => it.take(max).map(calculator)).mean
  }

  /**
    * Compares a specified prefix string to existing column names and creates a unique instance that doesn't collide
    * with existing names.
    *
    * @param prefix The prefix to ensure uniqueness for
    * @param columns The source array of column names
    * @return A unique column name
    */
  def ensureUniqueColName(prefix: String, columns: Array[String], suffix: Option[Int]): String = {
    def withUnderscore(x: Int) = s"${prefix}_$x"
    // None tries the bare prefix first, then prefix_1, prefix_2 and so on: with columns id and
    // id_1, prefix id gives id_2.
    val (name, nextSuffix) = suffix match {
      case Some(x) => (withUnderscore(x), x + 1)
      case None => (prefix, 1)
    }
    // Follows Spark's case-sensitivity setting, so the name can't clash with a column Spark would
    // resolve it to.
    val caseSensitive = SQLConf.get.getConf(SQLConf.CASE_SENSITIVE)
    val found = if (caseSensitive) {
      columns.contains(name)
    } else {
      columns.exists(_.equalsIgnoreCase(name))
    }

    if (!found) {
      name
    } else {
      ensureUniqueColName(prefix, columns, Some(nextSuffix))
    }
  }

  def ensureUniqueColName(prefixes: Array[String], columns: Array[String], suffix: Option[Int]): Array[String] = {
    def add(columnNames: Array[String], result: Array[String]): Array[String] = {
      columnNames.toList match {
        case s :: ss =>
          // Each prefix is checked against the given columns only, not against names made earlier
          // in this call, so equal prefixes yield the same name.
          add(ss.toArray, result :+ ensureUniqueColName(s, columns, suffix))
        case Nil =>
          result
      }
    }

    add(prefixes, Array.empty[String])
  }

  def ensureUniqueColName(prefix: String, df: Dataset[Row], suffix: Option[Int] = None): String = {
    ensureUniqueColName(prefix, df.columns, suffix)
  }

  def findColumnByMeta(df: Dataset[Row], predicate: Metadata => Boolean): Option[StructField] = {
    // The first matching field in schema order wins.
    df.schema.find { field =>
      predicate(field.metadata)
    }
  }

  def findColumnByBooleanMeta(
      df: Dataset[Row],
      key: String,
      keyPredicate: Boolean => Boolean): Option[StructField] = {
    findColumnByMeta(df, matchesBooleanMeta(_, key, keyPredicate))
  }

  private def matchesBooleanMeta(meta: Metadata, key: String, keyPredicate: Boolean => Boolean): Boolean = {
    // The key is checked first so getBoolean is reached only for present keys.
    meta.contains(key) && keyPredicate(meta.getBoolean(key))
  }

}
