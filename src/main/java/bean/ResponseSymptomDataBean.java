/*
 * Response wrapper with code, msg and a SymptomModel payload, all with getters and setters. data
 * stays null unless it is set, so check it before reading records or lastSync.
 */
package bean;

/**
 * symp/downloadsymp 的结果: 症状日记和 lastSync
 */
public class ResponseSymptomDataBean {
    private int code;
    private String msg;
    private SymptomModel data;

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

    public SymptomModel getData() {
        return data;
    }

    public void setData(SymptomModel data) {
        this.data = data;
    }
}
