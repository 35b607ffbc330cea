/*
 * data can be set but not read, so callers judge a post/like reply by code and msg alone.
 */
package ResponseBean;

/**
 * post/like (点赞) 的返回; 没有数据, data 为空串
 */
public class ResponseTieZiZanBean {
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
