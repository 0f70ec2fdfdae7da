package com.evdedor.android.helpers.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers in the device time zone, except where UTC is named. Patterns use Locale.US, so
 * "h:mma" gives "5:30PM" and parses "5:30pm" too.
 */
public class DBDate {

    /**
     * The form of Parse dates in cloud results, e.g. "2017-03-04T18:05:09.123Z" (UTC).
     */
    private static final String PARSE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Adds whole calendar days (negative goes back) and keeps the time of day.
     */
    public static Date getDateFrom(Date date, int days) {
        Calendar cal = toCalendar(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static String toString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String toStringInUTC(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * A null pattern reads a Parse date in UTC. Text that does not match gives null.
     */
    public static Date toDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? PARSE_PATTERN : pattern, Locale.US);
        if (pattern == null)
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = toCalendar(date1), cal2 = toCalendar(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Number of calendar days between the two dates, whatever their order and time of day: Monday
     * 23:59 and Tuesday 00:01 are 1 apart, Monday 00:01 and Monday 23:59 are 0.
     */
    public static int getDayDiff(Date date1, Date date2) {
        long diff = setTime(date1, 0, 0, 0).getTime() - setTime(date2, 0, 0, 0).getTime();
        // rounding absorbs the 23 or 25 hour days of daylight saving changes
        return (int) Math.abs(Math.round(diff / (double) DAY));
    }

    public static Date setTime(Date date, int hours, int minutes, int seconds) {
        Calendar cal = toCalendar(date);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, seconds);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * How long ago, in the largest whole unit: under a minute "now", then "5m", "3h", "2d", and
     * from 7 days on weeks, "1w". A future date gives "now", a null one "".
     */
    public static String getTimeAgo(Date date) {
        if (date == null) return "";
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) return "now";
        if (minutes < 60) return minutes + "m";
        long hours = minutes / 60;
        if (hours < 24) return hours + "h";
        long days = hours / 24;
        if (days < 7) return days + "d";
        return (days / 7) + "w";
    }

    /**
     * The last day of the date's week (Saturday where weeks start on Sunday), same time of day: 0
     * to 6 days after the date.
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar cal = toCalendar(date);
        int lastDay = (cal.getFirstDayOfWeek() + 5) % 7 + 1;
        while (cal.get(Calendar.DAY_OF_WEEK) != lastDay)
            cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Day of the month, e.g. "7".
     */
    public static String getDayStrFrom(Date date) {
        return toString(date, "d");
    }

    /**
     * Short month name, e.g. "Mar".
     */
    public static String getMonthStrFrom(Date date) {
        return toString(date, "MMM");
    }

    private static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
