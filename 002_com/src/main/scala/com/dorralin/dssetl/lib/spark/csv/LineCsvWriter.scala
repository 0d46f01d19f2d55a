package com.dorralin.dssetl.lib.spark.csv

import java.io.{ByteArrayOutputStream, OutputStreamWriter}
import java.nio.charset.StandardCharsets

import com.univocity.parsers.csv.{CsvWriter, CsvWriterSettings}

/**
  * The class abstracts the writing of UTF8 encoded text lines.
  * It serializes data row to text line.
  *
  * @param params     CSV options
  * @param headers    Headers
  */
class LineCsvWriter(params: CSVOptions, headers: Seq[String]) {
  private val writerSettings = new CsvWriterSettings()
  private val format = writerSettings.getFormat

//  - comment character: '\0' (disabled)
  format.setDelimiter(params.delimiter)
  format.setLineSeparator(params.separator)
  format.setQuote(params.quoteChar)
  format.setQuoteEscape(params.escapeChar)
  format.setComment('\0')

//  - null and empty values: both written as params.nullValue
//  - skip empty lines: false
//  - ignore values surrounding spaces: false
  writerSettings.setNullValue(params.nullValue)
  // Empty strings also become nullValue, so null and empty cells cannot be told apart in the
  // output.
  writerSettings.setEmptyValue(params.nullValue)
  writerSettings.setSkipEmptyLines(false)
  writerSettings.setIgnoreLeadingWhitespaces(false)
  writerSettings.setIgnoreTrailingWhitespaces(false)
  // Custom settings
//  - quote all values: false, i.e. only quote when needed.
  writerSettings.setQuoteAllFields(false)
  writerSettings.setHeaders(headers:_*)
  writerSettings.setQuoteEscapingEnabled(true)
  /**
   * A value containing any of these characters is quoted even when it holds no delimiter.
   */
  private val quotationTriggers = Seq('"', ';', '\'', '\r', '\n', '\t', ':', ' ',  '|')
  writerSettings.setQuotationTriggers(quotationTriggers:_*)

  private var buffer = new ByteArrayOutputStream()
  private var writer: CsvWriter = new CsvWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8), writerSettings)

  def writeRow(row: Seq[String], includeHeader: Boolean): Unit = {
    // Write header if needed
    if (includeHeader) writer.writeHeaders()

    writer.writeRow(row.toArray:_*)
  }

  def flush(): String = {
    // Closing pushes the encoded text into buffer; a closed writer cannot be reused, hence the
    // fresh buffer and writer below.
    writer.close()
    // Drops the newline after the last row; earlier rows stay separated.
    val s = buffer.toString(StandardCharsets.UTF_8.name).stripLineEnd
    buffer = new ByteArrayOutputStream()
    writer = new CsvWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8), writerSettings)
    s
  }

  def forceWriteHeader(): Unit = {
    writer.writeHeaders()
  }
}
