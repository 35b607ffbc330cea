/*
 * Carries one image attached to a feedback entry. Only imgStr and imgUrl can be read back; the
 * source, the number and both timestamps have setters only.
 */
package bean;

import java.io.Serializable;

/**
 * 反馈附带的图片: imgStr 小图, imgUrl 大图, imgSource 为 "2004".
 * 随 FeedBackBean 一起序列化传给详情页
 */
public class ImgRelatesBean implements Serializable {
    /**
     * Because the class is Serializable, every field must stay serializable. The current Strings
     * and int already are.
     */
    private String imgStr;
    private String imgUrl;
    private String imgSource;
    private int imgNo;
    private String createTime;
    private String updateTime;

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

    public void setImgNo(int imgNo) {
        this.imgNo = imgNo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
