/*
 * Response wrapper with code, msg and a DataBean holding sysMsgCount; only code and msg have
 * setters.
 */
package bean;

/**
 * sysmsg/count 的返回: 未读的系统通知数
 */
public class MsgCountBean {
    private int code;
    private String msg;
    private DataBean data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {
        private int sysMsgCount;
    }
}
