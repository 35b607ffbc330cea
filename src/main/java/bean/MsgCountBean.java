package bean;

/**
 * sysmsg/count 的返回: 未读的系统通知数
 */
public class MsgCountBean {
    private int code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int sysMsgCount;

        public int getSysMsgCount() {
            return sysMsgCount;
        }

        public void setSysMsgCount(int sysMsgCount) {
            this.sysMsgCount = sysMsgCount;
        }
    }
}
