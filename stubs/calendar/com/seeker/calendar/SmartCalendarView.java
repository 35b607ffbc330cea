// Stand-in for com.seeker.calendar.SmartCalendarView (calendar library not served by any
// registry). Written from the callers: a horizontal, page-snapping list of month grids built from
// plain TextViews, where a tap selects a day (or a range, through SelectedController).
package com.seeker.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.seeker.calendar.controller.ShowController;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;

public class SmartCalendarView extends RecyclerView {
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_WEEK = Color.parseColor("#999999");
    private static final int COLOR_ACCENT = Color.parseColor("#5b8cff");
    private static final int COLOR_RANGE = Color.parseColor("#dfe8ff");

    private final ShowController showController = new DefaultShowController();
    private final SelectedController selectedController = new SelectedController();
    private final LinearLayoutManager layoutManager;
    private final MonthAdapter monthAdapter = new MonthAdapter();
    private CalendarScrollCallback calendarScrollCallback;
    /** Index of the month shown, counted from showController.fromYearMonth(). */
    private int currentPosition;

    public SmartCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartCalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(monthAdapter);
        new PagerSnapHelper().attachToRecyclerView(this);
        selectedController.setOnChanged(monthAdapter::notifyDataSetChanged);
        currentPosition = clampPosition(CalendarUtils.getInFactPosition(
                showController.fromYearMonth(), CalendarUtils.getToday()));
        showController.initCurrentCalendar(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (calendarScrollCallback == null || (dx == 0 && dy == 0)) return;
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (first == NO_POSITION || last == NO_POSITION) return;
                int[] from = yearMonth(first);
                int[] to = yearMonth(last);
                calendarScrollCallback.onScrollingDateRanger(from[0], from[1], to[0], to[1]);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE) return;
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position == NO_POSITION) {
                    position = layoutManager.findFirstVisibleItemPosition();
                }
                if (position != NO_POSITION) {
                    currentPosition = position;
                }
                notifyIdle();
            }
        });
    }

    public void setOnSelectedCallback(SelectedController.OnSelectedCallback callback) {
        selectedController.setOnSelectedCallback(callback);
    }

    /**
     * Sets the callback and at once reports the day shown first (see getCurrentDay()).
     */
    public void setCalendarScrollCallback(CalendarScrollCallback callback) {
        this.calendarScrollCallback = callback;
        if (callback != null) {
            callback.onInitShowCalendar(getCurrentDay());
        }
    }

    public SelectedController getSelectedController() {
        return selectedController;
    }

    public boolean canGoNext() {
        return currentPosition < monthAdapter.getItemCount() - 1;
    }

    public boolean canGoPrevious() {
        return currentPosition > 0;
    }

    public void goNext() {
        if (canGoNext()) {
            moveTo(currentPosition + 1);
        }
    }

    public void goPrevious() {
        if (canGoPrevious()) {
            moveTo(currentPosition - 1);
        }
    }

    /**
     * The day that stands for the month shown: the selected day or today when it lies in that
     * month, otherwise the month's first day.
     */
    public CalendarDay getCurrentDay() {
        int[] ym = yearMonth(currentPosition);
        CalendarDay selected = selectedController.getEndDay();
        if (selected != null && selected.isSameMonth(ym[0], ym[1])) {
            return selected;
        }
        CalendarDay today = CalendarUtils.getToday();
        if (today.isSameMonth(ym[0], ym[1])) {
            return today;
        }
        return new CalendarDay(ym[0], ym[1], 1);
    }

    private void moveTo(int position) {
        currentPosition = position;
        scrollToPosition(position);
        notifyIdle();
    }

    private void notifyIdle() {
        if (calendarScrollCallback == null) return;
        int[] ym = yearMonth(currentPosition);
        calendarScrollCallback.onScrollIdelDateRanger(ym[0], ym[1], ym[0], ym[1]);
    }

    private int[] yearMonth(int position) {
        return CalendarUtils.yearMonthAt(showController.fromYearMonth(), position);
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, monthAdapter.getItemCount() - 1));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Ten years back from January up to the current month; starts on the current month.
     */
    private static class DefaultShowController implements ShowController {
        @Override
        public int[] fromYearMonth() {
            return new int[]{CalendarUtils.getToday().year - 10, 0};
        }

        @Override
        public int[] toYearMonth() {
            CalendarDay today = CalendarUtils.getToday();
            return new int[]{today.year, today.month};
        }

        @Override
        public void initCurrentCalendar(RecyclerView recyclerView) {
            recyclerView.scrollToPosition(
                    CalendarUtils.getInFactPosition(fromYearMonth(), CalendarUtils.getToday()));
        }
    }

    private class MonthAdapter extends Adapter<MonthHolder> {
        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthHolder(getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            int[] ym = yearMonth(position);
            holder.bind(ym[0], ym[1]);
        }

        @Override
        public int getItemCount() {
            return CalendarUtils.monthCount(showController.fromYearMonth(), showController.toYearMonth());
        }
    }

    /**
     * One month: a row of week day names and six rows of seven day cells, Sunday first.
     */
    private class MonthHolder extends ViewHolder {
        private final TextView[] cells = new TextView[42];

        MonthHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout header = newRow(context);
            for (String name : WEEK_NAMES) {
                TextView tv = newCell(context);
                tv.setText(name);
                tv.setTextColor(COLOR_WEEK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                header.addView(tv);
            }
            root.addView(header);
            for (int row = 0; row < 6; row++) {
                LinearLayout line = newRow(context);
                for (int col = 0; col < 7; col++) {
                    cells[row * 7 + col] = newDayCell(context, line);
                }
                root.addView(line);
            }
        }

        private LinearLayout newRow(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
            return row;
        }

        private TextView newCell(Context context) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return tv;
        }

        /** A day cell: a square, centred TextView so that the selection circle stays round. */
        private TextView newDayCell(Context context, LinearLayout row) {
            FrameLayout frame = new FrameLayout(context);
            row.addView(frame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            frame.addView(tv, new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER));
            return tv;
        }

        void bind(int year, int month) {
            int offset = CalendarUtils.firstDayColumn(year, month);
            int days = CalendarUtils.daysInMonth(year, month);
            CalendarDay today = CalendarUtils.getToday();
            for (int i = 0; i < cells.length; i++) {
                TextView tv = cells[i];
                int dayOfMonth = i - offset + 1;
                if (dayOfMonth < 1 || dayOfMonth > days) {
                    tv.setText("");
                    tv.setBackground(null);
                    tv.setOnClickListener(null);
                    tv.setClickable(false);
                    continue;
                }
                final CalendarDay day = new CalendarDay(year, month, dayOfMonth);
                tv.setText(String.valueOf(dayOfMonth));
                tv.setTypeface(null, day.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
                if (selectedController.isSelected(day)) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(COLOR_ACCENT);
                    tv.setBackground(circle);
                    tv.setTextColor(Color.WHITE);
                } else if (selectedController.isInRange(day)) {
                    tv.setBackgroundColor(COLOR_RANGE);
                    tv.setTextColor(COLOR_TEXT);
                } else {
                    tv.setBackground(null);
                    tv.setTextColor(day.equals(today) ? COLOR_ACCENT : COLOR_TEXT);
                }
                tv.setOnClickListener(v -> selectedController.onDayClicked(day));
            }
        }
    }
}
