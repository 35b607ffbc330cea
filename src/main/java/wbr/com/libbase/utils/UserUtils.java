/*
 * Computes health figures for the current user (BMI, FEV1 and six-minute walk distance) and maps
 * BMI to a label, a background colour and an arc progress fraction. The no-argument methods read
 * weight, height, birth date and sex from SpfUser and pass them to overloads that take explicit
 * values, so callers can also supply their own numbers. There are two sets of BMI cutoffs: one
 * with band edges at 18.5, 24 and 28, and an "International" set that includes 18.4, 24.9 and
 * 29.9. Results are rounded half-up through convertValue or convertValueStr.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.math.BigDecimal;
import java.util.Calendar;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

/**
 * Desc: 用户相关工具类
 */
public class UserUtils {

    /** A stored profile value (weight, height) as a number; empty or non-numeric text counts as 0. */
    public static double profileValue(String stored) {
        // Catching Exception also covers a null argument, because parseDouble throws
        // NullPointerException for it, so null gives 0 as well; the stack trace is printed.
        try {
            return Double.parseDouble(stored);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    //------------------------------------根据公式计算： BMI ,FEV1，6分钟步行
    /**
     * 调用 calculateBmiValue（double weight, double height） 计算 BMI值
     */
    public static double calculateBmiValue() {
        // Unlike profileValue, nothing catches a parse failure here: an empty or non-numeric
        // stored weight or height makes parseDouble throw out of this method.
        return calculateBmiValue(Double.parseDouble(SpfUser.getInstance().getCurrUserWeight()), Double.parseDouble(SpfUser.getInstance().getCurrUserHeight())) ;
    }

    /**
     * 计算计算 BMI值
     *
     * @param weight 体重kg
     * @param height 身高cm
     * @return 数值
     */
    public static double calculateBmiValue(double weight, double height) {
        // Height is divided by 100 to turn centimetres into metres; for example 70 kg and 175 cm
        // give 70 / 3.0625 = 22.857, times 10 is 228.57, which rounds to 229, so the result is
        // 22.9.
        double bmi =      Math.round((weight / Math.pow(height / 100, 2)) * 10)/10.0;
        bmi =  convertValue(bmi, 1);
        return bmi;
    }

    /**
     * Returns a new drawable on every call, so a caller can change it without touching other
     * views; its colour bands end at 18.5, 24.0 and 28.0, the same cutoffs bmiLevel uses.
     */
    public static GradientDrawable bmiDrawable(Context context, double bmi) {
        GradientDrawable bmiLevelBgDrawable = new GradientDrawable();
        bmiLevelBgDrawable.setCornerRadius(DpSpPxUtils.dip2px(context, 5));
        if (bmi < 18.5) {
            bmiLevelBgDrawable.setColor(Color.parseColor("#5b8cff"));
        } else if (bmi < 24.0) {
            bmiLevelBgDrawable.setColor(Color.parseColor("#57b96b"));
        } else if (bmi <  28.0) {
            bmiLevelBgDrawable.setColor(Color.parseColor("#ffa763"));
        } else {
            bmiLevelBgDrawable.setColor(Color.parseColor("#ff4934"));
        }
        return bmiLevelBgDrawable;
    }
    /**
     * Maps i linearly from the band start (the max argument) as a fraction of the band width. For
     * example, getX(18.4, 9, 18.4) = 9.4 / 9.4 = 1.
     */
    private static double getX(double i, double max, double min) {
        return (i - max) / (min - max);
    }
    /**
     * Colour bands end at 18.4, 24.9 and 29.9, so the first two bmiLevelInternational labels share
     * the first colour and all three obesity classes share the last.
     */
    public static GradientDrawable bmiDrawableInternational(Context context, double bmi) {
        GradientDrawable bmiLevelBgDrawable = new GradientDrawable();
        bmiLevelBgDrawable.setCornerRadius(DpSpPxUtils.dip2px(context, 5));
        if (bmi < 18.4) {
            bmiLevelBgDrawable.setColor(Color.parseColor("#5b8cff"));
        } else if (bmi < 24.9) {
            bmiLevelBgDrawable.setColor(Color.parseColor("#57b96b"));
        } else if (bmi <  29.9) {
            bmiLevelBgDrawable.setColor(Color.parseColor("#ffa763"));
        } else {
            bmiLevelBgDrawable.setColor(Color.parseColor("#ff4934"));
        }
        return bmiLevelBgDrawable;
    }
    /**
     * Each of the bands 9–18.4, 18.4–24.9, 24.9–29.9 and 29.9–40 takes a quarter of the arc: getX
     * gives the position inside the band and 0.25 per earlier band is added; at or below 9 the
     * result is 0, and above 40 it is 1.
     */
    public static double bmiProgressInternational(double bmi) {
        // 每个 bmi 区间占圆弧进度的四分之一
        if (bmi <= 9.0) {
            bmi = 0;
        } else if (bmi <= 18.4) {
            // At bmi 18.4 this gives 0.25 * 1 = 0.25, which the final rounding turns into
            // 0.3.
            bmi = 0.25 * getX(bmi, 9, 18.4);
        } else if (bmi <= 24.9) {
            bmi = 0.25 * getX(bmi, 18.4, 24.9) + 0.25;
        } else if (bmi <= 29.9) {
            bmi = 0.25 * getX(bmi, 24.9, 29.9) + 0.5;
        } else if (bmi <= 40) {
            bmi = 0.25 * getX(bmi, 29.9, 40) + 0.75;
        } else {
            bmi = 1;
        }
        // Rounding to one decimal leaves only the steps 0.0, 0.1 … 1.0 for the arc.
        bmi = convertValue(bmi, 1);
        return bmi;
    }

    /**
     * For example bmi 21 falls in the second band: getX(21, 18.5, 24) = 2.5 / 5.5 ≈ 0.4545, then
     * 0.25 × 0.4545 + 0.25 ≈ 0.3636, which rounds to 0.4.
     */
    public static double bmiProgress(double bmi) {
        // 每个 bmi 区间占圆弧进度的四分之一
        if (bmi <= 9.0) {
            bmi = 0;
        } else if (bmi <= 18.5) {
            bmi = 0.25 * getX(bmi, 9, 18.5);
        } else if(bmi <= 24) {
            bmi = 0.25 * getX(bmi, 18.5, 24) + 0.25;
        } else if (bmi <= 28) {
            bmi = 0.25 * getX(bmi, 24, 28) + 0.5;
        } else if(bmi <= 40){
            bmi = 0.25 * getX(bmi, 28, 40) + 0.75;
        } else {
            bmi = 1;
        }
        bmi = convertValue(bmi, 1);
        return bmi;
    }

    /**
     * 保留小数数位
     *
     * @param number 数值
     * @param num    保留小数的数字位数
     * @return 数值
     */
    public static double convertValue(double number, int num) {
      // new BigDecimal(double) keeps the exact binary value of the double before rounding half-up
      // to num places; for example 0.3636 with num 1 gives 0.4.
      return  new BigDecimal(number).setScale(num,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 保留小数数位
     *
     * @param number 数值
     * @param num    保留小数的数字位数
     * @return 字符串
     */
    public static String convertValueStr(double number, int num) {
       // toString keeps the scale that was set, so trailing zeros stay: 3.5 with num 2 gives
       // "3.50".
       return  new BigDecimal(number).setScale(num,BigDecimal.ROUND_HALF_UP).toString();
    }


    //--------------------------------------FEV1---------------------------------------

    /**
     * fev1  用户属性 计算
     *
     * @return 字符
     */
    public static String fev1() {
        // If TelCheck cannot work out the age, age stays 0 and the formula still runs.
        double age = 0;
        try {
            age = TelCheck.getCurrentAgeByBirthdate("" + SpfUser.getInstance().getCurrUserBirth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        double bodyWeight = 0.0;
        // Weight and height are parsed with no fallback, so non-numeric stored values throw here.
        bodyWeight = Double.parseDouble(SpfUser.getInstance().getCurrUserWeight());
        return fev1(Double.parseDouble(SpfUser.getInstance().getCurrUserHeight()), bodyWeight, age, SpfUser.getInstance().getCurrUserSex());
    }

    /**
     * fev1 计算
     *
     * @param heightM 身高cm
     * @param weightKG 体重kg
     * @param ageYear 年龄（周岁）
     * @param userGender 用户性别
     * @return 字符
     */
    public static String fev1(double heightM, double weightKG, double ageYear, String userGender) {
        double fev1Value = 0.0;
        // For example height 170, weight 65 and age 40 give -3.65523 - 0.74 + 7.2811 + 0.5999 ≈
        // 3.4857, returned as "3.49".
        fev1Value = userGender.equals("男") ? -3.65523 - 0.0185 * ageYear + 0.04283 * heightM + 0.009228832 * weightKG : 0.0;
        // This line keeps the first result unless the sex is "女", so any other string gives 0 and
        // "0.00"; a null userGender throws on equals.
        fev1Value = userGender.equals("女") ? -4.04947 - 0.0185 * ageYear + 0.04283 * heightM + 0.009228832 * weightKG : fev1Value;
        return convertValueStr(fev1Value, 2);
    }

    //--------------------------------------6分钟步行---------------------------------------
    /**
     * 6分钟步行 用户属性 计算
     *
     * @return 字符
     */
    public static String test6mwd() {

        double age = 0;
        try {
            age = TelCheck.getCurrentAgeByBirthdate("" + SpfUser.getInstance().getCurrUserBirth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        double bodyWeight = 0.0;
        bodyWeight = Double.parseDouble(SpfUser.getInstance().getCurrUserWeight());
        // Reads the profile the same way as fev1(): age falls back to 0, but weight and height
        // parsing can throw.
        return test6mwd(Double.parseDouble(SpfUser.getInstance().getCurrUserHeight()), bodyWeight, age, SpfUser.getInstance().getCurrUserSex());
    }


    /**
     * 6分钟步行 用户属性 计算
     *
     * @return 数值
     */
    public static double test6mwdDouble() {

        double age = 0;
        try {
            age = TelCheck.getCurrentAgeByBirthdate("" + SpfUser.getInstance().getCurrUserBirth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Weight and height go through profileValue, so bad stored text becomes 0 instead of
        // throwing as it does in test6mwd().
        double bodyWeight = profileValue(SpfUser.getInstance().getCurrUserWeight());
        double bodyHeight = profileValue(SpfUser.getInstance().getCurrUserHeight());
        return test6mwdDouble(bodyHeight, bodyWeight, age, SpfUser.getInstance().getCurrUserSex());
    }

    /**
     * 6分钟步行 计算
     *
     * @param heightM 身高cm
     * @param weightKG 体重kg
     * @param ageYear 年龄（周岁）
     * @param userGender 用户性别
     * @return 字符
     */
    public static String test6mwd(double heightM, double weightKG, double ageYear, String userGender) {
        double test6mwdValue = 0.0;
        // For example height 170, age 40 and weight 65 give 1286.9 - 200.8 - 114.4 - 309 = 662.7,
        // returned as "662.7".
        test6mwdValue = userGender.equals("男") ? 7.57 * heightM - 5.02 * ageYear - 1.76 * weightKG - 309 : 0.0;
        // For example height 160, age 40 and weight 60 give 337.6 - 231.2 - 137.4 + 667 = 636.0; a
        // sex string other than the two matched gives "0.0".
        test6mwdValue = userGender.equals("女") ? 2.11 * heightM - 5.78 * ageYear - 2.29 * weightKG + 667 : test6mwdValue;
        return convertValueStr(test6mwdValue, 1);
    }

    /**
     * 6分钟步行 计算
     *
     * @param heightM 身高cm
     * @param weightKG 体重kg
     * @param ageYear 年龄（周岁）
     * @param userGender 用户性别
     * @return 数值
     */
    public static double test6mwdDouble(double heightM, double weightKG, double ageYear, String userGender) {
        double test6mwdValue = 0.0;
        test6mwdValue = userGender.equals("男") ? 7.57 * heightM - 5.02 * ageYear - 1.76 * weightKG - 309 : 0.0;
        test6mwdValue = userGender.equals("女") ? 2.11 * heightM - 5.78 * ageYear - 2.29 * weightKG + 667 : test6mwdValue;
        // Uses the same formulas as test6mwd, returned as a double rounded to one decimal.
        return convertValue(test6mwdValue, 1);
    }

    /**
     * 根据出生日期返回年龄(周岁)
     *
     * @return 年龄，最小为0
     */
    public static int getAgeYearFromBirthTime() {
        Calendar calendar = Calendar.getInstance();
        int yearNow = calendar.get(Calendar.YEAR);
        // The same Calendar is reused, so yearNow has to be read before it is moved to the birth
        // time.
        calendar.setTimeInMillis(TimeUtils.time2Stamp(SpfUser.getInstance().getCurrUserBirth(), "yyyy-MM-dd"));
        int yearBirth = calendar.get(Calendar.YEAR);
        // Only calendar years are subtracted, so a birthday later in the current year still counts
        // as a full year.
        int ageYear = yearNow - yearBirth;
        // A birth year after the current year gives a negative difference, which is clamped to 0.
        return Math.max(0, ageYear);
    }

    /**
     * 计算bmi等级
     *
     * @param bmiValue bmi值
     * @return 字符串
     */
    public static String bmiLevel(double bmiValue) {
        //挑选Bmi进度等级
        if (bmiValue < 18.5) {
            // The band edges 18.5, 24.0 and 28.0 are the ones bmiDrawable uses, so a label and its
            // colour agree.
            return "偏瘦";
        } else if (bmiValue < 24.0) {
            return "理想";
        } else if (bmiValue < 28.0) {
            return "偏胖";
        } else {
            return "肥胖";
        }
    }
    /**
     * Seven bands, each ending below its cutoff; for example 29.9 is not below 29.9 and falls
     * through to the next check, so it returns "1类肥胖".
     */
    public static String bmiLevelInternational(double bmiValue) {
        if(bmiValue <16.4){
            return "极瘦" ;
        }else if(bmiValue <18.4){
            return "偏瘦" ;
        } else if(bmiValue <24.9){
            return "理想" ;
        } else if(bmiValue <29.9){
            return "偏重" ;
        }else if(bmiValue <34.9){
            return"1类肥胖";
        } else if(bmiValue <39.0){
            return"2类肥胖"  ;
        } else {
            return  "3类肥胖" ;
        }
    }
}
