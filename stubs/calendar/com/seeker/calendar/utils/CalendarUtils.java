// Stand-in for com.seeker.calendar.utils.CalendarUtils (calendar library not served by any
// registry). Written from the callers.
package com.seeker.calendar.utils;

import com.seeker.calendar.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarUtils {

    private CalendarUtils() {
    }

    public static CalendarDay getToday() {
        return new CalendarDay(System.currentTimeMillis());
    }

    /**
     * Today moved by the given number of days, e.g. nextDay(-6) is six days ago.
     */
    public static CalendarDay nextDay(int offset) {
        return getToday().plusDays(offset);
    }

    /**
     * Every day from start to end, both included, as "yyyy-MM-dd" (CalendarDay.toString()).
     * The two days may come in either order; the list always runs forward in time.
     */
    public static List<String> getRangerDayList(CalendarDay start, CalendarDay end) {
        List<String> days = new ArrayList<>();
        CalendarDay from = start.compareTo(end) <= 0 ? start : end;
        long count = start.timeDelat(end);
        for (int i = 0; i <= count; i++) {
            days.add(from.plusDays(i).toString());
        }
        return days;
    }

    /**
     * Index of the day's month in a month list that starts at fromYearMonth ({year, month}).
     */
    public static int getInFactPosition(int[] fromYearMonth, CalendarDay day) {
        return (day.year - fromYearMonth[0]) * 12 + (day.month - fromYearMonth[1]);
    }

    /**
     * Number of months from one {year, month} to another, both included.
     */
    public static int monthCount(int[] fromYearMonth, int[] toYearMonth) {
        return (toYearMonth[0] - fromYearMonth[0]) * 12 + (toYearMonth[1] - fromYearMonth[1]) + 1;
    }

    /**
     * {year, month} of the month at the given index of a list starting at fromYearMonth.
     */
    public static int[] yearMonthAt(int[] fromYearMonth, int position) {
        int months = fromYearMonth[0] * 12 + fromYearMonth[1] + position;
        return new int[]{Math.floorDiv(months, 12), Math.floorMod(months, 12)};
    }

    public static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column of the month's first day in a week that starts on Sunday (0 = Sunday).
     */
    public static int firstDayColumn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
