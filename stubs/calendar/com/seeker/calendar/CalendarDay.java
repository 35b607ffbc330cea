// Stand-in for com.seeker.calendar.CalendarDay (calendar library not served by any registry).
// Written from the callers: a plain year / month (0-based, as java.util.Calendar) / day value.
package com.seeker.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One day of the calendar. month is zero-based like java.util.Calendar (0 = January);
 * toString() gives "yyyy-MM-dd" with the month counted from 1.
 */
public class CalendarDay {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public final int year;
    public final int month;
    public final int day;

    public CalendarDay(int year, int month, int day) {
        // Normalise out-of-range values (e.g. day 0 or month 12) through a lenient calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Local midnight of this day.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * Number of whole days between this day and the other one (never negative).
     */
    public long timeDelat(CalendarDay other) {
        return Math.abs(other.epochDay() - epochDay());
    }

    /**
     * Days since 1970-01-01, independent of the time zone and daylight saving.
     */
    public long epochDay() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day, 0, 0, 0);
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MILLIS);
    }

    /**
     * The same day plus the given number of days (negative goes back).
     */
    public CalendarDay plusDays(int days) {
        return new CalendarDay(year, month, day + days);
    }

    public int compareTo(CalendarDay other) {
        return Long.compare(epochDay(), other.epochDay());
    }

    public boolean isSameMonth(int year, int month) {
        return this.year == year && this.month == month;
    }

    public String toYearMonthString() {
        return String.format(Locale.US, "%d年%02d月", year, month + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }
}
