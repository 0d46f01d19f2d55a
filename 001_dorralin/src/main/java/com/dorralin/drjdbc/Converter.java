/*
 * Converts text values into Java and JDBC types, wrapping each parse failure in a
 * ConversionException. The number and boolean casts parse directly. The date, time and timestamp
 * casts all go through parseDate, which clones a shared UTC calendar from PythonCalendar and gets
 * a parser for the pattern from the DATE_PARSERS cache through get_date_parser. The cache and the
 * calendar map are static and shared, so they are reached only through synchronized methods.
 */
package com.dorralin.drjdbc;

import com.dorralin.drjdbc.exceptions.ConversionException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Converter {
	public static int castToInt(String input) throws ConversionException {
		try {
			return Integer.parseInt(input);
		} catch (NumberFormatException ex) {
			throw new ConversionException("Cannot cast to int: " + ex.getMessage(), ex);
		}
	}

	public static short castToShort(String input) throws ConversionException {
		try {
			return Short.parseShort(input);
		} catch (NumberFormatException ex) {
			throw new ConversionException("Cannot cast to short: " + ex.getMessage(), ex);
		}
	}

	public static long castToLong(String input) throws ConversionException {
		try {
			return Long.parseLong(input);
		} catch (NumberFormatException ex) {
			throw new ConversionException("Cannot cast to long: " + ex.getMessage(), ex);
		}
	}

	public static float castToFloat(String input) throws ConversionException {
		try {
			return Float.parseFloat(input);
		} catch (NumberFormatException ex) {
			throw new ConversionException("Cannot cast to float: " + ex.getMessage(), ex);
		}
	}

	public static double castToDouble(String input) throws ConversionException {
		try {
			return Double.parseDouble(input);
		} catch (NumberFormatException ex) {
			throw new ConversionException("Cannot cast to double: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Trims whitespace and compares without regard to case, so " Yes " is true and "OFF" is false.
	 * Any other text, including an empty string, throws. A null input fails at trim with a
	 * NullPointerException.
	 */
	public static boolean castToBoolean(String input) throws ConversionException {
		String value = input.trim();
		if (   "1".equals(value)
			|| "true".equalsIgnoreCase(value)
			|| "t".equalsIgnoreCase(value)
			|| "yes".equalsIgnoreCase(value)
			|| "y".equalsIgnoreCase(value)
			|| "on".equalsIgnoreCase(value)) {
			return true;
		} else if (   "0".equals(value)
			       || "false".equalsIgnoreCase(value)
			       || "f".equalsIgnoreCase(value)
			       || "no".equalsIgnoreCase(value)
				   || "n".equalsIgnoreCase(value)
				   || "off".equalsIgnoreCase(value)) {
			return false;
		} else {
			throw new ConversionException(String.format("Cannot cast to boolean: %s", input), null);
		}
	}

	/**
	 * A negative scale keeps the parsed digits as they are. Otherwise the value is rounded half
	 * up, away from zero, so "2.345" at scale 2 becomes 2.35 and "-2.345" becomes -2.35.
	 */
	public static BigDecimal castToBigDecimal(String input, int scale) throws ConversionException {
		try {
			BigDecimal number = new BigDecimal(input);
			if (scale >= 0) {
				number = number.setScale(scale, RoundingMode.HALF_UP);
			}
			return number;
		} catch (NumberFormatException ex) {
			throw new ConversionException(ex.getMessage(), ex);
		} catch (ArithmeticException ex) {
			throw new ConversionException(ex.getMessage(), ex);
		} catch (IllegalArgumentException ex) {
			throw new ConversionException(ex.getMessage(), ex);
		}
	}

    static final public TimeZone UTC_TIMEZONE = new SimpleTimeZone(0, "UTC");

	/**
	 * getInstance returns a plain Calendar, cached once per time zone, not a PythonCalendar. Every
	 * caller gets the same instance, so it must be cloned before its fields are set, as parseDate
	 * does.
	 */
	public static class PythonCalendar extends GregorianCalendar {
	    private static final Map<TimeZone, Calendar> pythonCalendars = new HashMap<TimeZone, Calendar>();
		public static synchronized Calendar getInstance(TimeZone timeZone) {
	        Calendar pycal = pythonCalendars.get(timeZone);
	        if (pycal == null) {
	            pycal = Calendar.getInstance(timeZone, Locale.US);
	            // Week one must be a full week starting on Sunday. Moving the Gregorian change to
	            // the earliest Date applies Gregorian rules to every date, with no Julian cutover.
	            pycal.setMinimalDaysInFirstWeek(7);
	            pycal.setFirstDayOfWeek(Calendar.SUNDAY);
	            ((GregorianCalendar) pycal).setGregorianChange(new Date(Long.MIN_VALUE));
	            pycal.clear();
	            pythonCalendars.put(timeZone, pycal);
	        }
	        return pycal;
	    }
	}

    static final public Map<String, DateFormat> DATE_PARSERS = new HashMap<String, DateFormat>();
    static public synchronized void update_date_parsers( String key, SimpleDateFormat format) {
        DATE_PARSERS.put(key, format);
    }
	
    /**
     * Caches one parser per pattern, with its own copy of cal, and returns clones of it, so no
     * caller parses with the cached one. Once a pattern is cached, the cal argument is ignored,
     * and the clone keeps the calendar and time zone from the first call.
     */
    static public synchronized SimpleDateFormat get_date_parser(Calendar cal, String format) {
        SimpleDateFormat parser = (SimpleDateFormat) DATE_PARSERS.get(format);
        if (parser == null) {
            parser = new SimpleDateFormat(format, Locale.ENGLISH);
            parser.setCalendar((Calendar) cal.clone());
            // The parser already holds its own clone, so changing cal here leaves it untouched.
            // With the two-digit year start at 1969-01-01, "69" to "99" read as 1969 to 1999 and
            // "00" to "68" as 2000 to 2068. Clearing cal afterwards lets parseDate pass the same
            // cal again for its second lookup.
            cal.set(1969, Calendar.JANUARY, 1);
            parser.set2DigitYearStart(cal.getTime());
            cal.clear();
            update_date_parsers(format, parser);
        }
        return (SimpleDateFormat) parser.clone();
    }
    
	/**
	 * Parses in UTC. SimpleDateFormat.parse may stop before the end of the input, so text past
	 * what the pattern matches is ignored, and unparseable input throws ParseException.
	 */
	private static Date parseDate(String input, String format) throws ParseException {
		if (format == null)
			throw new ParseException("Supplied format was null, cannot parse the date", -1);
	    
        Calendar cal = (Calendar) PythonCalendar.getInstance(Converter.UTC_TIMEZONE).clone();
	    SimpleDateFormat fmt = get_date_parser(cal, format);
		Date parsed = fmt.parse(input);
		
        // The correction applies only to patterns that contain the literal sequence s.S. The regex
        // removes a dot or backslash followed by the trailing run of S, so "ss.SSSSSS" becomes
        // "ss".
        if (format.contains("s.S")) {
            // S is read as whole milliseconds; longer fractions are cut to their first three digits
            Date secsOnly = get_date_parser(cal, format.replaceAll("s[\\\\.]S+$", "s")).parse(input);
            // Example: "…:05.123456" parses 123456 as milliseconds, which exceeds the seconds-only
            // parse by 123456. Six fraction digits are more than three, so it is replaced by its
            // first three digits, 123 (and 050000 by 050).
            long microsecs = parsed.getTime() - secsOnly.getTime();
            // Counts the trailing S letters of the pattern: "HH:mm:ss.SSSSSS" gives 6, so the
            // divisor is 10^3.
            int digits = format.length() - format.replaceAll("S+$", "").length();
            // With three or fewer S letters, the parsed milliseconds are kept unchanged.
            if (digits > 3) {
            	parsed.setTime(parsed.getTime() - microsecs + microsecs / (long) Math.pow(10, digits - 3));
            }
        }
        return parsed;
	}
	

	/**
	 * Keeps the full parsed instant, including any time of day the pattern reads. A null format
	 * fails here with a ConversionException.
	 */
	public static java.sql.Date castToDate(String input, String format) throws ConversionException {
		if (format == null)
			throw new ConversionException("Supplied format was null, cannot create a date field", null);
		try {
			java.util.Date date = parseDate(input, format);
			return new java.sql.Date(date.getTime());
        } catch (ParseException ex) {
            throw new ConversionException(ex.getMessage(), ex);
        }
	}

	public static Time castToTime(String input, String format) throws ConversionException {
		if (format == null)
			throw new ConversionException("Supplied format was null, cannot create a time field", null);
		try {
			java.util.Date date = parseDate(input, format);
			return new Time(date.getTime());
        } catch (ParseException ex) {
            throw new ConversionException(ex.getMessage(), ex);
        }
	}

	public static Timestamp castToTimestamp(String input, String format) throws ConversionException {
		if (format == null)
			throw new ConversionException("Supplied format was null, cannot create a timestamp field", null);
		try {
			java.util.Date date = parseDate(input, format);
			// The truncation in parseDate still applies, so the Timestamp carries at most
			// millisecond precision.
			return new Timestamp(date.getTime());
        } catch (ParseException ex) {
            throw new ConversionException(ex.getMessage(), ex);
        }
	}
}
