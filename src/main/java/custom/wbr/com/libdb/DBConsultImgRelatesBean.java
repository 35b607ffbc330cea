/*
 * Maps one image of a consult checklist onto a LitePal table, saved and read through DataSupport.
 * The formId and relateId fields tie the row to its form and to the checklist's checklistId.
 * DBConsultFormChecklists.getImgRelates finds images by exactly those two columns. Most fields
 * have a getter and a setter. formId, relateId, imgSource and imgType are write-only here, so read
 * code only sees them through database queries.
 */
package custom.wbr.com.libdb;

import org.litepal.crud.DataSupport;

/**
 * 问诊单检查单的一张图片，按 formId + imgNo 存一行；relateId 是所属检查单的 checklistId。
 * imgSource / imgType 由保存处填写 (咨询图片为 "2005" / "咨询")。
 */
public class DBConsultImgRelatesBean extends DataSupport {
    /**
     * The column name formId is written into the where clause in DBConsultFormChecklists, so
     * renaming this field breaks that lookup.
     */
    private long formId;
    /**
     * Must hold the owning checklist's checklistId; a row with any other value never shows up
     * under that checklist.
     */
    private long relateId;
    /**
     * Together with formId, identifies this image among the form's images.
     */
    private int imgNo; // 图片编号
    private String imgStr;
    private String imgUrl; // 网络地址
    private String imgSource; // 图片来源
    private String imgType; // 图片类型
    private String remark;
    private long userId;
    /**
     * false on a new object until setValidFlag is called, and saved as is.
     */
    private boolean validFlag;
    private String createTime;
    private String updateTime;

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setRelateId(long relateId) {
        this.relateId = relateId;
    }

    public int getImgNo() {
        return imgNo;
    }

    public void setImgNo(int imgNo) {
        this.imgNo = imgNo;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgSource(String imgSource) {
        this.imgSource = imgSource;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
