// Stand-in for com.seeker.calendar.controller.ShowController (calendar library not served by any
// registry). Written from the callers.
package com.seeker.calendar.controller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decides which months a SmartCalendarView can show and where it starts.
 */
public interface ShowController {

    /** First month that can be shown: {year, month}, month zero-based. */
    int[] fromYearMonth();

    /** Last month that can be shown: {year, month}, month zero-based. */
    int[] toYearMonth();

    /** Moves the month list (one item per month, from fromYearMonth on) to its first month. */
    void initCurrentCalendar(RecyclerView recyclerView);
}
