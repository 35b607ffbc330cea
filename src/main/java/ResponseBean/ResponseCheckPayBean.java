package ResponseBean;

/**
 * alipay/checkalipay 的返回, code 1 表示已支付
 */
public class ResponseCheckPayBean {
    private int code;
    private String msg;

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
}
