/*
 * A full-width popup that lets the user pick a date range on a scrolling calendar. A previous/next
 * header above the calendar shows the year and month in view. The calendar's callbacks keep the
 * header title and arrow states in sync, and store the most recent start and end dates in two
 * fields. The confirm button checks that both dates are set and that the span is within 30. Only
 * then does it hand the range to the registered OnCalendarSelected listener. The left toolbar icon
 * closes the popup.
 */
package com.dranotra.dell.brz002.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.lxj.xpopup.core.AttachPopupView;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;

import custom.wbr.com.libcommonview.widget.PreNextView;

import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ScreenUtils;
import wbr.com.libbase.utils.ToastUtils;

public class CalendarAttachPopupView extends AttachPopupView {
    private PreNextView mPreNextView;
    private SmartCalendarView mSmartCalendar;
    private ImageView mIvToolbarLeft;
    private TextView mTvToolbarRight;
    /**
     * Hold the last range the calendar reported. Both stay null until a range is selected, and
     * each new range overwrites them; nothing here clears them.
     */
    private CalendarDay startCalendarDay;
    private CalendarDay endCalendarDay;
    private OnCalendarSelected onCalendarSelected;

    public CalendarAttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Views must be looked up before initData, because initData attaches listeners to all four
        // of them.
        initView();
        initData();
    }


    private void initData() {
        mSmartCalendar.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay date) {
                Logger.d(">>>", "onDayOfMonthSelected:" + date.toString());
                // A single-day pick only updates the header title; it does not touch the stored
                // range.
                mPreNextView.setTvTitle(date.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay startDate, CalendarDay endDate) {
                Logger.d(">>>", "onDayRangedSelected:" + startDate.toString() + "~" + endDate.toString());
                startCalendarDay = startDate;
                endCalendarDay = endDate;
            }
        });

        mSmartCalendar.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onScrollingDateRanger(int topOffset, int bottomOffset, int yearStart, int monthStart) {
            }

            @Override
            public void onInitShowCalendar(CalendarDay day) {
                Logger.d(">>>", "onInitShowCalendar:" + day.toString());
                mPreNextView.setTvTitle(day.toYearMonthString());
                mPreNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
                    @Override
                    public boolean canGoNext() {
                        return mSmartCalendar.canGoNext();
                    }

                    @Override
                    public boolean canGoPre() {
                        return mSmartCalendar.canGoPrevious();
                    }

                    @Override
                    public void onNexClick() {
                        mSmartCalendar.goNext();
                    }

                    @Override
                    public void onPreClick() {
                        mSmartCalendar.goPrevious();
                    }
                });
                // Re-reads canGoNext and canGoPrevious so the arrows are enabled or disabled
                // correctly for the starting month.
                mPreNextView.refreshState();
            }

            @Override
            public void onScrollIdelDateRanger(int firstVisable, int lastVisable, int yearStart, int monthStart) {
                CalendarDay currentDay = mSmartCalendar.getCurrentDay();
                mPreNextView.setTvTitle(currentDay.toYearMonthString());
                mPreNextView.refreshState();
            }
        });

        SelectedController selectedController = mSmartCalendar.getSelectedController();
        // Opens with today selected and caps the selectable range at 30, the same limit the
        // confirm button checks.
        selectedController.setSelectedDay(CalendarUtils.getToday());
        selectedController.setMaxRanger(30);

        mTvToolbarRight.setOnClickListener(v -> {
            // Confirming before a full range exists shows a toast and does nothing else.
            if (startCalendarDay == null || endCalendarDay == null) {
                ToastUtils.showToast(getContext(), "请点击日历选择起始时间和截止时间");
                return;
            }
            // Example: a timeDelat of 31 is rejected with a toast, while 30 passes through to the
            // listener.
            long range = startCalendarDay.timeDelat(endCalendarDay);
            if (range > 30) {
                ToastUtils.showToast(getContext(), "抱歉，时间跨度不能大于30天！");
                return;
            }
            // With no listener registered, a valid confirm does nothing. The popup stays open
            // unless the listener dismisses it using the popup it is given.
            if (onCalendarSelected != null) {
                onCalendarSelected.onCalendarSelected(this, startCalendarDay, endCalendarDay);
            }
        });

        mIvToolbarLeft.setOnClickListener(v -> dismiss());
    }

    public interface OnCalendarSelected {
        void onCalendarSelected(CalendarAttachPopupView popupView, CalendarDay startDay, CalendarDay endDay);
    }

    /**
     * Returns this so it can be chained when the popup is built.
     */
    public CalendarAttachPopupView setOnCalendarSelected(OnCalendarSelected onCalendarSelected) {
        this.onCalendarSelected = onCalendarSelected;
        return this;
    }

    private void initView() {
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mTvToolbarRight = findViewById(R.id.tv_toolbar_right);
        mPreNextView = findViewById(R.id.pre_next_view);
        mSmartCalendar = findViewById(R.id.smartCalendar);
    }

    @Override
    protected int getPopupWidth() {
        // Both the popup width and its maximum width come from the screen width, so the popup
        // spans the whole screen.
        return ScreenUtils.getScreenWidth(getContext());
    }

    @Override
    protected int getMaxWidth() {
        return ScreenUtils.getScreenWidth(getContext());
    }

    @Override
    protected Drawable getPopupBackground() {
        return new ColorDrawable(Color.parseColor("#5b5b5b"));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_layout_calendar;
    }
}
