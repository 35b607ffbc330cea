/*
 * Sets a calendar's scroll range as {year, month} pairs, from a fixed 2016 start to month 11 of
 * the current year, and scrolls the list to today's position on setup.
 */
package com.dranotra.dell.brz002.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.seeker.calendar.controller.ShowController;
import com.seeker.calendar.utils.CalendarUtils;

import java.util.Calendar;

/***
 * 自定义 日期可滑动范围
 */
public class CustomShowController implements ShowController {

    @Override
    public int[] fromYearMonth() {
        return new int[]{2016,0};
    }

    @Override
    public int[] toYearMonth() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR),11};
    }

    @Override
    public void initCurrentCalendar(RecyclerView recyclerView) {
        // The position comes from the start bound and today, so it shifts if fromYearMonth
        // changes.
        int position = CalendarUtils.getInFactPosition(fromYearMonth(),CalendarUtils.getToday());
        recyclerView.scrollToPosition(position);
    }
}
