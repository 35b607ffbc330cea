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
    private int shijiTime2;
    private int shijiTime3;
    private int shijiTime4;
    private int shijiTime5;
    private int shijiTime6;
    private int shijiTime7;

    public String getMedId() {
        return medId;
    }

    public void setMedId(String medId) {
        this.medId = medId;
    }

    public String getMedName() {
        return medName;
    }

    public void setMedName(String medName) {
        this.medName = medName;
    }

    public String getMedType() {
        return medType;
    }

    public void setMedType(String medType) {
        this.medType = medType;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public boolean isDevice() {
        return device;
    }

    public void setDevice(boolean device) {
        this.device = device;
    }

    public long getStartDay() {
        return startDay;
    }

    public void setStartDay(long startDay) {
        this.startDay = startDay;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getTime3() {
        return time3;
    }

    public void setTime3(String time3) {
        this.time3 = time3;
    }

    public String getTime4() {
        return time4;
    }

    public void setTime4(String time4) {
        this.time4 = time4;
    }

    public String getTime5() {
        return time5;
    }

    public void setTime5(String time5) {
        this.time5 = time5;
    }

    public String getTime6() {
        return time6;
    }

    public void setTime6(String time6) {
        this.time6 = time6;
    }

    public String getTime7() {
        return time7;
    }

    public void setTime7(String time7) {
        this.time7 = time7;
    }

    public int getPlanTime1() {
        return planTime1;
    }

    public void setPlanTime1(int planTime1) {
        this.planTime1 = planTime1;
    }

    public int getPlanTime2() {
        return planTime2;
    }

    public void setPlanTime2(int planTime2) {
        this.planTime2 = planTime2;
    }

    public int getPlanTime3() {
        return planTime3;
    }

    public void setPlanTime3(int planTime3) {
        this.planTime3 = planTime3;
    }

    public int getPlanTime4() {
        return planTime4;
    }

    public void setPlanTime4(int planTime4) {
        this.planTime4 = planTime4;
    }

    public int getPlanTime5() {
        return planTime5;
    }

    public void setPlanTime5(int planTime5) {
        this.planTime5 = planTime5;
    }

    public int getPlanTime6() {
        return planTime6;
    }

    public void setPlanTime6(int planTime6) {
        this.planTime6 = planTime6;
    }

    public int getPlanTime7() {
        return planTime7;
    }

    public void setPlanTime7(int planTime7) {
        this.planTime7 = planTime7;
    }

    public int getShijiTime1() {
        return shijiTime1;
    }

    public void setShijiTime1(int shijiTime1) {
        this.shijiTime1 = shijiTime1;
    }

    public int getShijiTime2() {
        return shijiTime2;
    }

    public void setShijiTime2(int shijiTime2) {
        this.shijiTime2 = shijiTime2;
    }

    public int getShijiTime3() {
        return shijiTime3;
    }

    public void setShijiTime3(int shijiTime3) {
        this.shijiTime3 = shijiTime3;
    }

    public int getShijiTime4() {
        return shijiTime4;
    }

    public void setShijiTime4(int shijiTime4) {
        this.shijiTime4 = shijiTime4;
    }

    public int getShijiTime5() {
        return shijiTime5;
    }

    public void setShijiTime5(int shijiTime5) {
        this.shijiTime5 = shijiTime5;
    }

    public int getShijiTime6() {
        return shijiTime6;
    }

    public void setShijiTime6(int shijiTime6) {
        this.shijiTime6 = shijiTime6;
    }

    public int getShijiTime7() {
        return shijiTime7;
    }

    public void setShijiTime7(int shijiTime7) {
        this.shijiTime7 = shijiTime7;
    }
}
