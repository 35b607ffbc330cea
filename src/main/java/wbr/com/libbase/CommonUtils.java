/*
 * Static helpers for forms and dates. Two watchers recolour an EditText between hint and text
 * colours, and one of them also writes a rounded percentage into a second field. The date helpers
 * use the default-locale Calendar with "yyyy-MM-dd" strings. getWeekDays builds on getBetweenDate
 * to list the Monday-to-Sunday week a given number of weeks from now. One helper resizes a view
 * once, just before it is first drawn.
 */
package wbr.com.libbase;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    public static void edtListener(EditText edt, float hintSize, int hintColor, float textSize, int textColor) {

        edt.addTextChangedListener(new TextWatcher() {

            boolean hint;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is coloured with hintColor when the field is empty and textColor otherwise.
                if (s.length() == 0) {
                    hint = true;
                    edt.setTextColor(hintColor);
                } else {
                    hint = false;
                    edt.setTextColor(textColor);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void edtListener(EditText edt, float hintSize, int hintColor, float textSize, int textColor, double total,
                                   EditText percentEdit) {

        edt.addTextChangedListener(new TextWatcher() {

            boolean hint;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    hint = true;
                    edt.setTextColor(hintColor);
                } else {
                    hint = false;
                    edt.setTextColor(textColor);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    double edit;
                    try {
                        edit = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The percentage is rounded to a whole number: with total 80 and input "20",
                    // 20*100/80 gives "25". Input that is not a number leaves the percentage field
                    // unchanged.
                    double i = edit * 100 / total;
                    percentEdit.setText(Math.round(i) + "");
                } else {
                    // An empty field resets the percentage to "0.0", which is formatted
                    // differently from the whole numbers written above.
                    percentEdit.setText("0.0");
                }
            }
        });
    }

    /**
     * Returns every date from begin to end, both included. Begin "…-01-30" to end "…-02-02" gives
     * four entries, and a begin after the end gives an empty list.
     */
    public static List<String> getBetweenDate(String begin_date, String end_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<String> d = new ArrayList<String>();
        try {
            Date start = sdf.parse(begin_date);
            Date end = sdf.parse(end_date);
            Calendar tempStart = Calendar.getInstance();
            while (start.getTime() <= end.getTime()) {
                d.add(sdf.format(start));
                tempStart.setTime(start);
                tempStart.add(Calendar.DATE, 1);
                start = tempStart.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * month is one-based here. With month 6, day 1 of zero-based month 6 (July) minus one day is
     * the last day of June, and setting day 1 gives "…-06-01".
     */
    public static String getSupportBeginDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date lastDate = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        lastDate = cal.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(lastDate.getTime());
        return time;
    }

    /**
     * Uses the same one-based month step as above: month 6 gives the last day of June, "…-06-30",
     * and leap years are handled by Calendar.
     */
    public static String getSupportEndDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date lastDate = cal.getTime();

        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDate = cal.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(lastDate.getTime());
        return time;
    }

    /**
     * With "yy", SimpleDateFormat reads a year of more than two digits literally, so four-digit
     * years parse correctly. target may be negative. The lenient Calendar rolls over, so "…-01-30"
     * plus 3 becomes "…-02-02" in a non-leap year.
     */
    public static String getTargetDay(String sDate, int target) {
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yy-MM-dd").parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + target);
        String nDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

        return nDate;
    }

    /**
     * Converts Calendar's Sunday=1 … Saturday=7 to Monday=1 … Sunday=7 for today; Sunday gives 7
     * and Monday gives 1.
     */
    public static int getWeek() {
        int week = 0;
        Calendar cal = Calendar.getInstance();
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);

        switch (dayofweek) {
            case 1:
                week = 7;
                break;

            case 2:
                week = 1;
                break;

            case 3:
                week = 2;
                break;

            case 4:
                week = 3;
                break;

            case 5:
                week = 4;
                break;

            case 6:
                week = 5;
                break;

            case 7:
                week = 6;
                break;

        }

        return week;
    }

    /**
     * 根据给出的时间戳,显示星期
     */
    public static String getWeekDay(long datetime) {

        Date date = new Date(datetime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String weekstr = "";
        if (week == 1) {
            weekstr += "星期日";
        }
        if (week == 2) {
            weekstr += "星期一";
        }
        if (week == 3) {
            weekstr += "星期二";
        }
        if (week == 4) {
            weekstr += "星期三";
        }
        if (week == 5) {
            weekstr += "星期四";
        }
        if (week == 6) {
            weekstr += "星期五";
        }
        if (week == 7) {
            weekstr += "星期六";
        }

        return weekstr;
    }

    /**
     * Returns the same week as the single-argument getWeekDays, but as a list of seven
     * "yyyy-MM-dd" dates from Monday to Sunday; tag does not affect the result.
     */
    public static List<String> getWeekDays(int offset, String tag) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);

        // Calendar counts Sunday as the first day of the week, so stepping back to Saturday keeps
        // Sunday in the week that began on the Monday before it.
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DATE, -1);
        }
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DATE, offset * 7);

        // MONDAY(2) minus weekday lands on Monday: from Wednesday (4) this moves back 2 days, and
        // from a Sunday moved to Saturday (7) it moves back 5 more.
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - weekday);
        String c_who = format.format(cal.getTime());

        cal.add(Calendar.DATE, 6);
        String c_zhi = format.format(cal.getTime());
        List<String> weekDays = getBetweenDate(c_who, c_zhi);

        return weekDays;
    }

    /**
     * 获取某一周，通过传入的偏移量(本周为0)
     *
     * @param offset 偏移量
     * @return String week 某一周的周一与周日的时间
     */
    public static String getWeekDays(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);

        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DATE, -1);
        }
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        // offset counts whole weeks: -1 is last week and 1 is next week, and it is applied before
        // snapping to Monday.
        cal.add(Calendar.DATE, offset * 7);

        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - weekday);
        String c_who = format.format(cal.getTime());

        cal.add(Calendar.DATE, 6);
        String c_zhi = format.format(cal.getTime());

        // Returned as "Monday~Sunday", for example "…-06-03~…-06-09".
        return c_who + "~" + c_zhi;

    }

    /**
     * Makes the view square by setting its height to its measured width, not the reverse, the
     * first time it is about to draw.
     */
    public static void setViewWidthByHeight(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = width;
                view.setLayoutParams(layoutParams);
                // Removing the listener makes this run only once, because the new layout params
                // trigger another pass that would otherwise call it again.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

}
