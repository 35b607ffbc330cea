/*
 * Read-only record of one medicine over seven consecutive days: its identity and two flags, the
 * start day, and then three parallel groups of seven fields. Day n is described by timeN,
 * planTimeN and shijiTimeN together, so code that walks the week must read the same index from all
 * three groups.
 */
package bean;

/**
 * 一种药一周的用药记录: 七天的日期, 计划次数和实际次数
 */
public class MedRecordBean {
    private String medId;
    private String medName;
    /**
     * 剂型, 如 "溶液", "片剂"
     */
    private String medType;
    /**
     * 急救用药
     */
    private boolean urgent;
    /**
     * 绑定了吸入装置
     */
    private boolean device;
    /**
     * 计划开始的那天 (ms)
     */
    private long startDay;
    /**
     * 一周七天的日期 (yyyy-MM-dd)
     */
    private String time1;
    /**
     * Days 2 to 7 in order; index n lines up with planTimeN and shijiTimeN.
     */
    private String time2;
    private String time3;
    private String time4;
    private String time5;
    private String time6;
    private String time7;
    /**
     * 每天的计划次数
     */
    private int planTime1;
    /**
     * Planned counts for days 2 to 7; each lines up with the matching timeN.
     */
    private int planTime2;
    private int planTime3;
    private int planTime4;
    private int planTime5;
    private int planTime6;
    private int planTime7;
    /**
     * 每天的实际次数
     */
    private int shijiTime1;
    /**
     * Actual counts for days 2 to 7. For example, shijiTime3 = 1 against planTime3 = 2 means one
     * of two planned doses on day 3.
     */
    private int shijiTime2;
    private int shijiTime3;
    private int shijiTime4;
    private int shijiTime5;
    private int shijiTime6;
    private int shijiTime7;

    public String getMedId() {
        return medId;
    }

    public String getMedName() {
        return medName;
    }

    public String getMedType() {
        return medType;
    }

    /**
     * Defaults to false when it is not set.
     */
    public boolean isUrgent() {
        return urgent;
    }

    public boolean isDevice() {
        return device;
    }

    public long getStartDay() {
        return startDay;
    }

    /**
     * There is no indexed accessor, so each of the seven days is reached through its own getter.
     */
    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getTime3() {
        return time3;
    }

    public String getTime4() {
        return time4;
    }

    public String getTime5() {
        return time5;
    }

    public String getTime6() {
        return time6;
    }

    public String getTime7() {
        return time7;
    }

    /**
     * A primitive int, so a day with no value reads 0.
     */
    public int getPlanTime1() {
        return planTime1;
    }

    public int getPlanTime2() {
        return planTime2;
    }

    public int getPlanTime3() {
        return planTime3;
    }

    public int getPlanTime4() {
        return planTime4;
    }

    public int getPlanTime5() {
        return planTime5;
    }

    public int getPlanTime6() {
        return planTime6;
    }

    public int getPlanTime7() {
        return planTime7;
    }

    public int getShijiTime1() {
        return shijiTime1;
    }

    public int getShijiTime2() {
        return shijiTime2;
    }

    public int getShijiTime3() {
        return shijiTime3;
    }

    public int getShijiTime4() {
        return shijiTime4;
    }

    public int getShijiTime5() {
        return shijiTime5;
    }

    public int getShijiTime6() {
        return shijiTime6;
    }

    public int getShijiTime7() {
        return shijiTime7;
    }
}
