/*
 * Mostly hands date, input-field and MD5 helpers to libbase versions of the same names, unchanged.
 * It adds a date picker that fills two TextViews. It also holds one progress dialog per
 * CommonUtils instance, opened by showPDG and closed by closePDG. The dialog is built with the
 * first Activity passed in and reused after that, so each Activity should use its own CommonUtils.
 */
package utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.MD5Util;
import wbr.com.libbase.NextDayUtils;

/**
 * App 层的常用方法；日期、输入框等通用部分转给 wbr.com.libbase 里的同名工具。
 */
public class CommonUtils {

    /**
     * Used both to read the current text and to write the picked date, so both ends agree on one
     * format.
     */
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /** showPDG 打开的进度框，closePDG 关闭 */
    private ProgressDialog mProgressDialog;

    /**
     * 输入框为空时用提示色，有内容时用文字色（转给 wbr.com.libbase.CommonUtils）
     */
    public static void edtListener(EditText edt, float hintSize, int hintColor, float textSize, int textColor) {
        wbr.com.libbase.CommonUtils.edtListener(edt, hintSize, hintColor, textSize, textColor);
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getCurrentDay() {
        return getNextDay(0);
    }

    /**
     * 今天加 offset 天（负数为之前），yyyy-MM-dd
     */
    public static String getNextDay(int offset) {
        return NextDayUtils.getNext(offset, false);
    }

    /**
     * 今天是星期几：周一为1 … 周日为7
     */
    public static int getWeek() {
        return wbr.com.libbase.CommonUtils.getWeek();
    }

    /**
     * 偏移 offset 周（本周为0）那一周周一到周日的7个日期，yyyy-MM-dd
     */
    public static List<String> getWeekDays(int offset, String tag) {
        return wbr.com.libbase.CommonUtils.getWeekDays(offset, tag);
    }

    /**
     * 星期名，如 "星期一"
     */
    public static String getWeekOfDate(Date date) {
        return wbr.com.libbase.CommonUtils.getWeekDay(date.getTime());
    }

    /**
     * 弹出日期选择框，初始为 tvDate 上的日期（没有或格式不对时为今天）。
     * 选定后 tvDate 显示 yyyy-MM-dd，tvDateInfo 显示月份（1-12）。
     *
     * @param canFuture false 时不能选今天之后的日期
     */
    public static void initDate(final TextView tvDate, final TextView tvDateInfo, boolean canFuture) {
        final Calendar select = Calendar.getInstance();
        // A null or blank TextView leaves the picker on today. Unparseable text is logged and also
        // falls back to today.
        String text = tvDate.getText() == null ? "" : tvDate.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
                // next month rather than failing.
                Date date = new SimpleDateFormat(DAY_FORMAT, Locale.CHINA).parse(text);
                if (date != null) {
                    select.setTime(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(tvDate.getContext(), (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops the current time of day, so only year, month and day feed the
            // formatted text.
            picked.clear();
            picked.set(year, month, dayOfMonth);
            tvDate.setText(new SimpleDateFormat(DAY_FORMAT, Locale.CHINA).format(picked.getTime()));
            // The picker's month is zero-based: picking March gives 2, shown as "3".
            tvDateInfo.setText(String.valueOf(month + 1));
        }, select.get(Calendar.YEAR), select.get(Calendar.MONTH), select.get(Calendar.DAY_OF_MONTH));
        if (!canFuture) {
            // Caps the selectable range at now, so later days are greyed out.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dialog.show();
    }

    /**
     * 密码等的 MD5（32位小写），与 wbr.com.libbase.MD5Util 相同
     */
    public static String md5(String text) {
        return MD5Util.md5(text);
    }

    /**
     * 显示不可取消的进度框；已有进度框时只更新文字
     */
    @SuppressWarnings("deprecation")
    public void showPDG(Activity activity, String msg) {
        // Showing a window for a finishing or destroyed Activity fails, so nothing is shown then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Created once and reused. Later calls, even with another Activity, reuse the dialog bound
        // to the first one.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // Updating the message of a dialog already showing changes its text without reopening it.
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 关闭 showPDG 打开的进度框
     */
    public void closePDG(Activity activity) {
        // 已销毁的 Activity 窗口已移除，dismiss 会抛异常
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isDestroyed()) {
            // The dialog is kept, so a later showPDG reuses the same object.
            mProgressDialog.dismiss();
        }
    }
}
