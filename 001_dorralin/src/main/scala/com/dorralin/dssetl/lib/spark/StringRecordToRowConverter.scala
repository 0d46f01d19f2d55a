package com.dorralin.dssetl.lib.spark

import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.{GenericInternalRow, GenericRow}
import org.apache.spark.sql.types._

trait StringRecordToRowConverter extends Serializable {
  /**
    * Convert a set of fields to an array of objects of requested types.
    * Required schema is a subset of the original schema only if corresponding fields are trailing
    * those missing in the required schema (e.g. schema = [A, B, C, D], and required schema = [A, B])
    *
    * @param schema         original schema
    * @param record         fields to convert
    * @param utf8String     whether to return strings as UTF8String
    * @return the converted values, or None if the record has no fields
    */
  def toArray(schema: Array[(Int, DataType)],
              record: StringRecord,
              utf8String: Boolean = false): Option[Array[Any]] =
    // An empty record yields None, so the caller gets no row instead of an all-null one.
    if (record.size <= 0) {
      None
    } else {
      // Output order and length follow the schema, not the record.
      val values = schema.zipWithIndex.map { case ((i, dataType), index) =>
        // A record index at or past the record's length gets null, which enforceCorrectType
        // then receives.
        val s = if (i < record.size) record.getField(i) else null
        InferTypeRelation.enforceCorrectType(s, dataType, utf8String)
      }
      Some(values)
    }

  def toInternalRow(schema: Array[(Int, DataType)], record: StringRecord): Option[InternalRow] =
    // Internal rows need UTF8String values, so only this path asks for them.
    toArray(schema, record, true).map(new GenericInternalRow(_))

  def toRow(schema: Array[(Int, DataType)], record: StringRecord): Option[Row] =
    toArray(schema, record).map(new GenericRow(_))
}
