/*
 * Pairs a column's name with its Spark SQL data type.
 */
package com.dorralin.dssetl.lib.utils.aggregators

import org.apache.spark.sql.types.DataType

private[aggregators] case class ColumnInfo(columnName: String, columnType: DataType)
