/*
 * Plain reply holder: code and msg describe the outcome and data carries the order string.
 */
package custom.wbr.com.libconsult.bean;

/**
 * alipay/alipayorderstr 的返回: data 是拿去调起支付宝的订单串
 */
public class ResponseAliPayBean {
    private int code;
    private String msg;
    /**
     * Null when the reply leaves it out.
     */
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
