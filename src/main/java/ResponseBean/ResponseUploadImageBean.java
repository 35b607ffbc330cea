/*
 * Holds a parsed file/uploadimgs reply plus the caller's upload type. All four fields are set
 * here, by the parser or by the uploading code.
 */
package ResponseBean;

import java.util.Map;

/**
 * file/uploadimgs 的返回: data 为 {"0":路径,"1":路径,...}, 前一半是小图, 后一半是大图.
 * type 由发起上传的地方带上, 用来区分是哪一次上传
 */
public class ResponseUploadImageBean {
    private int code;
    private String msg;
    private Map<String, String> data;
    /**
     * 调用方的上传类型, 不来自服务器
     */
    private int type;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(int type) {
        this.type = type;
    }
}
