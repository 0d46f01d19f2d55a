/*
 * Turns raw text cell values into Double numbers for booleans, percentages, dates, currencies,
 * lengths and plain numbers. Each parse method wraps its work in a try. On any non-fatal exception
 * it calls handleError, which logs at debug level and returns NaN, so a bad cell yields NaN
 * instead of failing the caller. parseDate builds its formatter through DateUtils, so it parses in
 * UTC on a proleptic Gregorian calendar.
 */
package com.dorralin.dssetl.lib.utils

import java.util.Calendar

import org.apache.logging.slf4j.{Log4jLoggerFactory, Log4jMarkerFactory}

import scala.util.control.NonFatal

object ColumnConversionUtils {
  // 0001-01-01T00:00:00Z, in epoch milliseconds
  lazy val ORIGIN: Long = -62135596800000L
  /**
   * Multiplying milliseconds by this reciprocal of 86,400,000 converts them to days.
   */
  lazy val ONE_PER_DAY_IN_MS: Double = 1.0/(24*60*60*1000)
  lazy val CURRENCY_PATTERN = "[\\$£￡€¥￥]|(EUR)|(USD)|(GBP)".r

  /**
   * Shared fallback for every parse method: the NaN returned here becomes that method's result.
   */
  def handleError(message: String, e: Throwable) : Double = {
    val logger = new Log4jLoggerFactory(new Log4jMarkerFactory()).getLogger(this.getClass.getName)
    logger.debug(message, e)
    Double.NaN
  }

  /**
   * Scala's toBoolean accepts only "true" or "false", in any letter case, so "yes" or "1" give
   * NaN.
   */
  def parseBoolean(valueString: String) : Double = {
    try {
      if (valueString.toBoolean)  1.0 else 0.0
    } catch {
      case NonFatal(e) => handleError("Unable to parse boolean value, setting as NaN", e)
    }
  }

  /**
   * Only "%" is stripped and the number is not scaled, so "12.5%" gives 12.5.
   */
  def parsePercentage(valueString: String) : Double = {
    try {
      valueString.replaceAll("%", "").toDouble
    } catch {
      case NonFatal(e) => handleError("Unable to parse percentage, setting as NaN", e)
    }
  }

  def parseDate(dateString: String, dateFormat: String) : Double = {
    try {
      val format = DateUtils.createDateFormat(dateFormat)
      val calendar = format.getCalendar
      val date = format.parse(dateString)
      dateFormat match {
        // Only these exact patterns take this branch, so "HH:mm" falls to the default case.
        // Example: "1:30" with "H:m" is 5,400,000 ms after 1970-01-01, so the result is
        // (-2208988800000 + 5400000) / 1000 = -2208983400.
        case "H:m" | "m:s" | "H:m:s" =>
          // Time-only formats: seconds counted from 1900-01-01
          calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0)
          val epochStart = calendar.getTimeInMillis
          calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0)
          val unixEpochInMillis = calendar.getTimeInMillis
          (epochStart + (date.getTime - unixEpochInMillis)) / 1000
        case _ =>
            calendar.setTime(date)
            val timeInMillis = calendar.getTimeInMillis
            // The check is case-sensitive, so it finds minutes, not months ("M"). Such formats
            // give Unix seconds. Others give a day count where 0001-01-01 is 1.0, so 1970-01-01
            // gives 719163.0.
            if (dateFormat.contains("m"))
              (timeInMillis + 999) / 1000 // Round up to the nearest second
            else
              (timeInMillis - ORIGIN) * ONE_PER_DAY_IN_MS + 1.0
        }
    } catch {
      case NonFatal(e) => handleError("Unable to parse date, setting as NaN", e)
    }
  }

  def parseCurrency(valueString: String, currencyFormat: String) : Double = {
    try {
      // Symbols and the three-letter codes are removed before any separator handling.
      val newValueString = CURRENCY_PATTERN.replaceAllIn(valueString, "")
      currencyFormat match {
        case "" | "$" => newValueString.toDouble
        case _ =>
          // The third "__"-separated part is read as the decimal separator. With "," the input
          // "1.234,56" gives 1234.56. With any other value commas are dropped, so "1,234.56" gives
          // 1234.56.
          val currencyFormats = currencyFormat.split("__")
          currencyFormats match {
            case Array(_, _, decimalSeparator) =>
              if (decimalSeparator == ",")
                newValueString.replaceAll("\\.", "").replaceAll(",", ".").toDouble
              else
                newValueString.replaceAll(",", "").toDouble
            case Array(_, _, "") =>
              newValueString.replaceAll(",", "").replaceAll("\\.", "").toDouble
            // Two-part formats drop both commas and dots.
            case Array(_, _) =>
              newValueString.replaceAll(",", "").replaceAll("\\.", "").toDouble
            case _ => newValueString.toDouble
          }
      }
    } catch {
      case NonFatal(e) => handleError("Unable to parse currency, setting as NaN", e)
    }
  }

  /**
   * Result is in inches: "5'6\"" splits into "5" and "6\"" and gives 66, "5'" gives 60 and "66\""
   * gives 66.
   */
  def parseLength(valueString: String) : Double = {
    try {
      if (valueString.contains("\"") && valueString.contains("'")) {
        val values = valueString.split("'")
        values(0).toDouble * 12 + values(1).replaceAll("\"", "").toDouble
      } else if (valueString.contains("'")) {
        valueString.replaceAll("'", "").toDouble * 12
      } else {
        valueString.replaceAll("\"", "").toDouble
      }
    } catch {
      case NonFatal(e) =>
        handleError("Unable to parse length, setting as NaN", e)
    }
  }

  /**
   * Infinite results, such as from "Infinity" or "1e400", become NaN, and "NaN" parses to NaN.
   */
  def parseNA(valueString: String) : Double = {
    try {
      val result = valueString.toDouble
      if (result.isInfinite) Double.NaN
      else result
    } catch {
      case NonFatal(e) =>
        handleError("Unable to parse NA, setting as NaN", e)
    }
  }

  def parseNumeric(valueString: String) : Double = {
    try {
      val result = valueString.toDouble
      if (result.isInfinite) Double.NaN
      else result
    } catch {
      case NonFatal(e) =>
        handleError("Unable to parse NA, setting as NaN", e)
    }
  }
}
