/*
 * Holds one medicine entry in a user's list as a LitePal model: extending DataSupport lets LitePal
 * map the private fields to columns and save or query instances. Apart from getMedName, each
 * accessor simply reads or writes its field. Counters and flags start at Java defaults unless set.
 */
package custom.wbr.com.libdb;

import android.text.TextUtils;

import org.litepal.crud.DataSupport;

public class DBUserMedcin extends DataSupport {
    /**
     * A primitive int id, so it reads 0 before any value is set, unlike the boxed medId, which
     * reads null.
     */
    private int id;

    private long userId;
    /**
     * The use count starts at 0 for a new instance; setUseMedCount is the only place here that
     * changes it.
     */
    private int useMedCount = 0;
    private Long medId;
    /**
     * A primitive long, so an unset value is 0, never null.
     */
    private long conDev;

    private String createTime;
    private String updateTime;
    private String medName;
    private boolean validFlag;

    private boolean collection;
    private boolean urgentType;
    /**
     * operType and uploadServicer both start at 0 for an instance built with new, until their
     * setters run.
     */
    private int operType = 0;

    private int uploadServicer = 0;

    public int getUseMedCount() {
        return useMedCount;
    }

    public void setUseMedCount(int useMedCount) {
        this.useMedCount = useMedCount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getOperType() {
        return operType;
    }

    public boolean isUrgentType() {
        return urgentType;
    }

    public void setUrgentType(boolean urgentType) {
        this.urgentType = urgentType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public int getUploadServicer() {
        return uploadServicer;
    }

    public void setUploadServicer(int uploadServicer) {
        this.uploadServicer = uploadServicer;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public Long getMedId() {
        return medId;
    }

    public void setMedId(Long medId) {
        this.medId = medId;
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

    public String getMedName() {
        // A null or empty name is replaced by an empty string and stored back in the field, so
        // callers never get null from this getter.
        if (TextUtils.isEmpty(medName))
            medName = "";
        return medName;
    }

    public void setMedName(String medName) {
        this.medName = medName;
    }

    public boolean isValidFlag() {
        return validFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValidFlag(boolean validFlag) {
        this.validFlag = validFlag;
    }

    public long getConDev() {
        return conDev;
    }

    public void setConDev(long conDev) {
        this.conDev = conDev;
    }
}
