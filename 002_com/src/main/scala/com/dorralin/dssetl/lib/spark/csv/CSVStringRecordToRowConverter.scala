/*
 * Supplies the default StringRecordToRowConverter behaviour as one shared object for CSV
 * relations.
 */
package com.dorralin.dssetl.lib.spark.csv

import com.dorralin.dssetl.lib.spark.StringRecordToRowConverter

object CSVStringRecordToRowConverter extends StringRecordToRowConverter
