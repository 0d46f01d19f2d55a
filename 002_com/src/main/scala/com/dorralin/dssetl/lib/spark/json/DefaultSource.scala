/*
 * Exposes Spark's built-in JSON file format with UserFileFormat mixed in.
 */
package com.dorralin.dssetl.lib.spark.json

import com.dorralin.dssetl.lib.security.UserFileFormat
import org.apache.spark.sql.execution.datasources.json.JsonFileFormat

class DefaultSource extends JsonFileFormat with UserFileFormat
