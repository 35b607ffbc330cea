/*
 * Pairs a calendar day with a checked flag that starts false. calendarDay is public and can be
 * reassigned directly.
 */
package adapter;

import com.seeker.calendar.CalendarDay;

/**
 * 日历条中的一天及其是否选中
 */
public class CalendarCheck {
    public CalendarDay calendarDay;
    private boolean checked;

    public CalendarCheck(CalendarDay calendarDay) {
        this.calendarDay = calendarDay;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
