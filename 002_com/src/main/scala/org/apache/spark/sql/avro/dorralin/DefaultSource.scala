/*
 * Under Spark's DefaultSource convention, this package name works as an Avro format that also
 * mixes in UserFileFormat.
 */
package org.apache.spark.sql.avro.dorralin

import com.dorralin.dssetl.lib.security.UserFileFormat
import org.apache.spark.sql.avro.AvroFileFormat

class DefaultSource extends AvroFileFormat with UserFileFormat
