/*
 * Uses the shared string-to-row conversion, unchanged, for XLS records.
 */
package com.dorralin.dssetl.lib.spark.xls

import com.dorralin.dssetl.lib.spark.StringRecordToRowConverter

object XLSStringRecordToRowConverter extends StringRecordToRowConverter
