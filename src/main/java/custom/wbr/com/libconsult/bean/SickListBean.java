/*
 * Maps the past-symptom reply as nested objects: a code and msg envelope, a DataBean holding the
 * list, and one SickMsgListBean per earlier description. A caller reaches one text through
 * getData().getSickMsgList().get(i).getSickMsg(). Each level can be null when the reply leaves it
 * out, so check every step before going down.
 */
package custom.wbr.com.libconsult.bean;

import java.util.List;

/**
 * form/sickmsglist 的返回: 以前填过的病情描述
 */
public class SickListBean {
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
        /**
         * Stays null, not empty, when the reply has no list, because nothing here initialises it.
         */
        private List<SickMsgListBean> sickMsgList;

        public List<SickMsgListBean> getSickMsgList() {
            return sickMsgList;
        }

        public static class SickMsgListBean {
            private String sickMsg;

            public String getSickMsg() {
                return sickMsg;
            }
        }
    }
}
