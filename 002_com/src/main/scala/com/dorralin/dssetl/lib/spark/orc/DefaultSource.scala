/*
 * Mixes UserFileFormat into Spark's built-in ORC file format class.
 */
package com.dorralin.dssetl.lib.spark.orc

import com.dorralin.dssetl.lib.security.UserFileFormat
import org.apache.spark.sql.execution.datasources.orc.OrcFileFormat

class DefaultSource extends OrcFileFormat with UserFileFormat
