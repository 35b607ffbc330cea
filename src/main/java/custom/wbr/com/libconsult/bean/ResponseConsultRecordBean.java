/*
 * Holder for the consultation-record list reply; the records are shared ConsultBean objects.
 */
package custom.wbr.com.libconsult.bean;

import java.util.List;

import wbr.com.libbase.event.ConsultBean;

/**
 * consultrecord/list (我的问诊) 的返回
 */
public class ResponseConsultRecordBean {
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

    /**
     * Getter-only wrapper around the record list.
     */
    public static class DataBean {
        /**
         * Null when the reply leaves it out, so callers must check before iterating.
         */
        private List<ConsultBean> consultRecordList;

        public List<ConsultBean> getConsultRecordList() {
            return consultRecordList;
        }
    }
}
