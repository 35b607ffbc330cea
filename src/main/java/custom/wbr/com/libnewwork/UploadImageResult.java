/*
 * Extends BaseData with a Map payload and adds imgSource, so listeners can tell apart results from
 * different uploads. With two images, keys "0" and "1" hold names and "2" and "3" hold addresses.
 */
package custom.wbr.com.libnewwork;

import java.util.Map;

/**
 * 图片上传结果, data 为 {"0".."n-1": 图片名, "n".."2n-1": 图片地址}
 * imgSource 为上传时传的来源(如 "2001" 头像, "2005" 咨询), 用来区分是哪次上传的结果
 */
public class UploadImageResult extends BaseData<Map<String, String>> {
    private String imgSource;

    public String getImgSource() {
        return imgSource;
    }

    public void setImgSource(String imgSource) {
        this.imgSource = imgSource;
    }

    /**
     * Same test as isSuccessfully: only code 1 counts as success.
     */
    public boolean isSuccess() {
        return getCode() == 1;
    }
}
