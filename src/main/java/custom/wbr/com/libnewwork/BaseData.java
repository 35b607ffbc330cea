/*
 * Wraps every server reply: code, msg, timestamp and a typed payload. Subclasses pin the payload
 * type. timestamp has no accessor, so it is only kept as parsed. isSuccessfully compares code with
 * 1 and nothing else, so any other code, including 2, counts as failure.
 */
package custom.wbr.com.libnewwork;

/**
 * 服务器返回的信封 {code, msg, timestamp, data}
 * code 1 成功, code 2 已登出
 */
public class BaseData<T> {
    private int code;
    private String msg;
    private long timestamp;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccessfully() {
        return code == 1;
    }
}
