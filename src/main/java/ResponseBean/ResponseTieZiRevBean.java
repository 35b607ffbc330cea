/*
 * data has a setter but no getter, so callers judge a post/review reply by code and msg alone.
 */
package ResponseBean;

/**
 * post/review (回复帖子) 的返回; 没有数据, data 为空串
 */
public class ResponseTieZiRevBean {
    private int code;
    private String msg;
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

    public void setData(String data) {
        this.data = data;
    }
}
