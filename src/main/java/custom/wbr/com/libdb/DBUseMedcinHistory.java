/*
 * Holds one medicine-use record as a LitePal model: because the class extends DataSupport, LitePal
 * maps its private fields to table columns, and its save and query calls work on instances of it.
 * Callers fill a record through the setters and read it back through the getters. Only getMedName
 * does more than pass a field through.
 */
package custom.wbr.com.libdb;

import android.text.TextUtils;

import org.litepal.crud.DataSupport;

public class DBUseMedcinHistory extends DataSupport {
    private Long id;
    private String token;
    /**
     * Primitive long, so an unset user reads as 0 rather than null.
     */
    private long userId;
    /**
     * devId, recId, medId, useDay and useTime are boxed Longs, so an unset value reads as null,
     * and unboxing one into a long before it is set throws NullPointerException.
     */
    private Long devId;
    private boolean validFlag;
    private Long recId;
    private Long medId;
    private String useDos;
    private Long useDay;
    private String updateTime;
    private String createTime;
    private Long useTime;
    private String medName;
    private boolean urgentType;
    private int sourceType;
    /**
     * Starts at 0 for any instance built with new, until setOperType is called.
     */
    private int operType = 0;

    /**
     * Starts at 0 for any instance built with new; only setUploadServicer changes it here.
     */
    private int uploadServicer = 0;

    public int getUploadServicer() {
        return uploadServicer;
    }

    public void setUploadServicer(int uploadServicer) {
        this.uploadServicer = uploadServicer;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isValidFlag() {
        return validFlag;
    }

    public void setValidFlag(boolean validFlag) {
        this.validFlag = validFlag;
    }

    public Long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        this.recId = recId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMedId() {
        return medId;
    }

    public void setMedId(Long medId) {
        this.medId = medId;
    }

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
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

    public Long getUseDay() {
        return useDay;
    }

    public void setUseDay(Long useDay) {
        this.useDay = useDay;
    }

    public String getMedName() {
        // A null or empty name is replaced by an empty string and written back into the field.
        // This getter therefore never returns null, and later reads of the field see the empty
        // string too.
        if (TextUtils.isEmpty(medName))
            medName = "";
        return medName;
    }

    public void setMedName(String medName) {
        this.medName = medName;
    }

    public String getUseDos() {
        return useDos;
    }

    public void setUseDos(String useDos) {
        this.useDos = useDos;
    }

    public Long getUseTime() {
        return useTime;
    }

    public void setUseTime(Long useTime) {
        this.useTime = useTime;
    }

    public boolean isUrgentType() {
        return urgentType;
    }

    public void setUrgentType(boolean urgentType) {
        this.urgentType = urgentType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }
}
