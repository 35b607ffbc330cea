/*
 * Serializable holder for one feedback submission: its ids, type, content, contact phone,
 * timestamps, serial number and token, plus a list of ImgRelatesBean image entries. Every field is
 * private and reached through getters and setters. The image list is the only property with extra
 * logic.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedBackBean implements Serializable {
    private String sugId;
    private String sysId;
    private String sugType;
    private String sugContent;
    private String sugTel;
    private String createTime;
    private String updateTime;
    private String serNum;
    private String token;

    /**
     * Never returns null: when the list is unset, this call creates an empty ArrayList and stores
     * it. Callers can therefore add to the result and the additions stay in the bean.
     */
    public List<ImgRelatesBean> getSugSons() {
        if (imgRelates == null) {
            imgRelates = new ArrayList<>();
        }
        return imgRelates;
    }

    /**
     * Replaces the image list outright. Passing null is allowed, because the next getSugSons call
     * will create a fresh empty list.
     */
    public void setSugSonses(List<ImgRelatesBean> imgRelates) {
        this.imgRelates = imgRelates;
    }

    private List<ImgRelatesBean> imgRelates;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getSugId() {
        return sugId;
    }

    public void setSugId(String sugId) {
        this.sugId = sugId;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSugType() {
        return sugType;
    }

    public void setSugType(String sugType) {
        this.sugType = sugType;
    }

    public String getSugContent() {
        return sugContent;
    }

    public void setSugContent(String sugContent) {
        this.sugContent = sugContent;
    }

    public String getSugTel() {
        return sugTel;
    }

    public void setSugTel(String sugTel) {
        this.sugTel = sugTel;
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

    public String getSerNum() {
        return serNum;
    }

    public void setSerNum(String serNum) {
        this.serNum = serNum;
    }
}
