/*
 * Enumerates the file, archive and compression formats that datasets can take.
 */
package com.dorralin.dssetl.common.datasets

object FileType extends Enumeration {
  type FileType = Value

  val PLAIN, JSON, CSV, XLS, XLSX, PARQUET, TAR, TGZ, ZIP, GZIP, BZIP2, AVRO, ORC = Value
}
