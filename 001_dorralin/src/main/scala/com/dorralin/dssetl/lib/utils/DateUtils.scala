/*
 * Creates UTC, English-locale calendars and SimpleDateFormat instances, then parses or reformats
 * date strings through them. Each call builds a new formatter.
 */
package com.dorralin.dssetl.lib.utils

import java.text.SimpleDateFormat
import java.util.{Calendar, Date, Locale, SimpleTimeZone, TimeZone}

object DateUtils {
  /**
   * The first argument is a raw offset in milliseconds: zero, as UTC has.
   */
  lazy val UTC_TIMEZONE: TimeZone = new SimpleTimeZone(0, "UTC")
  def createCalendar(): Calendar = {
    val calendar = Calendar.getInstance(UTC_TIMEZONE, Locale.forLanguageTag("en-US"))
    // Week 1 of a year is its first full seven-day week.
    calendar.setMinimalDaysInFirstWeek(7)
    calendar.asInstanceOf[java.util.GregorianCalendar].setGregorianChange(new Date(java.lang.Long.MIN_VALUE)) // Proleptic Gregorian calendar
    // Clearing resets every field, so fields set later start from epoch defaults, not the current
    // time.
    calendar.clear()
    calendar
  }

  def createDateFormat(dateFormat: String): SimpleDateFormat = {
    val calendar = createCalendar()
    val format = new SimpleDateFormat(dateFormat, Locale.ENGLISH)
    format.setCalendar(calendar)

    // Two-digit years resolve within the hundred years from 1969-01-01, so "68" becomes 2068 and
    // "69" becomes 1969.
    calendar.set(1969, Calendar.JANUARY, 1)
    format.set2DigitYearStart(calendar.getTime)
    // Leaves the formatter's calendar cleared once the window is set.
    calendar.clear()
    format
  }

  def parseDate(dateString: String, dateFormat: String): Date = {
    val format = createDateFormat(dateFormat)
    format.parse(dateString)
  }

  /**
   * Both formats use UTC, so no time-zone shift occurs: "2020-03-05" converted from "yyyy-MM-dd"
   * to "dd/MM/yyyy" gives "05/03/2020".
   */
  def convertDateFormat(dateString: String, oldFormat: String, newFormat: String) : String = {
    val date = createDateFormat(oldFormat).parse(dateString)
    createDateFormat(newFormat).format(date)
  }

}
