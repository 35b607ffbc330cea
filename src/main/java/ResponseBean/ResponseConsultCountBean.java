/*
 * data is a primitive int, so an absent or null data key leaves it at 0 instead of failing the
 * parse.
 */
package ResponseBean;

/**
 * consult/sumcount 的返回: data 是今天已用的问诊次数
 */
public class ResponseConsultCountBean {
    private int code;
    private String msg;
    private int data;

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

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
