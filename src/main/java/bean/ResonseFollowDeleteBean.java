/*
 * Mutable code and msg pair with getters and setters; nothing else from the response is kept.
 */
package bean;

/**
 * follow/delete (取消关注) 的结果, 只看 code 和 msg
 */
public class ResonseFollowDeleteBean {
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
