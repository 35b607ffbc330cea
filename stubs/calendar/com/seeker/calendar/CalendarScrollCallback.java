// Stand-in for com.seeker.calendar.CalendarScrollCallback (calendar library not served by any
// registry). Written from the callers.
package com.seeker.calendar;

/**
 * Reports the months a SmartCalendarView shows. The int arguments are the first and the last
 * visible month: fromYear, fromMonth, toYear, toMonth (months zero-based).
 */
public interface CalendarScrollCallback {

    /** While the month list moves. */
    void onScrollingDateRanger(int fromYear, int fromMonth, int toYear, int toMonth);

    /** When the month list has come to rest on a month (after a swipe, goNext or goPrevious). */
    void onScrollIdelDateRanger(int fromYear, int fromMonth, int toYear, int toMonth);

    /** Once, when the callback is set: the day the calendar shows first. */
    void onInitShowCalendar(CalendarDay day);
}
