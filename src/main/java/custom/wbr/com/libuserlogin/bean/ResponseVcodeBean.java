/*
 * Holds the verification code reply as a code and a message. The setters let UserManagerApi build
 * a failure result with code -1 when no reply body is available.
 */
package custom.wbr.com.libuserlogin.bean;

/**
 * user/sendcode (获取验证码) 的返回, 只看 code 和 msg
 */
public class ResponseVcodeBean {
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
