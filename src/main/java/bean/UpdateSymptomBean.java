/*
 * Response envelope for adding a symptom: code, msg, a server timestamp and a DataBean whose only
 * field is lastSync. Only code and msg can be read back; timestamp and data have setters alone.
 */
package bean;

/**
 * symp/addsymp 的结果
 */
public class UpdateSymptomBean {
    private int code;
    private String msg;
    private long timestamp;
    private DataBean data;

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

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String lastSync;
    }
}
