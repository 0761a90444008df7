/*
 * Formats and parses dates for display: localized dates follow the device's date-format setting
 * and the app's fixed-offset zone from TimeUtils, while the weekday, month-year and ISO helpers
 * use set patterns in the JVM default locale. Every helper but formatIso8601 builds a fresh format
 * per call, so no format instance is shared between threads.
 */
package com.dorvedor.mon.utils.json;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public final class DateUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each use must hold this object's monitor as
     * formatIso8601 does; the Z pattern writes a numeric offset such as +0000, in the JVM default
     * zone.
     */
    public static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    public static String formatDateTime(Context context, long timeMillis) {
        return formatDateTime(context, new Date(timeMillis));
    }

    /**
     * Yields only the date part of the instant, since both sources in getLocalizedDateFormat give
     * date formats; a null date gives null.
     */
    public static String formatDateTime(Context context, Date date) {
        if (date == null) {
            return null;
        }
        final DateFormat dateFormat = getLocalizedDateFormat(context);
        dateFormat.setTimeZone(TimeUtils.getDefaultTimeZone());
        return dateFormat.format(date);
    }

    public static Date parseDateTime(Context context, String dateString) throws ParseException {
        return getLocalizedDateFormat(context).parse(dateString);
    }

    /**
     * The zone set here replaces the app zone set in getLocalizedDateFormat, so the same text maps
     * to midnight in the given zone.
     */
    public static Date parseDateInZone(Context context, String dateString, TimeZone timeZone) throws ParseException {
        final DateFormat dateFormat = getLocalizedDateFormat(context);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.parse(dateString);
    }

    private static DateFormat getLocalizedDateFormat(Context context) {
        DateFormat dateFormat;
        // An empty or absent system date-format setting falls back to the Java default-locale date
        // instance; otherwise Android's getDateFormat applies the user's chosen field order.
        String dateFormatString = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(dateFormatString)) {
            dateFormat = SimpleDateFormat.getDateInstance();
        } else {
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
        dateFormat.setTimeZone(TimeUtils.getDefaultTimeZone());
        return dateFormat;
    }

    public static String formatDate(long timeMillis) {
        return formatDate(timeMillis, TimeZone.getDefault());
    }

    public static String formatDate(long timeMillis, TimeZone timeZone) {
        return formatDate(new Date(timeMillis), timeZone);
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        final DateFormat dateFormat = getWeekdayDateFormat(timeZone);
        return dateFormat.format(date);
    }

    private static DateFormat getWeekdayDateFormat(TimeZone timeZone) {
        // getBestDateTimePattern reorders the skeleton for the default locale, keeping the full
        // weekday, full month name and day.
        final String localizedFormat = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE, MMMM d");
        final DateFormat dateFormat = new SimpleDateFormat(localizedFormat, Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        return dateFormat;
    }


    public static String formatMonthYearLong(long timeMillis) {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatMonthYear(long timeMillis) {
        return getMonthYearFormat().format(new Date(timeMillis));
    }

    public static Date parseMonthYear(String monthYear) throws java.text.ParseException {
        return getMonthYearFormat().parse(monthYear);
    }

    private static DateFormat getMonthYearFormat() {
        return new SimpleDateFormat("MMM yyyy", Locale.getDefault());
    }

    public static String formatWeekdayInitialDay(long timeMillis) {
        // Narrow weekday, a line break, then the day of month, so a Monday the 4th prints as "M"
        // above "4".
        return new SimpleDateFormat("EEEEE\nd", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static Date parseIsoDateTime(String dateStr) throws ParseException {
        // The full ISO dateTime formatter requires fractional seconds and an offset; converting to
        // UTC leaves the parsed instant unchanged.
        return org.joda.time.format.ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).parseDateTime(dateStr).toDate();
    }

    public static String formatIso8601(Date date) {
        synchronized (ISO_FORMAT) {
            return ISO_FORMAT.format(date);
        }
    }
}
