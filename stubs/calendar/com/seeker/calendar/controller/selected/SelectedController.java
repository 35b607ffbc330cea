// Stand-in for com.seeker.calendar.controller.selected.SelectedController (calendar library not
// served by any registry). Written from the callers.
package com.seeker.calendar.controller.selected;

import com.seeker.calendar.CalendarDay;

/**
 * Keeps the day selection of a SmartCalendarView. A tap selects one day; a second tap makes a
 * range from the first day to it, as long as the two are at most maxRanger days apart (otherwise
 * the second tap starts again from itself). A third tap starts a new selection.
 */
public class SelectedController {

    public interface OnSelectedCallback {
        /** Every tapped day. */
        void onDayOfMonthSelected(CalendarDay calendarDay);

        /** A finished range, earlier day first. */
        void onDayRangedSelected(CalendarDay startDay, CalendarDay endDay);
    }

    private OnSelectedCallback onSelectedCallback;
    private Runnable onChanged;
    private int maxRanger = Integer.MAX_VALUE;
    private CalendarDay firstDay;
    private CalendarDay secondDay;

    public void setOnSelectedCallback(OnSelectedCallback onSelectedCallback) {
        this.onSelectedCallback = onSelectedCallback;
    }

    /**
     * Called by the calendar view so it can redraw when the selection changes.
     */
    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /**
     * Largest allowed distance in days between the two ends of a range.
     */
    public void setMaxRanger(int maxRanger) {
        this.maxRanger = maxRanger;
    }

    /**
     * Marks one day as selected (the start of a new selection) without calling back.
     */
    public void setSelectedDay(CalendarDay day) {
        firstDay = day;
        secondDay = null;
        changed();
    }

    /**
     * A tap on a day of the calendar.
     */
    public void onDayClicked(CalendarDay day) {
        if (firstDay == null || secondDay != null || firstDay.timeDelat(day) > maxRanger) {
            firstDay = day;
            secondDay = null;
            changed();
            if (onSelectedCallback != null) {
                onSelectedCallback.onDayOfMonthSelected(day);
            }
            return;
        }
        secondDay = day;
        changed();
        if (onSelectedCallback != null) {
            onSelectedCallback.onDayOfMonthSelected(day);
            onSelectedCallback.onDayRangedSelected(getStartDay(), getEndDay());
        }
    }

    /** Earlier end of the selection, or null when nothing is selected. */
    public CalendarDay getStartDay() {
        if (firstDay == null || secondDay == null) return firstDay;
        return firstDay.compareTo(secondDay) <= 0 ? firstDay : secondDay;
    }

    /** Later end of the selection; the single day when only one is selected. */
    public CalendarDay getEndDay() {
        if (firstDay == null || secondDay == null) return firstDay;
        return firstDay.compareTo(secondDay) <= 0 ? secondDay : firstDay;
    }

    /** True for the selected day and for both ends of a range. */
    public boolean isSelected(CalendarDay day) {
        return day.equals(firstDay) || day.equals(secondDay);
    }

    /** True for days strictly between the two ends of a range. */
    public boolean isInRange(CalendarDay day) {
        if (firstDay == null || secondDay == null) return false;
        return day.compareTo(getStartDay()) > 0 && day.compareTo(getEndDay()) < 0;
    }

    private void changed() {
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
