/*
 * Parquet counterpart: Spark's ParquetFileFormat with the UserFileFormat trait mixed in.
 */
package com.dorralin.dssetl.lib.spark.parquet

import com.dorralin.dssetl.lib.security.UserFileFormat
import org.apache.spark.sql.execution.datasources.parquet.ParquetFileFormat

class DefaultSource extends ParquetFileFormat with UserFileFormat
