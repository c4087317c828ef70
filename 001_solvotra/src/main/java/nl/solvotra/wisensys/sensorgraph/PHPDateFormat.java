/*
 * Formats dates, times and durations as strings. Some methods use the platform's locale-dependent
 * DateFormat styles. The others hand a PHP-like pattern to the private date method, which
 * substitutes calendar fields for pattern letters. Values given as epoch milliseconds are read in
 * the default time zone, except for the XML format, which uses UTC.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PHPDateFormat {

	public static final String DEFAULT_FORMAT = "Y-m-d H:i:s";

	/**
	 * These DecimalFormat instances are shared by all calls to date.
	 */
	private static final DecimalFormat format00 = new DecimalFormat("00");
	private static final DecimalFormat format000 = new DecimalFormat("000");
	private static final DecimalFormat format0000 = new DecimalFormat("0000");

	/*
	 * Formatters for java only
	 */
	public static String formatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	public static String formatDate(long time) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(time);
	}

	/*
	 * Formatters for mySQL
	 */
	public static String formatDateMySQL(Calendar cal) {
		return date("Y-m-d", cal);
	}

	public static String formatDateMySQL(long time) {
		return date("Y-m-d", time);
	}

	public static String formatDateFilenameCSV(Calendar cal) {
		return date("dmY", cal);
	}

	public static String formatDateFilenameCSVExport(long time) {
		return date("Ymd", time);
	}

	public static String formatDateFilenameCSVDB(Calendar cal) {
		return date("d-m-Y", cal);
	}

	/*
	 * Formatter for java only
	 */
	public static String formatTime(Date date) {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
	}

	public static String formatTime(long time) {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(time);
	}

	/*
	 * Formatters for mySQL
	 */
	public static String formatTimeMySQL(Calendar cal) {
		return date("H:i:s", cal);
	}

	public static String formatTimeMySQLDetailed(long time) {
		return date("H:i:s.e", time);
	}

	/*
	 * Date and time formatters for java only
	 */
	public static String formatDateTime(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
	}

	public static String formatDateTime(long time) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(time);
	}

	/*
	 * Formatters for mySQL
	 */
	public static String formatDateTimeMySQL(Calendar cal) {
		return date("Y-m-d H:i:s", cal);
	}

	public static String formatDateTimeMySQL(long time) {
		return date("Y-m-d H:i:s", time);
	}

	/*
	 * Formatters for filenames
	 */
	public static String formatDateTimeFilename(Calendar cal) {
		return date("YmdHis", cal);
	}

	/*
	 * Formatters for xml
	 */
	public static String formatDateTimeXML(long time) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(time);
		// T and Z are not pattern letters, so they stay literal and produce an ISO-8601-style UTC
		// timestamp.
		return date("Y-m-dTH:i:sZ", cal);
	}

	/**
	 * Replaces the letters Y, m, d, H, i, s and e in that order with zero-padded field values, and
	 * copies every other character unchanged. For example, "Y-m-d" on 5 March 2021 gives
	 * "2021-03-05". The month is shifted by one because Calendar.MONTH counts from 0. The letters
	 * are safe to replace in sequence because each replacement inserts only digits.
	 */
	private static String date(String strFormat, Calendar cal) {
		String strValue = strFormat;

		strValue = strValue.replaceAll("Y", format0000.format(cal.get(Calendar.YEAR)));
		strValue = strValue.replaceAll("m", format00.format(cal.get(Calendar.MONTH) + 1));
		strValue = strValue.replaceAll("d", format00.format(cal.get(Calendar.DAY_OF_MONTH)));
		strValue = strValue.replaceAll("H", format00.format(cal.get(Calendar.HOUR_OF_DAY)));
		strValue = strValue.replaceAll("i", format00.format(cal.get(Calendar.MINUTE)));
		strValue = strValue.replaceAll("s", format00.format(cal.get(Calendar.SECOND)));
		strValue = strValue.replaceAll("e", format000.format(cal.get(Calendar.MILLISECOND)));

		return strValue;
	}

	private static String date(String strFormat, long time) {
		// Fields come from the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return date(strFormat, cal);
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and remainder. For example, 3723456 gives 1
	 * h, 123456 left, then 2 min, 3456 left, then 3 s and 456 ms, which formats as "01:02:03.456".
	 * Hours do not wrap at 24, so 90000000 gives "25:00:00.0".
	 */
	public static String duration(long duration) {

		String strValue = "";
		DecimalFormat format = new DecimalFormat("00");

		long remain = duration;
		long hours, minutes, seconds, milliseconds;

		hours = remain / 3600000;
		remain = remain % 3600000;

		minutes = remain / 60000;
		remain = remain % 60000;

		seconds = remain / 1000;
		remain = remain % 1000;

		milliseconds = remain;

		strValue += format.format(hours) + ":";
		strValue += format.format(minutes) + ":";
		strValue += format.format(seconds) + ".";
		// Milliseconds are appended unpadded, so 5 ms shows as ".5".
		strValue += milliseconds;

		return strValue;
	}
}
