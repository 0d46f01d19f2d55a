/*
 * Turns CSV byte streams into StringRecord iterators and exposes the files under a path as a Spark
 * relation. createRecordIterator decodes the stream with the configured charset. It then picks a
 * Univocity or an Apache Commons iterator, based on the separator length and on whether the quote
 * and escape characters match. The two build methods translate the same CSVOptions into each
 * library's settings. CSVRelation applies that same choice both in createIterator and in the RDD
 * over every listed file.
 */
package com.dorralin.dssetl.lib.spark.csv

import java.io.{InputStream, InputStreamReader, Reader}

import com.dorralin.dssetl.common.utils.HdfsUtils
import com.dorralin.dssetl.lib.security.UserRDD
import com.dorralin.dssetl.lib.spark._
import com.univocity.parsers.csv.{CsvParser, CsvParserSettings}
import org.apache.commons.csv.CSVFormat
import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SQLContext

object CSVRelation {

  val MaxColumns: Int = 20000
  val MaxCharsPerColumn: Int = 10485760
  val InputBufferSize: Int = 128
  /**
   * This is the longest separator, in characters, for which createRecordIterator still picks
   * Univocity; for example "\r\n" has length 2 and qualifies, while a three-character separator
   * goes to Apache Commons.
   */
  val UnivocityMaxSeparatorLength: Int = 2

  private[csv] def buildReader(stream: InputStream, charset: String):  Reader = {
    new InputStreamReader(stream, charset)
  }

  private[csv] def buildUnivocityParser(options: CSVOptions): CsvParser = {
    val settings = new CsvParserSettings()
    val format = settings.getFormat()

    format.setDelimiter(options.delimiter)
    format.setLineSeparator(options.separator)
    format.setQuote(options.quoteChar)
    format.setQuoteEscape(options.escapeChar)

    settings.setIgnoreLeadingWhitespaces(false)
    settings.setIgnoreTrailingWhitespaces(false)
    settings.setReadInputOnSeparateThread(false)
    settings.setMaxColumns(MaxColumns)
    settings.setMaxCharsPerColumn(MaxCharsPerColumn)
    settings.setInputBufferSize(InputBufferSize)
    settings.setNullValue(options.nullValue)
    // Sets the comment character to NUL so that ordinary lines are parsed as data and not skipped
    // as comments.
    settings.getFormat.setComment('\0')

    new CsvParser(settings)
  }

  /**
   * Starts from the EXCEL format and overrides the delimiter, quote, escape, null string and
   * record separator from the options, and never skips a header record.
   */
  private[csv] def buildApacheParser(reader: Reader, options: CSVOptions): org.apache.commons.csv.CSVParser = {
    var format = CSVFormat.EXCEL.withDelimiter(options.delimiter).
      withQuote(options.quoteChar).withEscape(options.escapeChar).
      withNullString(options.nullValue).withSkipHeaderRecord(false).withRecordSeparator(options.separator)

    format = {
      // A custom separator such as "||" turns on ignoring empty lines, while the standard CR, LF
      // or CRLF separators keep the EXCEL default.
      if (!Array("\r", "\n", "\r\n").contains(options.separator))
        format.withIgnoreEmptyLines(true)
      else
        format
    }

    new org.apache.commons.csv.CSVParser(reader, format)
  }

  // Univocity is used only for short separators with the escape equal to the quote; Apache Commons CSV otherwise
  private[csv] def createRecordIterator(reader: Reader,
                                        options: CSVOptions): StringRecordIterator = {
    (options.separator.length <= UnivocityMaxSeparatorLength) && (options.quoteChar == options.escapeChar) match {
      case true => new CSVUnivocityStringRecordIterator(reader, options)
      case false => new CSVApacheStringRecordIterator(reader, options)
    }
  }

  private[csv] def createRecordIterator(stream: InputStream,
                                        options: CSVOptions): StringRecordIterator = {
    createRecordIterator(buildReader(stream, options.charset), options)
  }
}

class CSVRelation(sqlContext: SQLContext,
                  sc: SparkContext,
                  options: CSVOptions)
    extends InferTypeRelation (
        sqlContext,
        sc,
        options.path,
        options.header,
        options.pipelines,
        options.inferSchema,
        options.sampleFractionForSchemaDetection,
        options.customSchema
    ) {

  override protected def createToRowConverter: StringRecordToRowConverter = {
    CSVStringRecordToRowConverter
  }

  override protected def createIterator(stream: InputStream): StringRecordIterator = {
    CSVRelation.createRecordIterator(stream, options)
  }

  override protected def baseRDD: RDD[StringRecord] = {
    // This local copy lets the anonymous RDD below refer to the options value without going
    // through a field of this relation.
    val _options = options
    val fileSystem = new Path(options.path).getFileSystem(hadoopConfig)
    val baseRDD = new AbstractStringRecordRDD(sc, HdfsUtils.listFiles(fileSystem, options.path).map(_.getPath.toString), options.pipelines) {
      override def createStringRecordIterator(stream: InputStream): StringRecordIterator = {
        CSVRelation.createRecordIterator(stream, _options)
      }
    }

    // When a user is set, the RDD is wrapped in UserRDD with that user's password and tokens,
    // using an empty string when there are no tokens; otherwise the plain RDD is returned.
    options.user.map(username => {
      UserRDD(baseRDD,username, options.password, options.userTokens.getOrElse(""))})
      .getOrElse(baseRDD)

  }
}
