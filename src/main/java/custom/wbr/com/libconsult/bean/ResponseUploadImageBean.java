package custom.wbr.com.libconsult.bean;

import java.util.Map;

/**
 * file/uploadimgs 的返回: data 为 {"0":路径,"1":路径,...}, 前一半是小图, 后一半是大图
 */
public class ResponseUploadImageBean {
    private int code;
    private String msg;
    private Map<String, String> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
