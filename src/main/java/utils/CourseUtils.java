/*
 * Helpers for breathing courses: they split comma-separated course fields into lists of names,
 * numbers or labels, format seconds and milliseconds as display text, keep per-course training
 * settings in a SharedPreferences file chosen by the current user id, and locate the course
 * folders under the public Downloads directory. The getters for breathing rate and total duration
 * take a course field as the default and let a saved value override it. Course listing reads entry
 * names from the course folder and looks each one up by id.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import bean.CourseModel;

import com.dranotra.dell.brz002.activity.course.CourseSettingActivity;

import custom.wbr.com.libdb.BrzDbCourse;
import custom.wbr.com.libdb.DBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wbr.com.libbase.ContextProvider;

public class CourseUtils {

  /**
   * 将课程里面的样式名称进行拆分
   */
  public static List<String> spiltName(String nameStr) {
    // A null string yields an empty list, while an empty string is not null and yields one empty
    // name.
    if (nameStr == null) {
      return new ArrayList<>();
    }
    List<String> names = new ArrayList<>();
    if (nameStr.contains(",")) {
      // split drops trailing empty pieces, so "a,b," gives two names, while "a,,b" keeps an empty
      // middle name.
      names.addAll(Arrays.asList(nameStr.split(",")));
    } else {
      names.add(nameStr);
    }

    return names;
  }

  /**
   * 将数对象的时长进行拆分
   */
  public static List<Integer> spiltTimeValue(String typeDuration) {

    if (typeDuration == null) {
      return new ArrayList<>();
    }

    List<Integer> typeDurations = new ArrayList<>();

    if (typeDuration.contains(",")) {
      String[] strings = typeDuration.split(",");

      for (String s : strings) {
        // Every piece must be a plain integer: "30,60" gives [30, 60], but a blank piece from
        // "30,,60" or a space in "30, 60" makes parseInt throw NumberFormatException to the
        // caller.
        typeDurations.add(Integer.parseInt(s));
      }

    } else {
      typeDurations.add(Integer.parseInt(typeDuration));
    }
    return typeDurations;
  }

  /**
   * 将数组样式进行拆分
   */
  public static List<String> spiltStringValue(String typeStyle) {

    if (typeStyle == null) {
      return new ArrayList<>();
    }

    List<String> strings = new ArrayList<>();

    if (typeStyle.contains(",")) {
      String[] strings1 = typeStyle.split(",");

      for (String s : strings1) {
        strings.add(s);
      }

    } else {
      strings.add(typeStyle);
    }
    return strings;
  }



  /**
   * 将样式的后缀进行拼接
   */
  public static List<String> spiltTimesValue(String value) {
    if (value == null) {
      return new ArrayList<>();
    }
    List<String> names = new ArrayList<>();
    if (value.contains(",")) {
      String[] mTimes = value.split(",");
      for (String mTime : mTimes) {
        // Each rate gets the per-minute suffix, so "6,12" becomes ["6次/分钟", "12次/分钟"].
        names.add(mTime +"次/分钟");
      }
    } else {
      names.add(value +"次/分钟");
    }

    return names;
  }
  /**
   * 将数组的时长进行拼接
   */
  public static List<String> spiltTimeName(String typeDuration) {

    if (typeDuration == null) {
      return new ArrayList<>();
    }

    List<String> typeDurations = new ArrayList<>();

    if (typeDuration.contains(",")) {
      String[] strings = typeDuration.split(",");

      for (String s : strings) {
        // Each piece is whole seconds turned into a label by convertSeconds, so "30,90,3600" gives
        // ["30秒", "1分钟", "1小时"]; the parse rules of spiltTimeValue apply here too.
        typeDurations.add(convertSeconds(Integer.parseInt(s)));
      }

    } else {
      typeDurations.add(convertSeconds(Integer.parseInt(typeDuration)));
    }
    return typeDurations;
  }

  /**
   * Integer division truncates to the largest whole unit, so 90 seconds shows as 1 minute and 5400
   * as 1 hour; zero and negative values stay in seconds.
   */
  public static String convertSeconds(int seconds) {
    if (seconds < 60) {
      return seconds + "秒";
    } else if (seconds < 60 * 60) {
      seconds /= 60;
      return seconds + "分钟";
    } else {
      seconds /= 60;
      seconds /= 60;
      return seconds + "小时";
    }
  }

  /**
   * 将毫秒值转换为分秒
   *
   * @param millis 毫秒
   * @return 转换后的效果
   */
  public static String millisToStringShort(long millis) {
    // 125000 ms gives minute 2 and second 5, so "02:05"; minutes wrap at 60 and only minutes and
    // seconds are shown, so 3725000 ms also shows "02:05".
    int second = (int) ((millis / 1000) % 60);
    int minute = (int) ((millis / 1000 / 60) % 60);
    int hour = (int) ((millis / 1000 / 60 / 60) % 24);
    String m = minute >= 10 ? minute + "" : "0" + minute;
    String s = second >= 10 ? second + "" : "0" + second;
    return m + ":" + s;
  }

  /**
   * 将毫秒值转换为时分秒
   *
   * @param millis 毫秒
   * @return 转换后的效果
   */
  public static String millisToString(long millis) {
    // Hours wrap at 24 and each field is zero-padded, so 90061000 ms (25 h 1 min 1 s) formats as
    // "01:01:01".
    int second = (int) ((millis / 1000) % 60);
    int minute = (int) ((millis / 1000 / 60) % 60);
    int hour = (int) ((millis / 1000 / 60 / 60) % 24);
    String h = hour >= 10 ? hour + "" : "0" + hour;
    String m = minute >= 10 ? minute + "" : "0" + minute;
    String s = second >= 10 ? second + "" : "0" + second;
    return h + ":" + m + ":" + s;
  }
  /**
   * Cached preferences file whose name includes the user id read on the first access; every later
   * call reuses that same file.
   */
  private static SharedPreferences sharedPreferences;

  private static SharedPreferences getSharedPreferences() {
    if (null == sharedPreferences) {
      // Double-checked creation so that concurrent first callers open a single instance; the lock
      // is the class object of the settings screen.
      synchronized (CourseSettingActivity.class) {
        if (null == sharedPreferences) {
          sharedPreferences = ContextProvider.get()
              .getContext()
              .getSharedPreferences("session_pref" + DBUser.getInstance().getUserId(), Context.MODE_PRIVATE);
        }
      }
    }
    return sharedPreferences;
  }

  /**
   * 获取每分钟呼吸次数的设置
   */
  public static int getTimes(CourseModel courseModel) {
    // The default rate is 12 unless the first comma piece of extStr parses as an integer, e.g.
    // extStr "6,12" gives 6; an unparsable piece falls back to 12. courseModel must not be null.
    int def = 12;
    List<String> spiltStringValue = spiltStringValue(courseModel.extStr);
    if (!spiltStringValue.isEmpty()) {
      try {
        def = Integer.parseInt(spiltStringValue.get(0));
      } catch (Exception e) {
        def = 12;
      }
    }
    // A saved rate is stored under one key shared by all courses and wins over the course default
    // whenever present.
    int timesPer = getSharedPreferences().getInt("breathe_times_per_minute", def);
    return timesPer;
  }

  /**
   * 设置每分钟呼吸多少次
   */
  public static void setTimes(int times) {
    getSharedPreferences().edit().putInt("breathe_times_per_minute", times).apply();
  }

  public static void setSwitch(String courseId, String key, boolean open) {
    getSharedPreferences().edit().putBoolean(key + "_" + courseId, open).apply();
  }

  public static boolean getSwitch(String courseId, String key) {
    // A switch counts as on when nothing was saved for that key and course.
    return getSharedPreferences().getBoolean(key + "_" + courseId, true);
  }

  public static String getBreatheMode(String courseId) {
    return getSharedPreferences().getString("mode_" + courseId, "");
  }

  public static void setBreatheMode(String courseId, String mode) {
    getSharedPreferences().edit().putString("mode_" + courseId, mode).apply();
  }

  public static void setTimeSeconds(String courseId, int seconds) {
    getSharedPreferences().edit().putInt("seconds_" + courseId, seconds).apply();
  }

  /**
   * 获取训练总时长，
   */
  public static int getTimeSeconds(CourseModel courseModel) {

    // A saved duration for this course wins, otherwise defaultDuration is used; a result of 0
    // falls through to the options, so defaultDuration 0 with durationOption "300,600" gives 300,
    // and no options gives 0.
    int def = getSharedPreferences().getInt("seconds_" + courseModel.id, courseModel.defaultDuration);
    if (def != 0) {
      return def;
    }
    List<Integer> values = spiltTimeValue(courseModel.durationOption);
    if (!values.isEmpty()) {
      return values.get(0);
    }
    return 0;
  }

  public static void clear() {
    // Removes every saved setting in the current user's file, for all courses.
    getSharedPreferences().edit().clear().apply();
  }

  public static List<BrzDbCourse> getAllCourse() {
    File dir = getCourseDir();

    List<BrzDbCourse> data = new ArrayList<>();
    // list() returns null when the path is not a readable directory, which the check below covers.
    String[] names = dir.list();
    if (dir.exists() && dir.isDirectory() && names != null) {
      for (String name : names) {
        // Entries with a dot in the name are skipped; every other entry name is taken as a course
        // id and looked up in the course table.
        if (!name.contains(".")) {
          data.add(BrzDbCourse.findById(name));
        }
      }
    }
    return data;
  }

  /**
   * Makes sure the path is a directory: a plain file in its place is deleted and replaced, and a
   * missing path is created with its parents. The results of delete and mkdirs are not checked.
   */
  private static void checkDir(File path) {
    if (path.exists()) {
      if (path.isFile()) {
        path.delete();
        path.mkdirs();
      }
    } else {
      path.mkdirs();
    }
  }



  public static File getCourseDir() {
    // The course folder under public Downloads is made to exist on every call.
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
        + "/" + "wbreathe" + "/" + "courser");
    checkDir(dir);
    return dir;
  }

  public static File getCourseCacheDir() {
    // The cache folder sits beside the course folder and is prepared the same way.
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
        + "/" + "wbreathe" + "/" + "coursercache");

    checkDir(dir);
    return dir;
  }
}
