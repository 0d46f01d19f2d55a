package com.dorralin.dssetl.common.detectors

import java.io.{InputStream, InputStreamReader}

import com.dorralin.dssetl.common.exceptions._
import org.apache.commons.csv.{CSVFormat, CSVParser, CSVRecord}
import com.dorralin.dssetl.common.datasets.StringTypeDetectors
import com.dorralin.dssetl.common.Sanitizer
import org.apache.spark.sql.types._

import scala.collection.JavaConverters._
import scala.collection.mutable.{ListBuffer, Map => mMap}
import scala.util.control.NonFatal

case class CsvOptions(
  delimiter: Option[Char] = None,
  nullString: Option[String] = None,
  quoteChar: Option[Char] = None,
  recordSeparator: Option[String] = None,
  escapeCharacter: Option[Char] = None
)

case class CsvTypeInfo(
  charset: String,
  // use the dorralin CSV parsing implementation instead of Spark's implementation
  useDorralinCsvImpl: Boolean,
  // embedded new lines in fields require multi-line CSV parsing mode
  embeddedNewLines: Boolean,
  hasHeader: Boolean,
  options: CsvOptions = CsvOptions(),
  types: Array[DataType] = Array(),
  names: Array[String] = Array()
) {
  def toMap: scala.collection.Map[String, Any] = {
    val map = mMap[String, Any](
      "charset" -> charset,
      "useDorralinCsvImpl" -> useDorralinCsvImpl,
      "multiLine" -> embeddedNewLines,
      "header" -> hasHeader
    )
    options.delimiter.foreach(entry => map.put("delimiter", entry.toString))
    options.nullString.foreach(nullVal => map.put("nullValue", nullVal))
    options.quoteChar.foreach(entry => map.put("quote", entry.toString))
    options.recordSeparator.foreach(sep => map.put("recordSeparator", sep))
    options.escapeCharacter.foreach(entry => map.put("escape", entry.toString))
    if (types.nonEmpty) {
      // Types are joined with commas using DataType.toString, in column order.
      val dataTypes: Array[String] = types.map{v: DataType => v.toString}
      map.put("types", dataTypes.mkString(","))
    }
    if (names.nonEmpty) {
      map.put("names", names.mkString(","))
    }
    map
  }
}

private[detectors] object CsvInfoDetector {
  /**
   * 100 KiB (102400 bytes) first, then 5 MiB (5242880 bytes) if the smaller sample has no record
   * separator.
   */
  val SniffSize = 100 * 1024
  val SniffSizeLarge = 5 * 1024 * 1024
}

object CsvOptionsDetector {
  val possibleQuotes = Array('"', '\'')
  /**
   * These byte arrays must stay index-aligned with the char arrays, because indexOf on bytes
   * indexes back into the chars.
   */
  val possibleQuotesBytes: Array[Byte] = possibleQuotes.map(_.toByte)
  // When no quote characters found in sample, use this as default
  val defaultQuote: Char = '"'
  val possibleEscapes = Array('\\')
  val possibleEscapesBytes: Array[Byte] = possibleEscapes.map(_.toByte)
  // When no escape characters found in sample, use this as default
  val defaultEscape: Char = '\\'
  val possibleDelims = Array(',', '\t', '|')
  val possibleDelimsBytes: Array[Byte] = possibleDelims.map(_.toByte)
  // When no delimiters found in sample, use this as default
  val defaultDelim: Char = ','
  val possibleSeparators = Array('\n', '\r')
  val possibleSeparatorsBytes: Array[Byte] = possibleSeparators.map(_.toByte)
  // When no separators found in sample, use this as default
  val defaultSeparator = "\r\n"
  val defaultSeparatorList: List[Char] = defaultSeparator.toList
}

/**
 * Fields are never reset, so an escapeCharacter or doubleQuote set by an earlier detect call on
 * this instance carries into the next call. detectOptions makes a new instance for each sample
 * size.
 */
class CsvOptionsDetector() {

  private var quoteChar: Option[Char] = None
  private var escapeCharacter: Option[Char] = None
  // When undetermined, run CSV parse in "doublequote" mode instead of specifying an escape character
  private var doubleQuote: Boolean = false
  private var delimiter: Option[Char] = None
  private var recordSeparator: Option[String] = None

  /**
  * Try to detect CSV parsing options from a sample
  *
  * @param buffer sample of the input data to detect CSV options from
  * @param secondTry if true, attempt a different detection strategy if possible
  */
  def detect(buffer: Array[Byte], secondTry: Boolean): CsvOptions = {
    // Order matters: quoteInQuote needs the detected quote, and detectDelimiters needs the escape
    // and doubleQuote results.
    detectQuotes(buffer, secondTry)
    detectQuoteInQuote(buffer)
    detectDelimiters(buffer)

    CsvOptions(
      delimiter = delimiter,
      nullString = None,
      quoteChar = quoteChar,
      recordSeparator = recordSeparator,
      escapeCharacter = escapeCharacter
    )
  }

  // First pass, find quote char.  Go char by char, counting occurrences of each
  // quote char, and the char with the most occurrences wins
  // For the 2nd retry attempt, choose the char with the 2nd most occurrences
  private def detectQuotes(buffer: Array[Byte], secondTry: Boolean): Unit = {
    val counts: Array[Int] = buffer.foldLeft(Array.fill(CsvOptionsDetector.possibleQuotes.length)(0)) {
      (acc, x) =>
        val idx = CsvOptionsDetector.possibleQuotesBytes.indexOf(x)
        if (idx != -1) {
          acc(idx) += 1
        }
        acc
    }
    var maxCount: Int = counts.max
    if (secondTry) {
      // Takes the largest count strictly below the maximum. Counts [10, 3] give 3, so '\'' is
      // chosen. Counts [5, 5] or [5, 0] give 0, so the most frequent quote is kept.
      val second: Int = counts.foldLeft(0) { (acc, x) => if (x > acc && x < maxCount) x else acc }
      if (second != 0) {
        maxCount = second
      }
    }
    quoteChar = Some(
      if (maxCount == 0) CsvOptionsDetector.defaultQuote
      else CsvOptionsDetector.possibleQuotes(counts.indexOf(maxCount))
    )
  }

  private def getAsBytes(c: Option[Char], default: Char) = {
    c.getOrElse(default).toByte
  }

  private def getQuoteByte: Byte = {
    getAsBytes(quoteChar, CsvOptionsDetector.defaultQuote)
  }

  private def getEscapeByte: Byte = {
    getAsBytes(escapeCharacter, CsvOptionsDetector.defaultEscape)
  }

  // Second pass, determine whether the file is using escape characters or double
  // quoting, and if the former, determine which escape character
  private def detectQuoteInQuote(buffer: Array[Byte]): Unit = {
    var inQuote = false
    val quoteByte = getQuoteByte
    // use a var and a while loop so we can increment idx within the loop
    var done = false
    var idx = 0
    while (idx < buffer.length && !done) {
      val current = buffer(idx)
      if (!inQuote) {
        if (current == quoteByte) {
          inQuote = true
        }
      } else {
        val isEscape = CsvOptionsDetector.possibleEscapesBytes.contains(current)
        val isQuote = current == quoteByte
        if (isEscape || isQuote) {
          // see first whether the buffer has another character after this, and if so, whether
          // that is the same as the quote character
          if (idx + 1 < buffer.length) {
            val next = buffer(idx + 1)
            if (next == quoteByte) {
              // Only the first escaped quote decides, and scanning stops there.
              done = true // an escaped quote decides between escape character and double-quoting
              if (isEscape) {
                escapeCharacter = Some(
                  CsvOptionsDetector.possibleEscapes(CsvOptionsDetector.possibleEscapesBytes.indexOf(current))
                )
              } else {
                doubleQuote = true
              }
            } else if (isQuote) {
              inQuote = false
            } else if (CsvOptionsDetector.possibleEscapesBytes.contains(next)) {
              // Skips a doubled escape so that, in \\" inside quotes, the quote is seen as closing
              // rather than escaped.
              idx += 1 // move over an escaped escape char, e.g. two consecutive backslashes
            }
          } else {
            // An escape or quote as the very last byte cannot be classified, so double-quoting is
            // assumed.
            doubleQuote = true
          }
        }
      }
      idx += 1
    }
    // With no escaped quote in the sample, double-quote mode is the fallback.
    if (escapeCharacter.isEmpty && !doubleQuote) {
      doubleQuote = true
    }
  }

  // Third pass: detect the delimiter and the record separator, using the previously
  // detected quote character
  private def detectDelimiters(buffer: Array[Byte]): Unit = {
    // to track quoted fields and avoid counting delimiters that appear "quoted".
    var inQuote = false
    val counts = Array.fill(CsvOptionsDetector.possibleDelims.length)(0)
    val quoteByte = getQuoteByte
    val escapeByte = getEscapeByte
    // to track consecutive separator chars, e.g. \r\n
    val currentSep: ListBuffer[Byte] = ListBuffer()
    // keys are lists of consecutive sep chars, value is count
    val sepCounts = mMap[List[Byte], Int]()
    // use a var and a while loop so we can increment idx within the loop
    var idx = 0
    while (idx < buffer.length) {
      val current = buffer(idx)
      if (!inQuote) {
        // check `isSep` here because multiple consecutive chars to be considered one
        val isSep = CsvOptionsDetector.possibleSeparatorsBytes.contains(current)
        // A run of separator bytes counts once under its exact byte list. "\r\n" is key [13,10],
        // and a blank line "\n\n" is [10,10], distinct from [10].
        if (!isSep && currentSep.nonEmpty) {
          val bytes = currentSep.toList
          sepCounts.put(bytes, sepCounts.getOrElse(bytes, 0) + 1)
          currentSep.clear()
        }
        // also check quoteChar to make sure we don't count delimiters that are inside quotes
        if (current == quoteByte) {
          inQuote = true
        } else if (!doubleQuote && (escapeByte == current)) {
          // Outside quotes the byte after an escape is skipped so an escaped delimiter is not
          // counted.
          idx += 1 // move over the next char which is an escaped delimiter or escaped quote
        } else if (isSep) {
          currentSep += current
        } else {
          val delimIdx = CsvOptionsDetector.possibleDelimsBytes.indexOf(current)
          if (delimIdx != -1) {
            counts(delimIdx) += 1
          }
        }
      } else {
        // inquote state
        if (doubleQuote && (current == quoteByte)) {
          if (idx + 1 < buffer.length) {
            val next = buffer(idx +1)
            if (next == quoteByte) {
              idx += 1
            } else {
              inQuote = false
            }
          }
        } else if (!doubleQuote && (current == escapeByte)) {
          if (idx + 1 < buffer.length) {
            val next = buffer(idx +1)
            if (next == quoteByte || next == escapeByte) {
              idx += 1  // move over this char because it is an escaped quote or an escaped escape
            }
          }
        } else if (current == quoteByte) {
          inQuote = false
        }
      }
      idx += 1
    }
    // handle case where buffer ends with consecutive sep chars, so there is no "next" char
    // that is not in currentSep
    if (currentSep.nonEmpty) {
      val bytes = currentSep.toList
      sepCounts.put(bytes, sepCounts.getOrElse(bytes, 0) + 1)
      currentSep.clear()
    }

    // Reached when no separator byte occurs outside quotes. detectOptions catches this and retries
    // with the larger sample.
    if (sepCounts.isEmpty) {
      throw DssCsvDetectFailureException("Not enough data", "dummy")
    }

    // Each entry is at least 1, so maxCount is never 0 here. A tie between separator runs is
    // settled by map iteration order, not by position in the sample.
    var maxCount: Int = sepCounts.valuesIterator.max
    recordSeparator = Some(
      if (maxCount == 0) {
        CsvOptionsDetector.defaultSeparator
      } else {
        sepCounts.collectFirst{case(sep, count) if count == maxCount => sep.map(_.toChar)}
          .getOrElse(CsvOptionsDetector.defaultSeparatorList)
          .mkString
      }
    )

    // Ties go to the earliest of ',', '\t', '|', and no delimiter found gives ','.
    maxCount = counts.max
    delimiter = Some(
      if (maxCount == 0) CsvOptionsDetector.defaultDelim
      else CsvOptionsDetector.possibleDelims(counts.indexOf(maxCount))
    )
  }

}

private[detectors] class CsvInfoDetector {

  import CsvInfoDetector._

  private def isHeader(record: CSVRecord, path: String): Boolean = {
    var numStrings = 0
    var nullValues = 0

    for (idx <- Range(0, record.size)) {
      val field = record.get(idx)
      // treat really long headers as not headers
      if (field.length > StringTypeDetectors.MaxColumnNameLength) {
        // Only fields reached before the ratio is met are length-checked.
        return false
      }
      val fieldType = StringTypeDetectors.inferField(NullType, field, idx, path)
      if (fieldType == NullType) {
        nullValues += 1
      } else if (fieldType == StringType) {
        numStrings += 1
      }
      // only string and null fields trigger the header ratio check
      if (fieldType == StringType || fieldType == NullType) {
        // if there was 1 or more NullValue, then we are going to correct for that by adding one to the string's count
        val nullCorrector = if (nullValues >= 1) 1 else 0
        // The denominator is the full row width, so the check only passes once enough strings are
        // seen. With 4 fields, 2 strings and any number of nulls give (2+1)/4 = 0.75. The
        // corrector adds at most 1.
        val ratio = (numStrings + nullCorrector).toDouble / record.size
        if (ratio >= StringTypeDetectors.StringHeaderRatio) {
          return true
        }
      }
    }
    false
  }

  private def isHeaderComplex(first: CSVRecord, second: CSVRecord, path: String): Boolean = {
    var numMismatches = 0
    for (idx <- Range(0, first.size)) {
      val field1 = first.get(idx)
      // A second row shorter than the first gives null for the missing fields.
      val field2 = if (idx < second.size) second.get(idx) else null
      if (field1.length > StringTypeDetectors.MaxColumnNameLength) {
        return false
      }
      val fieldType1 = StringTypeDetectors.inferField(NullType, field1, idx, path)
      val fieldType2 = StringTypeDetectors.inferField(NullType, field2, idx, path)
      if (fieldType1 != fieldType2) {
        numMismatches = numMismatches + 1
        val ratio = numMismatches.toDouble / first.size
        if (ratio >= StringTypeDetectors.StringHeaderRatio){
          return true
        }
      }
      // handle the a,1\nb case, when you only have 1 more column left to decide on
      if (numMismatches > 0 && first.size - numMismatches == 1) {
        // the one that had a mismatch is most likely the header
        // NOTE: strictly speaking, this may not be correct, since you could have something like
        // a,11
        // b,2.4
        // in this case, "a" (String) is actually the header, not "11" (Int).
        return true
      }
    }
    false
  }

  private def getNames(
    record: CSVRecord,
    hasHeader: Boolean
  ): Array[String] = {
    if (hasHeader) {
      record.iterator.asScala.toArray
    } else {
      Array[String]()
    }
  }

  private def checkNames(names: Array[String]): Unit = {
    Sanitizer.checkNumberOfUnnamedColumns(names)
    Sanitizer.checkDuplicatedColumns(names)
  }

  /** Detect the CSV dialect of the input data.
    *
    * @return a CsvOptions instance including the detected CSV format parameters.
    * @throws DssCsvDetectEmptyException if detection fails.
    */
  def detectOptions(
    stream: InputStream,
    charset: String,
    secondTry: Boolean,
    fileUrl: String
  ): CsvOptions = {
    for (size <- Array(SniffSize, SniffSizeLarge)) {
      val detector = new CsvOptionsDetector()
      val bytes = DetectorCommons.getDetectionBatchEncoding(stream, size, charset)
      try {
        return detector.detect(bytes, secondTry)
      } catch {
        case _: DssCsvDetectFailureException =>
        // Any other non-fatal error aborts detection instead of trying the larger sample.
        case NonFatal(exc) => throw exc
      }
    }
    // Reached only after both sample sizes failed to find a record separator.
    throw new DssCsvDetectEmptyException(
      "CSV file must have at least one row", fileUrl
    )
  }

  private def getCSVFormat(options: CsvOptions): CSVFormat = {
    // Options left as None keep the EXCEL defaults. nullString is not applied to the format.
    var format = CSVFormat.EXCEL
    options.delimiter.foreach(delim => format = format.withDelimiter(delim))
    options.quoteChar.foreach(quote => format = format.withQuote(quote))
    options.escapeCharacter.foreach(escape => format = format.withEscape(escape))
    options.recordSeparator.foreach(sep => format = format.withRecordSeparator(sep))
    format
  }

  private def hasNewLine(field: String, options: CsvOptions): Boolean = {
    val hasNewLine = field.indexOf('\n') != -1
    val hasCR = field.indexOf('\r') != -1
    // The whole separator string is matched, in addition to any lone '\n' or '\r'.
    val hasRecordSeparator = options.recordSeparator.exists(field.indexOf(_) != -1)
    hasNewLine || hasCR || hasRecordSeparator
  }

  /**
    * Decide whether the CSV file has a header and whether fields contain embedded new lines.
    *
    * @throws DssCsvDetectEmptyException if the file has no rows.
    * @throws DssCsvDetectColumnMismatchException if a row is larger than the header.
    */
  def detect(
    stream: InputStream,
    charset: String,
    path: String,
    options: CsvOptions
  ): CsvTypeInfo = {

    val initialPos = DetectorCommons.getStreamPos(stream)

    val reader = new InputStreamReader(stream, charset)
    var newLines = false

    var count = 0
    var format = getCSVFormat(options)
    val parser = new CSVParser(reader, format)

    val iter = parser.iterator().asScala
    if (!iter.hasNext) {
      throw new DssCsvDetectEmptyException("CSV file must have at least one row", path)
    }
    val first = iter.next()
    var hasHeader = isHeader(first, path)
    var doneSecond = false
    val headerLength = first.size
    val names = getNames(first, hasHeader)
    // When there is no header, names is empty; a header found by the two-row check is checked there.
    checkNames(names)

    // Only InfoDetectionSize rows after the first are inspected for width and embedded newlines.
    while (iter.hasNext && count < StringTypeDetectors.InfoDetectionSize) {
      val record = iter.next()
      // The two-row comparison runs at most once, with the second row, and only when the one-row
      // check said no header.
      if (!hasHeader && !doneSecond) {
        doneSecond = true
        hasHeader = isHeaderComplex(first, record, path)
        // A header found only here gets the same name checks as one found from the first row.
        if (hasHeader) checkNames(getNames(first, hasHeader))
      }
      // Shorter rows are allowed. The reported row is 1-based and counts the first row, so the
      // first following row is row 2.
      if (record.size > headerLength) {
        throw DssCsvDetectColumnMismatchException("row is larger than header",
          headerLength.toString,
          record.size.toString,
          (count + 2).toString,
          path
        )
      }
      for (idx <- Range(0, record.size)) {
        val field = record.get(idx)
        if (hasNewLine(field, options)) {
          newLines = true
        }
      }
      count += 1
    }
    // Restores the stream to where detection began so callers re-read from the same point. This
    // happens only on normal return.
    DetectorCommons.seekStream(stream, initialPos)
    // The DorraLin implementation is chosen exactly when embedded newlines were seen.
    val useDorralinImpl = newLines
    CsvTypeInfo(
      charset,
      useDorralinImpl,
      newLines,
      hasHeader,
      options
    )
  }

}
