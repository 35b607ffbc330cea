/*
 * Plain data holder for one doctor's consultation settings: time, cost, current slot count,
 * validity and timestamps, all as public fields.
 */
package bean;

public class ConsultSet {
    public long conSetId;
    /**
     * 咨询时间
     */
    public String conTime;
    /**
     * 费用
     */
    public double conCost;
    /**
     * 现在号源数
     */
    public int conCount;
    public String remark;
    /**
     * 医生id从t_org_doctor表
     */
    public long docId;
    /**
     * 是否有效
     */
    public boolean validFlag;
    /**
     * 更新时间
     */
    public String updateTime;
    /**
     * 创建时间
     */
    public String createTime;
}
