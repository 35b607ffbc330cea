/*
 * Holder for the send reply, where data is the new message id as a long.
 */
package custom.wbr.com.libconsult.bean;

/**
 * consultmsg/send3 的返回: data 是新消息的 msgId
 */
public class ResponseConsultMsgSendBean {
    private int code;
    private String msg;
    /**
     * 0 when missing, which is not a real id.
     */
    private long data;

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

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }
}
