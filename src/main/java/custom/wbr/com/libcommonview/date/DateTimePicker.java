package custom.wbr.com.libcommonview.date;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年/月/日/时/分滚轮选择控件，由系统 NumberPicker 拼成。
 * 显示哪些列由 setDisplayType 决定，未显示的字段保持默认时间的值；选中的时间始终限制在最小、最大时间之间。
 */
public class DateTimePicker extends LinearLayout {

    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY = 2;
    public static final int HOUR = 3;
    public static final int MIN = 4;

    private static final String[] LABELS = {"年", "月", "日", "时", "分"};

    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[5];
    private int[] mDisplayTypes = {YEAR, MONTH, DAY, HOUR, MIN};
    private boolean mShowLabel = true;
    // 0 表示未设置，此时按 1900 年初 / 2100 年末
    private long mMinMillisecond;
    private long mMaxMillisecond;
    private OnDateTimeChangedListener mListener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        buildColumns();
    }

    public void setDisplayType(int... types) {
        if (types != null && types.length > 0) {
            mDisplayTypes = types;
            buildColumns();
        }
    }

    public void setLabelShow(boolean show) {
        mShowLabel = show;
        buildColumns();
    }

    public void setMinMillisecond(long millisecond) {
        mMinMillisecond = millisecond;
        setMillisecond(mCalendar.getTimeInMillis());
    }

    public void setMaxMillisecond(long millisecond) {
        mMaxMillisecond = millisecond;
        setMillisecond(mCalendar.getTimeInMillis());
    }

    public void setMillisecond(long millisecond) {
        mCalendar.setTimeInMillis(clamp(millisecond));
        refreshPickers();
    }

    public long getMillisecond() {
        return mCalendar.getTimeInMillis();
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        mListener = listener;
    }

    private void buildColumns() {
        removeAllViews();
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i] = null;
        }
        Context context = getContext();
        for (final int type : mDisplayTypes) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(HORIZONTAL);
            column.setGravity(Gravity.CENTER);

            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            if (type != YEAR) {
                picker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
            }
            picker.setOnValueChangedListener((p, oldVal, newVal) -> onPickerChanged(type, newVal));
            column.addView(picker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (mShowLabel) {
                TextView label = new TextView(context);
                label.setText(LABELS[type]);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                label.setTextColor(0xFF333333);
                label.setPadding(dp(4), 0, 0, 0);
                column.addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addView(column, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mPickers[type] = picker;
        }
        refreshPickers();
    }

    private void onPickerChanged(int type, int value) {
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        switch (type) {
            case YEAR:
                year = value;
                break;
            case MONTH:
                month = value - 1;
                break;
            case DAY:
                day = value;
                break;
            case HOUR:
                hour = value;
                break;
            case MIN:
                minute = value;
                break;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1, hour, minute, 0);
        // 换月/换年后原来的日期可能不存在（如 31 日），取该月最后一天
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mCalendar.setTimeInMillis(clamp(c.getTimeInMillis()));
        refreshPickers();
        if (mListener != null) {
            mListener.onDateTimeChanged(mCalendar.getTimeInMillis());
        }
    }

    /**
     * 按当前时间和最小、最大时间重设各列的取值范围和选中值。
     */
    private void refreshPickers() {
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(minMillisecond());
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(maxMillisecond());
        Calendar cur = mCalendar;

        boolean sameYearMin = cur.get(Calendar.YEAR) == min.get(Calendar.YEAR);
        boolean sameYearMax = cur.get(Calendar.YEAR) == max.get(Calendar.YEAR);
        boolean sameMonthMin = sameYearMin && cur.get(Calendar.MONTH) == min.get(Calendar.MONTH);
        boolean sameMonthMax = sameYearMax && cur.get(Calendar.MONTH) == max.get(Calendar.MONTH);
        boolean sameDayMin = sameMonthMin && cur.get(Calendar.DAY_OF_MONTH) == min.get(Calendar.DAY_OF_MONTH);
        boolean sameDayMax = sameMonthMax && cur.get(Calendar.DAY_OF_MONTH) == max.get(Calendar.DAY_OF_MONTH);
        boolean sameHourMin = sameDayMin && cur.get(Calendar.HOUR_OF_DAY) == min.get(Calendar.HOUR_OF_DAY);
        boolean sameHourMax = sameDayMax && cur.get(Calendar.HOUR_OF_DAY) == max.get(Calendar.HOUR_OF_DAY);

        setRange(YEAR, min.get(Calendar.YEAR), max.get(Calendar.YEAR), cur.get(Calendar.YEAR));
        setRange(MONTH, sameYearMin ? min.get(Calendar.MONTH) + 1 : 1,
                sameYearMax ? max.get(Calendar.MONTH) + 1 : 12, cur.get(Calendar.MONTH) + 1);
        setRange(DAY, sameMonthMin ? min.get(Calendar.DAY_OF_MONTH) : 1,
                sameMonthMax ? max.get(Calendar.DAY_OF_MONTH) : cur.getActualMaximum(Calendar.DAY_OF_MONTH),
                cur.get(Calendar.DAY_OF_MONTH));
        setRange(HOUR, sameDayMin ? min.get(Calendar.HOUR_OF_DAY) : 0,
                sameDayMax ? max.get(Calendar.HOUR_OF_DAY) : 23, cur.get(Calendar.HOUR_OF_DAY));
        setRange(MIN, sameHourMin ? min.get(Calendar.MINUTE) : 0,
                sameHourMax ? max.get(Calendar.MINUTE) : 59, cur.get(Calendar.MINUTE));
    }

    private void setRange(int type, int minValue, int maxValue, int value) {
        NumberPicker picker = mPickers[type];
        if (picker == null) {
            return;
        }
        // 先放宽再收紧，避免新旧范围不相交时出错
        picker.setMinValue(Math.min(minValue, picker.getMinValue()));
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(value);
    }

    private long minMillisecond() {
        if (mMinMillisecond != 0) {
            return mMinMillisecond;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1900, Calendar.JANUARY, 1);
        return c.getTimeInMillis();
    }

    private long maxMillisecond() {
        if (mMaxMillisecond != 0) {
            return mMaxMillisecond;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        return c.getTimeInMillis();
    }

    private long clamp(long millisecond) {
        return Math.max(minMillisecond(), Math.min(maxMillisecond(), millisecond));
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(long millisecond);
    }
}
