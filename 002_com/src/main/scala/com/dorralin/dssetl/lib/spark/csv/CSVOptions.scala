/*
 * Holds the settings for reading delimited text as one immutable value: location, parsing
 * characters, charset, null marker, schema choices, optional credentials and optional column type
 * mappings.
 */
package com.dorralin.dssetl.lib.spark.csv

import org.apache.spark.sql.types.StructType

/**
 * As a case class it gets structural equality and copy. The delimiter, quoteChar and escapeChar
 * fields are boxed java.lang.Character, so unlike Char they can hold null.
 */
case class CSVOptions(path: String,
                      header: Boolean,
                      multiline: Boolean,
                      delimiter: Character,
                      quoteChar: Character,
                      escapeChar: Character,
                      charset: String,
                      nullValue: String,
                      separator: String,
                      pipelines: String,
                      inferSchema: Boolean,
                      sampleFractionForSchemaDetection: Option[Float],
                      customSchema: Option[StructType],
                      user: Option[String],
                      password: Option[String],
                      userTokens: Option[String],
                      conversionTypes: Option[Map[String, String]])
