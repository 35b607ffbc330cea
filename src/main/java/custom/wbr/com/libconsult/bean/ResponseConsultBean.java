/*
 * Holder for the start-consultation reply. data carries the form, consultation, doctor and order
 * ids, plus the flag that decides payment.
 */
package custom.wbr.com.libconsult.bean;

/**
 * consult/start2 (发起问诊) 的返回
 */
public class ResponseConsultBean {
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
     * freeFlag: 10 需要支付, 20 免费直接进入聊天
     */
    public static class DataBean {
        /**
         * Getter-only: the values come from the parsed reply, and the long ids are 0 when absent.
         */
        private long formId;
        private long conId;
        private long docId;
        private long orderId;
        /**
         * 0 when missing, which matches neither of the two documented values.
         */
        private int freeFlag;

        public long getFormId() {
            return formId;
        }

        public long getConId() {
            return conId;
        }

        public long getDocId() {
            return docId;
        }

        public long getOrderId() {
            return orderId;
        }

        public int getFreeFlag() {
            return freeFlag;
        }
    }
}
