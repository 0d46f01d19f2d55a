/*
 * Exposes files under a path to Spark SQL as a table of string records, with a schema that is
 * supplied, all strings, or inferred by sampling. The schema is computed once on first access: the
 * listed files are opened as one stream, column names come from the first record, and, when
 * inferring, sampled records are folded into a per-column type array by an RDD aggregate.
 * buildScan then drops records that repeat the header and hands each remaining record, with the
 * schema's index and type pairs, to a converter. Subclasses supply the record iterator, the
 * distributed record RDD and that converter.
 */
package com.dorralin.dssetl.lib.spark

import java.io.InputStream

import com.dorralin.dssetl.common.Sanitizer
import com.dorralin.dssetl.common.datasets.StringTypeDetectors._
import com.dorralin.dssetl.common.utils.{HdfsUtils, MultipartInputStream}
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.utils.{ColumnConversionUtils, StringUtils}
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.sql.sources.{BaseRelation, TableScan}
import org.apache.spark.unsafe.types.UTF8String

import scala.util.Try
import scala.util.control.NonFatal

object InferTypeRelation {

  /**
   * Null or whitespace-only cells get a positional name: header cells "id", " ", null become "id",
   * "C1", "C2".
   */
  def headerName(value: String, index: Int): String = {
    if (value != null && !value.trim.isEmpty)  value else s"C$index"
  }

  /**
   * Works as the seqOp of an RDD aggregate. It widens each column's type in place and returns the
   * same array. Only the first previous.length fields of the record are read; those past the end
   * of a shorter record count as null.
   */
  def inferColumnTypes(doNarrow: Boolean, previous: Array[DataType], record: StringRecord): Array[DataType] = {
    var i = 0
    while (i < previous.length) {
      val field: String = if (i < record.size) record.getField(i) else null
      previous(i) = inferField(previous(i), field, i, "<unknown>", StringUtils.StringNullValues, doNarrow)
      i = i + 1
    }
    previous
  }

  /**
    * Test whether the given column names are equal to the record
    * This is used to check a header
    */
  def isHeaderRecord(columnNames: Array[String], record: StringRecord): Boolean = {
    // An empty columnNames matches every record, because forall over no indices is true.
    columnNames.indices.forall { i =>
      columnNames(i) == headerName(record.getField(i), i)
    }
  }

  /**
   * Falls back to parsing as Double and truncating: "3.7" gives 3, and "3000000000" gives
   * Int.MaxValue because the Double-to-Int conversion saturates. Text neither parse accepts throws
   * NumberFormatException.
   */
  def toInteger(value: String): Int = {
    Try(value.toInt).getOrElse(value.toDouble.toInt)
  }
  def toLong(value: String): Long = {
    Try(value.toLong).getOrElse(value.toDouble.toLong)
  }

  def isNullValue(value: String): Boolean = {
    value == null || value.isEmpty || StringUtils.isNullValue(value)
  }

  /**
   * Non-string types trim the value and throw on text they cannot parse, such as "abc" for
   * DoubleType; a DataType outside the listed cases raises a MatchError.
   */
  def enforceCorrectType(value: String, desiredType: DataType, utf8String: Boolean = false, conversionType: Option[String] = None): Any = {
    if (isNullValue(value)) {
      null
    } else {
      desiredType match {
        // Strings stay untrimmed. Conversion type "N" or "NA" only validates the trimmed text: the
        // value becomes null when the matching parser yields NaN and is otherwise kept as is.
        case _: StringType => if (utf8String) {
          val unhandledValue = UTF8String.fromString(value)
          conversionType match {
            case Some("N") => ColumnConversionUtils.parseNumeric(unhandledValue.toString().trim) match {
              case d if d.isNaN => null
              case _ => unhandledValue
            }
            case Some("NA") => ColumnConversionUtils.parseNA(unhandledValue.toString().trim) match {
              case d if d.isNaN => null
              case _ => unhandledValue
            }
            case _ => unhandledValue
          }
        }  else {
          val unhandledValue = value
          conversionType match {
            case Some("N") => ColumnConversionUtils.parseNumeric(unhandledValue.trim) match {
              case d if d.isNaN => null
              case _ => unhandledValue
            }
            case Some("NA") => ColumnConversionUtils.parseNA(unhandledValue.trim) match {
              case d if d.isNaN => null
              case _ => unhandledValue
            }
            case _ => unhandledValue
          }
        }
        case _: IntegerType => toInteger(value.trim)
        case _: LongType => toLong(value.trim)
        case _: DoubleType => value.trim.toDouble
        case _: BooleanType => value.trim.toBoolean
        case _: NullType => null
      }
    }
  }
}

@SerialVersionUID(1L)
abstract class InferTypeRelation(val sqlContext: SQLContext,
                                 sc: SparkContext,
                                 path: String,
                                 header: Boolean,
                                 pipelines: String,
                                 inferSchema: Boolean,
                                 sampleFractionForSchemaDetection: Option[Float],
                                 customSchema: Option[StructType]) extends BaseRelation with TableScan
  with DssLogging {
  import InferTypeRelation._

  /**
   * createMultipartInputStream reads this to resolve the file system, so a replacement only
   * affects streams opened afterwards.
   */
  var hadoopConfig: Configuration = sc.hadoopConfiguration

  /**
   * Forwarded as doNarrow to each inferField call during inference.
   */
  protected def narrowDoubles: Boolean = false

  protected def createIterator(inputStream: InputStream): StringRecordIterator
  protected def baseRDD(): RDD[StringRecord]
  protected def createToRowConverter(): StringRecordToRowConverter

  override def buildScan(): RDD[Row] = {
    // Reading schema here runs inference on the driver if it has not happened yet.
    val schemaFields = schema.fields
    val tuples = schemaFields.zipWithIndex.map {
      case (ft, idx) =>
        (idx, ft.dataType)
    }

    val converter = createToRowConverter()

    val rdd: RDD[StringRecord] = baseRDD()
    // The header line holds the raw names, which sanitizing or a custom schema may change.
    val headerNames = if (header) headerFields else schema.fieldNames
    // Copied to locals so the partition closure captures plain values rather than this relation.
    val hasHeader = header

    rdd.mapPartitions { it =>
      val filteredIter =
        if (hasHeader) {
          // Any record whose cells equal the header names is dropped, wherever it appears, not
          // only the first line.
          it.filterNot(r => isHeaderRecord(headerNames, r))
        } else {
          it
        }

      filteredIter.flatMap { line =>
        converter.toRow(tuples, line)
      }
    }
  }

  // Opens the files as one stream, reads them through f, and closes both, also when f or the
  // iterator's creation fails.
  private def withRecords[T](f: StringRecordIterator => T): T = {
    val stream = createMultipartInputStream()
    val iterator = try createIterator(stream) catch { case NonFatal(e) => stream.close(); throw e }
    try {
      f(iterator)
    } finally {
      // make sure you close resources when you are done with your stream
      iterator.close()
      stream.close()
    }
  }

  // The first record's cells as isHeaderRecord compares them, read once.
  private lazy val headerFields: Array[String] = withRecords { iterator =>
    if (iterator.hasNext) rawHeaderNames(iterator.next()) else Array.empty[String]
  }

  private def rawHeaderNames(first: StringRecord): Array[String] =
    (0 until first.size).map(i => headerName(first.getField(i), i)).toArray

  /**
   * Null until schema first runs, then cached for the relation's lifetime.
   */
  private var inferredSchema: StructType = _
  def schema: StructType = {
    if (inferredSchema == null) {
      // A custom schema is used only when inferSchema is off; inference ignores it.
      if ( inferSchema ||  customSchema.isEmpty ) {
        inferredSchema = withRecords(iterator => if (inferSchema) doInferSchema(iterator) else stringSchema(iterator))
      } else inferredSchema = customSchema.get
    }
    inferredSchema
  }

  private def stringSchema(iterator: StringRecordIterator): StructType = {
    val columnNames = retrieveColumnNames(iterator.next())
    val fields = columnNames.map { h =>
      StructField(h, StringType, nullable = true)
    }
    StructType(fields)
  }

  private def doInferSchema(iterator: StringRecordIterator): StructType = {
    val first = iterator.next()
    val columnNames = retrieveColumnNames(first)
    // Unsanitized cells, so header records still match when columnNames were renamed.
    val headerLine = rawHeaderNames(first)

    val numColumns = columnNames.length
    // Spark gives each partition its own copy of this zero value, which lets inferColumnTypes
    // update the array in place. Its length, set by the first record, caps how many fields of any
    // record are typed.
    val nullTypes: Array[DataType] = Array.fill(numColumns)(NullType)

    val rdd = if (header) {
      baseRDD().filter { r =>
        !isHeaderRecord(headerLine, r)
      }
    } else {
      baseRDD()
    }
    val doNarrow = narrowDoubles
    // With no fraction every record is read; the fixed seed gives the same sample on each run over
    // unchanged data.
    val fraction =  sampleFractionForSchemaDetection.getOrElse(1.0f)
    val aggregatedTypes = rdd.sample(withReplacement = false, fraction = fraction, seed = 1L).aggregate(nullTypes)(
      inferColumnTypes(doNarrow, _, _),
      mergeTypes)

    val fields = columnNames.zip(aggregatedTypes).map {
      case (name, dataType) =>
        val fieldType = dataType match {
          // A column with no non-null value in the sample becomes StringType.
          case _: NullType =>
            StringType
          case other => other
        }
        StructField(name, fieldType, nullable = true)
    }
    StructType(fields)
  }

  private def createMultipartInputStream(): InputStream = {
    val fileSystem = new Path(path).getFileSystem(hadoopConfig)
    val statuses = HdfsUtils.listFiles(fileSystem, path)
    new MultipartInputStream(fileSystem, statuses, pipelines)
  }

  private def retrieveColumnNames(first: StringRecord): Array[String] = {
    if (header) {
      val names: Array[String] = (0 until first.size).map(i => first.getField(i)).toArray
      Sanitizer.checkNumberOfUnnamedColumns(names)
      val sanitized = Sanitizer.checkDuplicatedColumns(names)
      names.map(name => getName(name, sanitized))
    } else {
      (0 until first.size).map(i => headerName("", i)).toArray
    }
  }

  private def getName(name: String, sanitized: List[(String, String)]): String = {
    val rawName = Option(name).getOrElse("")
    // A null raw name is looked up as the empty string, and the first pair whose second element
    // equals it supplies the final name.
    val index = sanitized.indexWhere(p => p._2 == rawName)
    if (index != -1) {
      sanitized(index)._1
    } else {
      throw new RuntimeException("Unable to lookup sanitized name")
    }
  }
}
