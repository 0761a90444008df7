/*
 * Supplies the app's default time zone as a fixed UTC offset: minutes are read from preferences,
 * or taken from the device zone when none are stored, and turned into a Joda FixedDateTimeZone
 * with an Etc/GMT ID. The offset and the zone stay cached in static fields until resetCache clears
 * them, so a changed preference takes effect only after that call. Also holds small helpers for
 * age, day counts and ordering.
 */
package com.dorvedor.mon.utils.json;

import android.content.Context;

import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.preferences.BasePreferences;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.Interval;
import org.joda.time.Period;

public final class TimeUtils {
    /**
     * Sentinel meaning no offset is loaded; any value above 24*60 minutes counts as unset.
     */
    private final static int UTC_OFFSET_INT_MAX = Integer.MAX_VALUE;
    private static int cachedOffsetMinutes = UTC_OFFSET_INT_MAX;
    private static org.joda.time.tz.FixedDateTimeZone cachedDateTimeZone;

    public static void resetCache() {
        cachedOffsetMinutes = UTC_OFFSET_INT_MAX;
        cachedDateTimeZone = null;
    }

    /**
     * Counts whole years from the date of birth, parsed by DateUtils in the default zone, to now
     * in that zone; a birthday still a day away gives one year fewer.
     */
    public static int getAgeInYears(Context context, String dateOfBirth) throws ParseException {
        final DateTime dateTime = new DateTime().withZone(getDefaultDateTimeZone());
        final DateTime dobTime = new DateTime(DateUtils.parseDateInZone(context, dateOfBirth, getDefaultTimeZone()));
        final Interval duration = new Interval(dobTime, dateTime);
        final Period period = new Period(duration.getStartMillis(), duration.getEndMillis(), duration.getChronology());
        return period.getYears();
    }

    public static String toIsoString(Date date) {
        return new DateTime(date).withZone(DateTimeZone.UTC).toString();
    }


    public static boolean isAfter(Date dateToCompare, Date reference) {
        // A null dateToCompare gives false, a null reference gives true, and equal times give
        // false.
        return dateToCompare != null && (reference == null || dateToCompare.getTime() > reference.getTime());
    }

    public static int getDaysSinceFirstLaunch() {
        // With no stored first-launch time the default is now, which gives 0; only whole elapsed
        // days are counted.
        long firstLaunchTimestamp = AppPreferences.getAppInstance().getLongOrDefault("com.dorvedor.mon.app.preferences.app_first_launch_timestamp", System.currentTimeMillis());

        return org.joda.time.Days.daysBetween(new Instant(firstLaunchTimestamp), Instant.now()).getDays();
    }

    public static int getOffsetMinutes(TimeZone timeZone, Date date) {
        // getOffset includes daylight saving at that instant, so 19,800,000 ms becomes 330
        // minutes.
        return (int) TimeUnit.MILLISECONDS.toMinutes(timeZone.getOffset(date.getTime()));
    }

    public static int getDefaultTimezoneOffset() {
        return loadDefaultTimezoneOffset();
    }

    private static int loadDefaultTimezoneOffset() {
        // Re-reads the preference while the cache still holds the sentinel, so with nothing stored
        // it is read on every call.
        if (cachedOffsetMinutes > 24*60) {
            cachedOffsetMinutes = BasePreferences.getInstance().getIntOrDefault("com.dorvedor.mon.app.preferences.default_timezone", UTC_OFFSET_INT_MAX);
        }
        return cachedOffsetMinutes;
    }

    public static TimeZone getTimeZoneFromMinutes(int offsetMinutes) {
        // Etc/GMT IDs invert the sign, so +120 minutes gives Etc/GMT-2; integer division drops the
        // minutes, so +330 gives Etc/GMT-5.
        String sign = offsetMinutes < 0 ? "+" : "-";
        int offsetInHours = Math.abs(offsetMinutes) / 60;
        return TimeZone.getTimeZone(String.format("Etc/GMT%s%d", sign, offsetInHours));
    }

    public static DateTimeZone getDateTimeZoneFromMinutes(int offsetMinutes) {
        return DateTimeZone.forTimeZone(getTimeZoneFromMinutes(offsetMinutes));
    }

    public static TimeZone getDefaultTimeZone() {
        return cachedDateTimeZone == null ? getDefaultDateTimeZone().toTimeZone() : cachedDateTimeZone.toTimeZone();
    }

    public static DateTimeZone getDefaultDateTimeZone() {
        if (cachedDateTimeZone == null) {
            int offsetMinutes = loadDefaultTimezoneOffset();
            if (offsetMinutes > 24*60) {
                // The device offset is taken once at this moment and then kept, so later
                // daylight-saving changes apply only after resetCache.
                offsetMinutes = getOffsetMinutes(TimeZone.getDefault(), new Date());
            }
            int offsetMillis = (int) TimeUnit.MINUTES.toMillis(offsetMinutes);
            // The ID is truncated to hours, but the zone keeps every minute, so +330 gives ID
            // Etc/GMT-5 with a 5:30 offset.
            cachedDateTimeZone = new org.joda.time.tz.FixedDateTimeZone(buildGmtId(offsetMinutes), null, offsetMillis, offsetMillis);
        }
        return cachedDateTimeZone;
    }

    public static String getDefaultTimeZoneId() {
        // Builds the ID from the stored offset as loaded, without the device fallback that
        // getDefaultDateTimeZone applies.
        int offsetMinutes = loadDefaultTimezoneOffset();
        return buildGmtId(offsetMinutes);
    }

    private static String buildGmtId(int offsetMinutes) {
        String sign = offsetMinutes < 0 ? "+" : "-";
        int offsetInHours = Math.abs(offsetMinutes) / 60;
        return String.format("Etc/GMT%s%d", sign, offsetInHours);
    }

    public static String getSystemTimeZoneName() {
        return Calendar.getInstance().getTimeZone().getDisplayName();
    }
}
