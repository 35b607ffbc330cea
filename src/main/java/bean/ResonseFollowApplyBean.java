/*
 * Mutable code and msg pair with getters and setters; nothing else from the response is kept.
 */
package bean;

/**
 * follow/add (申请关注医生) 的结果, 只看 code 和 msg
 */
public class ResonseFollowApplyBean {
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
