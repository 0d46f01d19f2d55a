/*
 * Turns a string parameter map into CSVOptions and, for writes, checks the schema's column types
 * before returning a CSVOutputWriterFactory built from those options. Lookups go through
 * getProperty and getCustomSchema from BaseFileSource. prepareWrite runs verifySchema first, then
 * createOptions, so an unsupported type, a missing path or a bad single-character option all fail
 * during write setup.
 */
package com.dorralin.dssetl.lib.spark.csv

import org.apache.hadoop.mapreduce.Job
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.execution.datasources.OutputWriterFactory
import org.apache.spark.sql.types._

import com.dorralin.dssetl.lib.spark.BaseFileSource
import spray.json.DefaultJsonProtocol._
import spray.json._

trait AbstractCSVFileSource extends BaseFileSource{

  /**
   * A missing key or a null value yields default's first character; any value whose length is not
   * exactly one, including an empty string, throws.
   */
  private def getChar(parameters: Map[String, String], name: String, default: String): Character = {
    val paramValue = getProperty(parameters, name).getOrElse(default)
    paramValue match {
      case null => default(0)
      case value if value.length == 1 => value(0)
      case _ => throw new Exception(s"$name cannot be more than one character.")
    }
  }

  def createOptions(parameters: Map[String, String]): CSVOptions = {
    // Header defaults to true when absent, because forall on None is true; multiline defaults to
    // false through exists.
    val headerFlag = getProperty(parameters, "header").forall(_.toBoolean)
    val multiLine = getProperty(parameters, "multiline").exists(_.toBoolean)
    val recordSeparator = getProperty(parameters, "recordSeparator").getOrElse("\n")
    val delimiter = getChar(parameters, "delimiter", ",")
    val quote = getChar(parameters, "quote", "\"")
    // The escape default depends on the separator: backslash when recordSeparator is longer than
    // CSVRelation.UnivocityMaxSeparatorLength, otherwise the quote character, so '"' with a short
    // separator.
    val escape = getChar(parameters, "escape", if (recordSeparator.length > CSVRelation.UnivocityMaxSeparatorLength) "\\" else quote.toString)
    val charset = getProperty(parameters, "charset").getOrElse("UTF-8")
    val nullValue = getProperty(parameters, "nullValue").getOrElse("")
    val conversionTypesStr = getProperty(parameters, "conversionTypes")

    // Expects a JSON object of string to string; spray-json throws on malformed JSON or non-string
    // values.
    val conversionTypes = conversionTypesStr map {c =>
      c.parseJson.convertTo[Map[String,String]]
    }

    val path = getProperty(parameters, "path").getOrElse(throw new IllegalArgumentException("Path is required for CSV datasets"))
    val pipelines = getProperty(parameters, "pipelines").getOrElse("")
    // Defaults to true; toBoolean throws for anything but true or false in any letter case.
    val inferSchemaFlag = getProperty(parameters, "inferSchema").getOrElse("true").toBoolean
    // toFloat throws NumberFormatException on non-numeric text.
    val sampleFraction = getProperty(parameters, "sampleFractionForSchemaDetection").map(_.toFloat)
    val customSchema = getCustomSchema(parameters)
    val kerberosUser = getProperty(parameters, "kerberosUser")
    val kerberosPassword = getProperty(parameters, "kerberosPassword")
    val kerberosTokens = getProperty(parameters, "kerberosUserTokens")

    new CSVOptions(path,
        headerFlag,
        multiLine,
        delimiter,
        quote,
        escape,
        charset,
        nullValue,
        recordSeparator,
        pipelines,
        inferSchemaFlag,
        sampleFraction,
        customSchema,
        kerberosUser,
        kerberosPassword,
        kerberosTokens,
        conversionTypes)
  }

  /**
    * Prepares a write job and returns an [[OutputWriterFactory]].
    */
  def prepareWrite(sparkSession: SparkSession,
                   job: Job,
                   options: Map[String, String],
                   dataSchema: StructType): OutputWriterFactory = {
    verifySchema(dataSchema)

    val conf = job.getConfiguration
    val csvOptions = createOptions(options)

    new CSVOutputWriterFactory(csvOptions)
  }

  private def verifySchema(schema: StructType): Unit = {
    // Only flat scalar types, plus decimals of any precision, pass; array, map, struct, binary and
    // any other type throw, naming the type.
    def verifyType(dataType: DataType): Unit = dataType match {
      case ByteType | ShortType | IntegerType | LongType | FloatType |
           DoubleType | BooleanType | TimestampType | DateType | StringType =>
        true

      case d: DecimalType => true

      case _ =>
        throw new UnsupportedOperationException(
          s"CSV data source does not support ${dataType.simpleString} data type.")
    }

    // Top-level fields are checked in order, and the first unsupported one stops the write.
    schema.foreach(field => verifyType(field.dataType))
  }

}
