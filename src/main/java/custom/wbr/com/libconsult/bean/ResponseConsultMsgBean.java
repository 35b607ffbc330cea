/*
 * Holder for the message-list reply: code and msg, the server timestamp, and data with the message
 * list and the patient's sent count. GetMsgBean inherits this whole shape.
 */
package custom.wbr.com.libconsult.bean;

import custom.wbr.com.libdb.DbChat;

import java.util.List;

/**
 * consultmsg/list 的返回: 新消息和患者已发的消息数; timestamp 是服务器时间
 */
public class ResponseConsultMsgBean {
    private int code;
    private String msg;
    /**
     * Server time, separate from the time of each message; 0 if absent.
     */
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Getter-only; values come from the parsed reply.
     */
    public static class DataBean {
        /**
         * 患者在这次问诊里已发的消息数
         */
        private int count;
        /**
         * DbChat rows; null when the reply has none, so check before iterating.
         */
        private List<DbChat> consultMsgList;

        public int getCount() {
            return count;
        }

        public List<DbChat> getConsultMsgList() {
            return consultMsgList;
        }
    }
}
