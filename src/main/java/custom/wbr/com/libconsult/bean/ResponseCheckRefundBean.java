/*
 * Holder for the refund check: code and msg describe the call and data holds the answer.
 */
package custom.wbr.com.libconsult.bean;

/**
 * order/checkrefund 的返回, data 为 1 时可以退款
 */
public class ResponseCheckRefundBean {
    private int code;
    private String msg;
    /**
     * An int that defaults to 0 when absent, so a missing value reads the same as any other value
     * but 1.
     */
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
