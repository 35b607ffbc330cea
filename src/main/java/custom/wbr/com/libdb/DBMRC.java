/*
 * Maps one saved mMRC result onto a LitePal table, stored and read through DataSupport with one
 * column per non-static field. userId, operType and uploadService are write-only here. remark is
 * read-only and validFlag can only be read, so a new object keeps null and false for them.
 * Downloaded rows are matched on mmrcId, which must stay fixed once saved.
 */
package custom.wbr.com.libdb;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for one mMRC dyspnoea test (score 0 to 4), saved locally and uploaded by
 * mmrc/addmmrc; rows downloaded by mmrc/downloadmmrc are upserted by mmrcId.
 * operType 2 marks a row deleted locally (hidden from the history list).
 */
public class DBMRC extends DataSupport {
    private long mmrcId; //本地生成的记录 id (时间戳)
    private long userId; //用户编号
    private boolean validFlag;
    private int operType; //0 正常, 2 删除
    /**
     * No getter, so the value only goes to the database.
     */
    private int uploadService;
    private String testDay; //yyyy-MM-dd
    /**
     * A String here, unlike DBCOPD's int testType, so comparisons must use string equality.
     */
    private String testType; //5002
    /**
     * The setter does not check the 0 to 4 range; callers must pass a valid grade.
     */
    private int mmrc; //mMRC 分级 0-4
    private int status;
    /**
     * No setter exists, so a new object saves null here.
     */
    private String remark; //备注
    private String createTime;
    private String updateTime;

    public long getMmrcId() {
        return mmrcId;
    }

    public void setMmrcId(long mmrcId) {
        this.mmrcId = mmrcId;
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

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public int getMmrc() {
        return mmrc;
    }

    public void setMmrc(int mmrc) {
        this.mmrc = mmrc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
