package custom.wbr.com.libconsult.bean;

import custom.wbr.com.libdb.DbChat;

import java.util.List;

/**
 * consultmsg/listbypage (按页取问诊消息) 的返回
 */
public class GetMsgBean {
    private int code;
    private String msg;
    private long timestamp;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<DbChat> consultMsgList;

        public List<DbChat> getConsultMsgList() {
            return consultMsgList;
        }

        public void setConsultMsgList(List<DbChat> consultMsgList) {
            this.consultMsgList = consultMsgList;
        }
    }
}
