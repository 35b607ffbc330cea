/*
 * Maps one saved COPD assessment onto a LitePal table. Because it extends DataSupport, callers can
 * save, find and update rows, and each non-static field is a column. Several fields are write-only
 * here (userId, operType, uploadService, testType, status, remark, updateTime). validFlag is
 * read-only, so it holds whatever LitePal loaded or false on a new object.
 */
package custom.wbr.com.libdb;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for one COPD comprehensive assessment (GOLD grade and ABCD group), saved locally
 * and uploaded by copd/addcopd; rows downloaded by copd/downloadcopd are upserted by copdId.
 * operType 2 marks a row deleted locally (hidden from the history list).
 */
public class DBCOPD extends DataSupport {
    /**
     * Downloaded rows are matched on this value, so it must not change after the row is first
     * saved.
     */
    private long copdId; //本地生成的记录 id (时间戳)
    private long userId; //用户编号
    private boolean validFlag;
    private int operType; //0 正常, 2 删除
    /**
     * No getter here, so the value only goes to the database.
     */
    private int uploadService;
    private String testDay; //yyyy-MM-dd
    /**
     * Kept as an int here, while DBMRC stores its test type as a String; code sharing logic
     * between the two must convert.
     */
    private int testType; //5004
    private String golds; //GOLD 分级, 如 01
    private String ersRisks; //综合评估分组 A/B/C/D
    private int status;
    private String remark; //备注
    /**
     * Timestamps are free-form strings; nothing here checks their format.
     */
    private String createTime;
    private String updateTime;

    public long getCopdId() {
        return copdId;
    }

    public void setCopdId(long copdId) {
        this.copdId = copdId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean getValidFlag() {
        return validFlag;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public void setUploadService(int uploadService) {
        this.uploadService = uploadService;
    }

    public String getTestDay() {
        return testDay;
    }

    public void setTestDay(String testDay) {
        this.testDay = testDay;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getGolds() {
        return golds;
    }

    public void setGolds(String golds) {
        this.golds = golds;
    }

    public String getErsRisks() {
        return ersRisks;
    }

    public void setErsRisks(String ersRisks) {
        this.ersRisks = ersRisks;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
