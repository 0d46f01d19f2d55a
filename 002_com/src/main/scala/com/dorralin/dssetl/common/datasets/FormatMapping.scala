/*
 * Pairs each FileType value with a lowercase name and looks a type up by that name.
 */
package com.dorralin.dssetl.common.datasets

import com.dorralin.dssetl.common.datasets.FileType._

object FormatMapping {
  val FormatMapping = Map(CSV -> "csv", JSON -> "json", PARQUET -> "parquet", PLAIN -> "plain", TAR -> "tar", TGZ -> "tgz",
    ZIP -> "zip", GZIP -> "gzip", BZIP2 -> "bzip2", AVRO -> "avro", XLS -> "xls", XLSX -> "xlsx", ORC -> "orc")
  /**
   * The name must match exactly, case included: "csv" gives CSV, but "CSV" throws
   * IllegalArgumentException.
   */
  def fromTypeName(name: String): FileType = FormatMapping.find(_._2 == name).getOrElse(
    throw new IllegalArgumentException(s"Can't find $name format type"))._1
}
