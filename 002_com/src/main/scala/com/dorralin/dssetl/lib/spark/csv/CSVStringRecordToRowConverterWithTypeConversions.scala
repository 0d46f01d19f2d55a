/*
 * Converts a StringRecord into row values, typing each field by the schema and applying a
 * per-column conversion type looked up by column name. The companion object's apply is a plain
 * factory for the converter.
 */
package com.dorralin.dssetl.lib.spark.csv

import com.dorralin.dssetl.lib.spark.{InferTypeRelation, StringRecord, StringRecordToRowConverter}
import org.apache.spark.sql.types.{DataType, StructType}

class CSVStringRecordToRowConverterWithTypeConversions(conversionTypes: Map[String, String],
                                                       dataSchema: StructType) extends StringRecordToRowConverter {
  override def toArray(schema: Array[(Int, DataType)],
                       record: StringRecord,
                       utf8String: Boolean = false): Option[Array[Any]] = {
    // An empty record yields None; record indexes past the record's end get null.
    if (record.size <= 0) None
    else Some(schema.zipWithIndex.map { case ((i, dataType), j) =>
      val value = if (i < record.size) { record.getField(i) } else { null }
      // The column name comes from the record index i, not from the output position j; for
      // example, the schema entry (3, IntegerType) at position 0 looks up dataSchema(3).name.
      val colName = dataSchema(i).name
      val conversionType = conversionTypes.get(colName)
      // A column that is missing from conversionTypes passes None as its conversionType.
      InferTypeRelation.enforceCorrectType(
        value,
        dataType,
        utf8String = utf8String,
        conversionType = conversionType
      )
    })
  }
}

object CSVStringRecordToRowConverterWithTypeConversions extends Serializable {

  def apply(
             conversionTypes: Map[String, String],
             dataSchema: StructType): CSVStringRecordToRowConverterWithTypeConversions = {
    new CSVStringRecordToRowConverterWithTypeConversions(conversionTypes, dataSchema)
  }

}
