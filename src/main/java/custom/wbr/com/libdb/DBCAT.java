/*
 * LitePal entity for one CAT test result: eight integers cat1 to cat8, a total in catScore, the
 * test day and type, and the fields token, validFlag, operType, uploadService, status, remark and
 * timestamps, which this class only stores. It has only field accessors; saving and querying go
 * through the methods inherited from DataSupport. Serializable lets a whole record be passed
 * between components. Nothing here computes catScore from cat1 to cat8, so callers must set it
 * themselves.
 */
package custom.wbr.com.libdb;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class DBCAT extends DataSupport implements Serializable {
    /**
     * LitePal uses a field named id as the row's primary key; it is separate from catId.
     */
    private int id;
    /**
     * A boxed Long, so unlike the primitive id and userId it can be null, and getCatId can return
     * null.
     */
    private Long catId;
    private String token; //用户唯一标识
    private boolean validFlag;
    private int operType;
    private int uploadService;
    // 用户编号
    private long userId;
    /**
     * testDay, updateTime and createTime are kept as strings, so no date format is enforced here.
     */
    private String testDay;
    private String testType;
    private String updateTime;
    private String createTime;
    private int catScore; //总分
    private int cat1;
    private int cat2;
    private int cat3;
    private int cat4;
    private int cat5;
    private int cat6;
    private String status;
    //备注
    private String remark;
    private int cat7;
    private int cat8;

    public boolean getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(boolean validFlag) {
        this.validFlag = validFlag;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public int getUploadService() {
        return uploadService;
    }

    public void setUploadService(int uploadService) {
        this.uploadService = uploadService;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTestDay() {
        return testDay;
    }

    public void setTestDay(String testDay) {
        this.testDay = testDay;
    }

    public int getCat7() {
        return cat7;
    }

    public void setCat7(int cat7) {
        this.cat7 = cat7;
    }

    /**
     * Returned as stored; it is not recomputed from the item values.
     */
    public int getCatScore() {
        return catScore;
    }

    public void setCatScore(int catScore) {
        this.catScore = catScore;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCat2() {
        return cat2;
    }

    public void setCat2(int cat2) {
        this.cat2 = cat2;
    }

    public int getCat1() {
        return cat1;
    }

    public void setCat1(int cat1) {
        this.cat1 = cat1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCatId() {
        return catId;
    }

    public void setCatId(Long catId) {
        this.catId = catId;
    }

    public int getCat4() {
        return cat4;
    }

    public void setCat4(int cat4) {
        this.cat4 = cat4;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCat6() {
        return cat6;
    }

    public void setCat6(int cat6) {
        this.cat6 = cat6;
    }

    public int getCat8() {
        return cat8;
    }

    public void setCat8(int cat8) {
        this.cat8 = cat8;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCat3() {
        return cat3;
    }

    public void setCat3(int cat3) {
        this.cat3 = cat3;
    }

    public int getCat5() {
        return cat5;
    }

    public void setCat5(int cat5) {
        this.cat5 = cat5;
    }
}
