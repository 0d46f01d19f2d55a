package com.dorralin.dssetl.lib.spark.csv.multiline

/**
 * What the record-boundary scan looks for: the field quote, the escape byte and the bytes that
 * separate records. The escape defaults to the quote, as the CSV source defaults it.
 *
 * @param binaryBatchSize the size of the byte chunks the dataset is read in
 */
case class MultilineAdjustSettings(binaryBatchSize: Int = MultilineAdjustSettings.DefaultBatchSize,
                                   fieldQuote: Byte = '"'.toByte,
                                   recSeparator: Set[Byte] = Set('\n'.toByte, '\r'.toByte)) {
  val defaultDorraLinEscape: Char = fieldQuote.toChar

  private var escapeByte: Byte = defaultDorraLinEscape.toByte

  def escape: Byte = escapeByte

  def setEscape(value: Byte): Unit = {
    escapeByte = value
  }

  /**
   * An escape other than the quote is a separate state of the scan.
   */
  def isCustomEscape: Boolean = escapeByte != fieldQuote
}

object MultilineAdjustSettings {
  val DefaultBatchSize: Int = 64 * 1024
}
